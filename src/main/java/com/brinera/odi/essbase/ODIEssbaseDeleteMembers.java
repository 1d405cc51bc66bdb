/*
 * Deletes one named member from an Essbase cube outline and, separately, restructures that cube
 * with a chosen data-retention option. Each call signs on afresh, using the server, application,
 * database and credentials read from the shared parameter map. deleteMem can attach a file logger
 * first, then opens the outline, deletes the member, verifies and saves, while restructureCube
 * opens the outline and restructures it. EssException failures are rethrown as a new EssException
 * carrying only the message, which is also printed to stdout; deleteMem does the same for
 * IOException. Both methods release the outline, connection and sign-on through cleanUp in their
 * finally blocks.
 */
package com.brinera.odi.essbase;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.metadata.IEssCubeOutline;
import com.essbase.api.metadata.IEssMember;
import com.essbase.api.session.IEssbase;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class ODIEssbaseDeleteMembers {

	/**
	 * Keys read are SERVER, APPLICATION_NAME, DATABASE_NAME, USER, PASSWORD, LOG_ENABLED,
	 * LOG_FILE_NAME and RESTRUCTURE_DATABASE; the raw map is cast value by value at each use.
	 */
	private HashMap paramMap;
	private String membername;
	private static String s_provider = "Embedded";
	/**
	 * Stays null unless deleteMem runs with LOG_ENABLED true, and it then stays set for later
	 * calls, so every log call and every appender removal checks it for null.
	 */
	private Logger logger = null;
	private static String logPattern =
			"%d %-5p [%t]: %m%n";

	public ODIEssbaseDeleteMembers(HashMap paramMap,String membername) {
		this.paramMap = paramMap;
		this.membername=membername;
	}

	public void deleteMem() throws EssException,SQLException,IOException {
		String serverName = (String) paramMap.get("SERVER");
		String appName = (String) paramMap.get("APPLICATION_NAME");
		String cubeName = (String) paramMap.get("DATABASE_NAME");
		String userName = (String) paramMap.get("USER");
		String password = (String) paramMap.get("PASSWORD");

		// LOG_ENABLED must hold a Boolean, because the value is cast and unboxed here.
		boolean logFlag = (Boolean)paramMap.get("LOG_ENABLED");       
		String logFileName = (String)paramMap.get("LOG_FILE_NAME");

		IEssbase ess = null;

		IEssOlapServer olapSvr = null;
		IEssCubeOutline otl = null;
		
		FileAppender fApp=null;

		try {
            if (logFlag) {
				// The true flag appends to an existing log file rather than truncating it, and
				// activateOptions opens the file before any message is written.
				fApp = new FileAppender(new PatternLayout(logPattern),
						logFileName, true);
				fApp.activateOptions();
				// log4j returns the same logger instance for the same name, so repeated calls with
				// one log file name share a logger.
				logger = Logger.getLogger(logFileName);
				logger.setLevel(Level.ALL);
				logger.addAppender(fApp);
			}
			
			ess = IEssbase.Home.create("11.1.2.4");
			olapSvr = ess.signOn(userName, password, false, null, s_provider)
					.getOlapServer(serverName);
			olapSvr.connect();
	
	         otl = olapSvr.getApplication(appName).getCube(cubeName).openOutline();

			// A missing member is caught here so that verify and save still run on the outline;
			// a failed delete of a found member is rethrown.
			IEssMember member = null;
			try {
				member = otl.findMember(membername);
				member.delete();
				if (logger != null)
					logger.info("Member - " + membername + " deleted.");
			} catch (EssException ex) {
				if (member != null)
					throw ex;
				if (logger != null)
					logger.error("Member - " + membername + " not found.");
			}
			
			// If verify throws, save is skipped and the exception goes to the outer EssException
			// handler.
			otl.verify();
			otl.save();
		
		} catch (EssException e) {
			System.out.println(e.getMessage());
			throw new EssException(e.getMessage());
		}
		catch (IOException e) {
			System.out.println(e.getMessage());
			throw new EssException(e.getMessage());
		}

		finally {
			// Runs on success and failure so the outline, the server connection and sign-on are
			// always released.
			cleanUp(ess, olapSvr, otl);
            // Removing the appenders matters because the logger is shared by name: without it, the
            // next deleteMem would add a second appender and write each message twice.
            if (logger != null)
				logger.removeAllAppenders();     
		}
	}

	/**
	 * Unlike deleteMem, this neither verifies nor saves the outline and sets up no logger; it only
	 * removes appenders from a logger that an earlier deleteMem left in place.
	 */
	public void restructureCube() throws EssException {
		String serverName = (String) paramMap.get("SERVER");
		String appName = (String) paramMap.get("APPLICATION_NAME");
		String cubeName = (String) paramMap.get("DATABASE_NAME");
		String userName = (String) paramMap.get("USER");
		String password = (String) paramMap.get("PASSWORD");

		String restruct_opt = (String) paramMap.get("RESTRUCTURE_DATABASE");

		IEssbase ess = null;

		IEssOlapServer olapSvr = null;
		IEssCubeOutline otl = null;

		try {

			ess = IEssbase.Home.create("11.1.2.4");
			olapSvr = ess.signOn(userName, password, false, null, s_provider)
					.getOlapServer(serverName);
			olapSvr.connect();
		
	       otl = olapSvr.getApplication(appName).getCube(cubeName).openOutline();

			otl
					.restructureCube(retRestructureOption(restruct_opt));

			
		}catch (EssException e) {
			System.out.println(e.getMessage());
			throw new EssException(e.getMessage());
		}

		finally {
			cleanUp(ess, olapSvr, otl);
			if (logger != null)
				logger.removeAllAppenders();
		}

	}

	/**
	 * Matching ignores case; for example "keep_input_data" gives KEEP_ONLY_INPUT_DATA, and any
	 * unrecognised text such as "purge" falls back to KEEP_ALL_DATA.
	 */
	private IEssCube.EEssRestructureOption retRestructureOption(
			String option_str) {
		IEssCube.EEssRestructureOption restruct_opt = IEssCube.EEssRestructureOption.KEEP_ALL_DATA;
		if (option_str.equalsIgnoreCase("KEEP_LEVEL0_DATA"))
			restruct_opt = IEssCube.EEssRestructureOption.KEEP_ONLY_LEVEL0_DATA;
		else if (option_str.equalsIgnoreCase("KEEP_ALL_DATA"))
			restruct_opt = IEssCube.EEssRestructureOption.KEEP_ALL_DATA;
		else if (option_str.equalsIgnoreCase("DISCARD_ALL_DATA"))
			restruct_opt = IEssCube.EEssRestructureOption.DISCARD_ALL_DATA;
		else if (option_str.equalsIgnoreCase("KEEP_INPUT_DATA"))
			restruct_opt = IEssCube.EEssRestructureOption.KEEP_ONLY_INPUT_DATA;

		return restruct_opt;

	}

	/**
	 * Outline close, disconnect and sign-off are tried separately, so a failed close or disconnect
	 * still allows the rest; errors are only printed.
	 */
	private static void cleanUp(IEssbase ess, IEssOlapServer svr, IEssCubeOutline otl) {
		try {
			if (otl != null) {
				otl.close();
			}
		} catch (EssException ex) {
			System.err.println("Error: " + ex.getMessage());
		}
		try {

			// The isConnected and isSignedOn checks skip disconnect or sign-off when a failure
			// happened before connect or sign-on finished.
			if (svr != null && svr.isConnected()) {
				svr.disconnect();
			}
		} catch (EssException ex) {
			System.err.println("Error: " + ex.getMessage());
		}
		try {
			if (ess != null && ess.isSignedOn()) {
				ess.signOff();
			}
		} catch (EssException ex) {
			System.err.println("Error: " + ex.getMessage());
		}
	}
}
