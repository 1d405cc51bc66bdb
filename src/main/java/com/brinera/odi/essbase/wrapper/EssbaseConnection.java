/*
 * Wraps an Essbase session: the constructor stores the server, port and credentials. connect signs
 * on with the Embedded provider and connects to the OLAP server, and it must run before
 * getEssbaseServerVersion or getEssbaseApplication, which use olapSvr. disconnect undoes both
 * steps and only prints errors. executeMaxl runs a MaxL script as an external process built from a
 * message template and returns its standard output.
 */
package com.brinera.odi.essbase.wrapper;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.session.IEssbase;
import com.brinera.odi.essbase.i18n.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.StringTokenizer;

public class EssbaseConnection {
	private String server;
	/**
	 * Default that the constructor always overwrites.
	 */
	private int port = 1423;
	private String applicationName;
	private String databaseName;
	private String user;
	private String password;
	
	private static String s_provider = "Embedded";
	
	private IEssbase ess = null;
	private IEssOlapServer olapSvr = null;
	
	
	public EssbaseConnection(String server, int port, String user, String password){
		this.server = server;
		this.port = port;
		this.user = user;
		this.password = password;
	}
	
	
	public void connect() throws EssException{
		ess = IEssbase.Home.create ("11.1.2.4");
		// The server is addressed as host:port.
		olapSvr = ess.signOn(user, password, false, null, s_provider).getOlapServer (this.server + ":" + this.port);
		olapSvr.connect();
	}
	
	/**
	 * Each step has its own try, so a failed disconnect still attempts sign-off.
	 */
	public void disconnect(){
		try {
			if (olapSvr != null && olapSvr.isConnected()){
				olapSvr.disconnect();
			}
		} catch (EssException e) {
			System.err.println ("Error: " + e.getMessage ());
		}
		
		try {
			if (ess != null && ess.isSignedOn()){
				ess.signOff();
			}

		} catch (EssException e) {
			System.err.println ("Error: " + e.getMessage ());
		}
	}
	
	public String getEssbaseServerVersion() throws EssException{
		return olapSvr.getOlapServerVersion();
	}
	public EssbaseApplication getEssbaseApplication(String applicationName, String databaseName) throws EssException{
		return new EssbaseApplication (this.olapSvr.getApplication(applicationName).getCube(databaseName));
	}
	
	public String executeMaxl (String maxlFile) throws EssException {
		String output = "";
		Process process = null;
		try {
			// A null or blank path returns empty output without starting a process.
			if (maxlFile == null || maxlFile.trim ().equals (""))return output;
			
			if (!(new File (maxlFile).exists())){
				throw new EssException(MessageFormat.format(Messages.getMessage("MAXL_FILE_NOT_FOUND"), new String[] {maxlFile}));
			}
			
			maxlFile = maxlFile.replaceAll ("\"", "\\\"");	
			Object[] commandArgs = new String[] { this.server, port + "", this.user, this.password, maxlFile
			};
			// The template is split on whitespace before substitution, so {0} server, {1} port,
			// {2} user, {3} password and {4} file each stay one argument even if they contain
			// spaces.
			StringTokenizer commandTokens = new StringTokenizer(Messages.getMessage("MAXL_COMMAND_FORMAT"));
			String[] command = new String[commandTokens.countTokens()];
			for (int i = 0; commandTokens.hasMoreTokens(); i++) {
				command[i] = MessageFormat.format(commandTokens.nextToken(), commandArgs);
			}
		
			process = Runtime.getRuntime().exec(command);
		
			// Both streams are drained concurrently so the process cannot stall writing to a full
			// pipe.
			StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream());
			StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream());
		
			errorGobbler.start();
			outputGobbler.start();
		
			// Joining after the exit ensures all output has been collected before it is checked.
			int exitcode = process.waitFor();
			errorGobbler.join();
			outputGobbler.join();
		
			// Any text on standard error counts as failure even when the exit code is 0.
			if (exitcode != 0 || errorGobbler.getStreamData().trim ().length() != 0){
				throw new EssException(MessageFormat.format(Messages.getMessage("ERROR_IN_MAXL_EXECUTION"), new String[] { errorGobbler.getStreamData()
						}));
			}
			output = outputGobbler.getStreamData();
		} catch (Exception e) {
			throw new EssException(e.getLocalizedMessage ());
		} finally {
			// closes the process's streams, and ends it when the wait was cut short
			if (process != null) process.destroy();
		}
		return output;
	}
	
	// Collects a process stream on its own thread so the process cannot block on a full pipe
	private class StreamGobbler extends Thread
	{
	
		BufferedReader br;
		StringBuffer sb = new StringBuffer();
		
		public StreamGobbler (InputStream is) throws IOException{
	        br = new BufferedReader(new InputStreamReader(is));  
		}
		
	    public void run()	    {	        
	    	try{
	        String line=br.readLine();	           
	    	    while(line!=null)
	    	    {
	    	        // Lines are joined without separators.
	    	        sb.append(line);	                
	    	        line=br.readLine();
	    	    }
	        }
	        catch(Exception ex){
	        	
	        }
		}
		
	    public String getStreamData()
	    {  	    	
	    	return sb.toString();
	    }
	}
}
