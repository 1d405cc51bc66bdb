/*
 * Renames one outline member, and separately restructures a cube, each call opening its own
 * Essbase session from connection values held in the parameter map. Both methods sign on with the
 * embedded provider, connect to the named server, open the outline of the named application and
 * database, act on it, and pass the session objects to cleanUp in a finally block. rename can
 * attach a file appender to the logger field; that field stays set afterwards, so a later
 * restructureCube on the same instance strips its appenders too. Neither call needs the other to
 * have run first.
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

public class ODIEssbaseRenameMembers
{
    private static String s_provider = "Embedded";
    /**
     * Keys read from the map are SERVER, APPLICATION_NAME, DATABASE_NAME, USER, PASSWORD,
     * LOG_ENABLED, LOG_FILE_NAME and RESTRUCTURE_DATABASE.
     */
    private HashMap paramMap;  
    private String membername;
    private String newmember;
    private static String logPattern = "%d %-5p [%t]: %m%n";
    
    /**
     * Null until rename turns logging on, so every log call first checks it for null.
     */
    private Logger logger = null;
    
  public ODIEssbaseRenameMembers(HashMap paramMap, String membername, String newmember) 
  {
      this.paramMap = paramMap;      
      this.membername = membername;
      this.newmember = newmember;
  }    
    
    public void rename() throws EssException,
    SQLException, IOException
  {
	String serverName = (String) paramMap.get("SERVER");
	String applicationName = (String) paramMap.get("APPLICATION_NAME");
	String databaseName = (String) paramMap.get("DATABASE_NAME");
	String user = (String) paramMap.get("USER");
	String password = (String) paramMap.get("PASSWORD");
	
	// LOG_ENABLED must be present as a Boolean: a missing entry fails on unboxing with a
	// NullPointerException before any connection is made.
	boolean logging_enabled = ( (Boolean) (paramMap.get("LOG_ENABLED"))).booleanValue();     
	String logFileName = (String)paramMap.get("LOG_FILE_NAME");
	
	IEssbase ess = null;
    IEssOlapServer server = null; 
    IEssCubeOutline outline = null;
    
    try
    {
    	if(logging_enabled)
    	{
    		// The appender opens the file in append mode, and the logger is named after the file,
    		// so different log file names give different loggers.
    		FileAppender appender = new FileAppender(new PatternLayout(logPattern), logFileName, true);      
    		appender.activateOptions();      
    		logger = Logger.getLogger(logFileName);      
    		logger.setLevel( Level.ALL);      
    		logger.addAppender(appender);     
    	}
		ess = IEssbase.Home.create("11.1.2.4");
		// The server is only looked up here; connect must follow before its applications can be
		// reached.
		server = ess.signOn(user, password, false, null,s_provider).getOlapServer(serverName);
    	server.connect();
    	outline = server.getApplication(applicationName)
		.getCube(databaseName)
		.openOutline();
    	IEssMember objectMember = null;
    	try
    	{
	    	// A missing member is caught here and only logged, so the outline is still verified
	    	// and saved; a failed rename of a found member is rethrown.
	    	objectMember = outline.findMember(membername);
	    	objectMember.rename(newmember);
	    	if(logger!=null)
        		logger.info("Member - " + membername + " renamed to " + newmember);
    	}
    	catch(EssException e)
    	{
    		if(objectMember!=null)
    			throw e;
    		if(logger!=null)
    			logger.error("Member - " + membername + " not found.");
    	}
    	outline.verify();
    	outline.save();
    }
    catch (EssException e)
    {
     // Only the message survives: the new EssException drops the original cause, and an
     // IOException from creating the appender is turned into an EssException the same way.
     System.out.println(e.getMessage());
     throw new EssException(e.getMessage());
    }
    catch (IOException e)
    {
      System.out.println(e.getMessage());
      throw new EssException(e.getMessage());
    }
    finally
    {
      cleanUp(ess, server, outline);  
      if(logger!=null)
      {
	      // Log4j keeps loggers by name, so without removing the appender a later rename with the
	      // same file name would add a second appender and write each message twice.
	      logger.removeAllAppenders();
      }
    }
  }
    
    public void restructureCube() throws EssException
    {
      String serverName = (String) paramMap.get("SERVER");
      String applicationName = (String) paramMap.get("APPLICATION_NAME");
      String databaseName = (String) paramMap.get("DATABASE_NAME");
      String user = (String) paramMap.get("USER");
      String password = (String) paramMap.get("PASSWORD");
      // May be absent; retRestructureOption maps null to KEEP_ALL_DATA.
      String restructureDatabase = (String)paramMap.get("RESTRUCTURE_DATABASE");

      IEssbase ess = null;
      IEssOlapServer server = null; 
      IEssCubeOutline outline = null;
      
      try
      {
      	  ess = IEssbase.Home.create("11.1.2.4");
      	  server = ess.signOn(user, password, false, null,s_provider).getOlapServer(serverName);
	      server.connect();
	      outline = server.getApplication(applicationName)
	      .getCube(databaseName)
	      .openOutline();
	      outline.restructureCube(retRestructureOption(restructureDatabase));
      }
      catch (EssException e)
      {
        System.out.println(e.getMessage());
        throw new EssException(e.getMessage());
      }
      finally
      {
         cleanUp(ess, server, outline);
         // The logger is only set by rename on this instance; if rename never logged, it is null
         // and this step is skipped.
         if(logger!=null)
         {
        	 logger.removeAllAppenders();
         }
      }
    }
    
    /**
     * Matches case-insensitively; null or unrecognised text gives KEEP_ALL_DATA. For example,
     * "keep_level0_data" gives KEEP_ONLY_LEVEL0_DATA, while "KEEP" gives KEEP_ALL_DATA.
     */
    private IEssCube.EEssRestructureOption retRestructureOption(String strDbOption)
    {

     IEssCube.EEssRestructureOption dbOption =IEssCube.EEssRestructureOption.KEEP_ALL_DATA;

     if (strDbOption==null)
      return dbOption;

     if(strDbOption.equalsIgnoreCase("KEEP_LEVEL0_DATA")) {dbOption = IEssCube.EEssRestructureOption.KEEP_ONLY_LEVEL0_DATA;}
     else if (strDbOption.equalsIgnoreCase("KEEP_ALL_DATA")) {dbOption = IEssCube.EEssRestructureOption.KEEP_ALL_DATA;}
     else if(strDbOption.equalsIgnoreCase("DISCARD_ALL_DATA")){dbOption=IEssCube.EEssRestructureOption.DISCARD_ALL_DATA;}
     else if(strDbOption.equalsIgnoreCase("KEEP_INPUT_DATA")) {dbOption = IEssCube.EEssRestructureOption.KEEP_ONLY_INPUT_DATA;}

     return dbOption;
    }
    
    /**
     * Outline close, disconnect and sign-off are in separate try blocks, so a failed close or
     * disconnect still lets the rest run. Errors are printed, not thrown, so they never hide the
     * exception from the caller's try.
     */
    private static void cleanUp(IEssbase ess, IEssOlapServer server, IEssCubeOutline outline)
  {
    // close the outline
    try
    {
      if (outline != null)
      {
        outline.close();
      }
    }
    catch (EssException ex)
    {
      System.err.println("Error: " + ex.getMessage());
    }

    // disconnect from the server
    try
    {
      // Disconnect runs only while connected, so a session whose connect failed goes straight on
      // to sign-off.
      if ((server != null) && (server.isConnected()))
      {
        server.disconnect();                   
        server = null;
      }
    }
    catch (EssException ex)
    {
      System.err.println("Error: " + ex.getMessage());
    }

    // sign-off the server instance
    try
    {
      if ((ess != null) && (ess.isSignedOn()))
      {
        ess.signOff();          
        ess = null;
      }
    }
    catch (EssException ex)
    {
      System.err.println("Error: " + ex.getMessage());
    }
  }
    
}
