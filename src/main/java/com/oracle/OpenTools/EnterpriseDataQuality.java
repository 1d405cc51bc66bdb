/*
 * Runs a named Oracle Enterprise Data Quality job from an ODI session by calling EDQ's management
 * beans over JMX. execute first reads the mandatory parameters in a fixed order, stops at the
 * first one that is null or empty, and keeps their values in instance fields. It then opens an RMI
 * JMX connection with the user and password as credentials, turns the project name into a numeric
 * id, confirms that the job exists in that project, and starts it, blocking or not. The other
 * methods only report fixed metadata to ODI: syntax, description, version, provider, icons and the
 * parameter list.
 */
package com.oracle.OpenTools;

import java.util.Collections;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import oracle.odi.sdk.opentools.IOpenToolParameter;
import oracle.odi.sdk.opentools.OpenToolAbstract;
import oracle.odi.sdk.opentools.OpenToolExecutionException;
import oracle.odi.sdk.opentools.OpenToolParameter;

public class EnterpriseDataQuality
    extends OpenToolAbstract
{

    /**
     * execute sets these from the tool parameters and reads them later in the same call to build
     * the JMX request; Synchronous stays null unless -SYNCHRONOUS is given.
     */
    private String Synchronous;
    private String EdqJobName;
    private String EdqProjectName;
    private String EdqHost;
    private String EdqPort;
    private String EdqUser;
    private String EdqPwd;
   
    /**
     * This is the blocking flag passed to runNamedMissionEx; it starts true and is set to false
     * only when -SYNCHRONOUS equals no in any letter case.
     */
    private boolean EdqBlock = Boolean.TRUE;

    /**
     * There are seven parameters: the first six are flagged true and -SYNCHRONOUS is flagged
     * false, and execute checks the six itself for null or empty values.
     */
    private static final IOpenToolParameter[] mParameters = {
        new OpenToolParameter("-JOB_NAME", "EDQ Job Name", "Enterprise Data Quality Job Name.", true),
        new OpenToolParameter("-PROJECT_NAME", "EDQ Project Name", "Enterprise Data Quality Project Name.", true),
        new OpenToolParameter("-HOST", "EDQ Server Host", "Enterprise Data Quality Server Hostname. Example: localhost", true),
        new OpenToolParameter("-PORT", "EDQ Server Port", "Enterprise Data Quality Server Port. Example: 9005", true),
        new OpenToolParameter("-USER", "EDQ Username", "Enterprise Data Quality Username.", true),
        new OpenToolParameter("-PASSWORD", "EDQ User Password", "Password of Enterprise Data Quality User.", true),
        new OpenToolParameter("-SYNCHRONOUS", "Synchronous", "If \"yes\", the session awaits for the command to terminate. If \"no\", the session continues immediately with error code 0. By default, it executes in Synchronous mode.", false)
    };

    public EnterpriseDataQuality() {
        super();
    }

    /**
     * The call either returns normally after the run request or throws OpenToolExecutionException.
     */
    @Override
    public void execute() throws OpenToolExecutionException{

            // Each check tests for null before calling equals, so an absent parameter and an empty
            // string give the same mandatory error; the order is job, project, user, password,
            // host, port, so with both job and host missing only the job error is reported.
            if (getParameterValue("-JOB_NAME") == null ||
                            getParameterValue("-JOB_NAME").equals("")) {
                throw new OpenToolExecutionException("-JOB_NAME parameter is mandatory.");
            } else {
                EdqJobName = (String)getParameterValue("-JOB_NAME");
            }
                if (getParameterValue("-PROJECT_NAME") == null ||
                                getParameterValue("-PROJECT_NAME").equals("")) {
                    throw new OpenToolExecutionException("-PROJECT_NAME parameter is mandatory.");
                } else {
                    EdqProjectName = (String)getParameterValue("-PROJECT_NAME");
                }
                    if (getParameterValue("-USER") == null ||
                                    getParameterValue("-USER").equals("")) {
                        throw new OpenToolExecutionException("-USER parameter is mandatory.");
                    } else {
                        EdqUser = (String)getParameterValue("-USER");
                    }
                        if (getParameterValue("-PASSWORD") == null ||
                                        getParameterValue("-PASSWORD").equals("")) {
                            throw new OpenToolExecutionException("-PASSWORD parameter is mandatory.");
                        } else {
                            EdqPwd = (String)getParameterValue("-PASSWORD");
                        }
                            if (getParameterValue("-HOST") == null ||
                                            getParameterValue("-HOST").equals("")) {
                                throw new OpenToolExecutionException("-HOST parameter is mandatory.");
                            } else {
                                EdqHost = (String)getParameterValue("-HOST");
                            }
                                if (getParameterValue("-PORT") == null ||
                                                getParameterValue("-PORT").equals("")) {
                                    throw new OpenToolExecutionException("-PORT parameter is mandatory.");
                                } else {
                                    EdqPort = (String)getParameterValue("-PORT");
                                    // EDQ Call
                                     try {
                                         
                                         // An absent or empty -SYNCHRONOUS leaves EdqBlock true;
                                         // NO or No lower-cases to no and clears it, while yes or
                                         // any other text keeps the call blocking.
                                         if (getParameterValue("-SYNCHRONOUS") != null &&
                                                         !getParameterValue("-SYNCHRONOUS").equals("")) {
                                                Synchronous = ((String)getParameterValue("-SYNCHRONOUS")).toLowerCase();
                                                if (Synchronous.equals("no")) {
                                                    EdqBlock = Boolean.FALSE;
                                                }
                                         }
                                         
                                         // Obtener el MBeanServerConnection via JMX
                                         String EdqServer = EdqHost + ':' + EdqPort;
                                         JMXServiceURL url =new 
                                             JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + EdqServer + "/jmxrmi");
                                         // The credentials go under the standard
                                         // jmx.remote.credentials key as a two-element array, user
                                         // first and then password.
                                         Map<String,Object> map = 
                                             Collections.singletonMap("jmx.remote.credentials",
                                                                      new String[] {EdqUser, EdqPwd});
                                         // The connector is closed once the job has been run or
                                         // has failed.
                                         try (JMXConnector connector = JMXConnectorFactory.connect(url, map)) {
                                         MBeanServerConnection mbsc = 
                                             connector.getMBeanServerConnection();
     
                                         ObjectName pman = 
                                             new javax.management.ObjectName("dndirector:component=Projects,name=Manager");
                                         
                                         // The id stays boxed as xpid because it is passed again
                                         // as the int argument of both mission calls; a null
                                         // result would fail at intValue.
                                         Integer xpid = 
                                             (Integer)mbsc.invoke(pman, "projectIdFromProjectName", new Object[]{EdqProjectName}, 
                                                                  new String[]{"java.lang.String"});
                                         int pid = xpid.intValue();
                                         // A negative id means no project has that name; this
                                         // exception, like the job check below, is thrown inside
                                         // the try, so it reaches the caller wrapped once more by
                                         // the catch.
                                         if (pid < 0) throw new OpenToolExecutionException("Project " + EdqProjectName + " was not found");
     
                                         ObjectName mman = 
                                             new ObjectName("dndirector:component=Missions,name=Manager");
     
                                         // This is to double check there is a job of this name.
                                         if (!Boolean.TRUE.equals(mbsc.invoke(mman,
                                                                              "doesNamedMissionExist"
                                                                              , new Object[] { xpid,
                                                                                               EdqJobName }, 
                                                                              new String[] { "int",
                                                                                             "java.lang.String" })))
                                             throw new OpenToolExecutionException("Job " + EdqJobName +
                                                                    " was not found in project " + EdqProjectName);
     
                                         // The signature strings must match the argument order
                                         // int, String, boolean, Map; EdqBlock fills the boolean
                                         // and null is passed for the map.
                                         mbsc.invoke(mman, "runNamedMissionEx", new Object[]{xpid, EdqJobName, EdqBlock,
                                                                                             null},
                                                     new String[]{"int", "java.lang.String", "boolean",
                                                                  "java.util.Map"});
                                         }
                                         
                                     } catch (Exception e) {
                                         // Every failure inside the try leaves as a single
                                         // OpenToolExecutionException that carries the cause,
                                         // whether it comes from connecting, lookup, invoke or the
                                         // tool's own not-found checks.
                                         throw new OpenToolExecutionException(e); 
                                     }
                                     
                                     
                                }
    }

    @Override
    public String getSyntax(){
        return "EnterpriseDataQuality \"-JOB_NAME=<EDQ Job Name>\" \"-PROJECT_NAME=<EDQ Project Name>\" \"-USER=<EDQ User>\" \"-PASSWORD=<EDQ Password>\" \"-HOST=<EDQ Server Host>\" \"-PORT=<EDQ Server Port>\" \"-SYNCHRONOUS=<Asynchronous/Synchronous Execution>\"";
    }

    @Override
    public String getDescription() {
        return "This Open Tool invokes an Oracle Enterprise Data Quality Job.";
    }
    
    @Override
    public String getVersion() {
        return "1.0";
    }
    
    @Override
    public String getProvider() {
        return "Oracle";
    }

    @Override
    public String getIcon(int pIconType) {
        // Type 0 selects the 16-pixel image path and type 1 the 32-pixel one; any other type gets
        // an empty string.
        switch (pIconType) {
            case 0:
                return ("/com/oracle/OpenTools/images/_OdiEntepriseDataQuality_16.png");
            case 1:
                return ("/com/oracle/OpenTools/images/_OdiEntepriseDataQuality_32.png");
            default:
                return ("");
        }
    }

    @Override
    public IOpenToolParameter[] getParameters() {
        // This returns the shared static array itself, so a change made by one caller would be
        // seen by every instance.
        return mParameters;
    }
}
