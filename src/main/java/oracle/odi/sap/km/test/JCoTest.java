/*
 * Runs the SAP connection test from the command line. With arguments, it passes a destination file
 * name and a log file name to JCo3Handler; without them it uses the handler's defaults. Either way
 * it then runs createPool followed by checkRFC, and any failure is printed rather than thrown.
 * testSAPConnection is a separate static path that registers logon properties under "ABAP_AS" and
 * returns the destination's attributes as text.
 */
package oracle.odi.sap.km.test;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.ext.DestinationDataProvider;

import java.util.Properties;

import oracle.odi.sap.km.OdiSapDestinationDataProvider;

public class JCoTest {
  private static JCoDestination dest;
  private static JCoRepository repository;
  
  /**
   * The handler's defaults decide both the destination file and the console output, and any JCo
   * error ends the test with one printed line.
   */
  public JCoTest() {
    try {
      Class jco3Class = Class.forName("com.sap.conn.jco.JCo");
      if (jco3Class != null) {
        log("JCO3 Libraray available!!");
        try {
          JCo3Handler jh = new JCo3Handler();
          jh.createPool();
          jh.checkRFC();
        } catch (Exception ex) {
          log("Error: " + ex.toString());
        }
      }
    } catch (ClassNotFoundException ex) {
      log("Unable to load Class: " + ex.toString());
    }
  }

    /**
     * Output goes to the given log file because the handler redirects System.out before createPool
     * and checkRFC run.
     */
    public JCoTest(String destFileName, String logFileName) {
        try {
          Class jco3Class = Class.forName("com.sap.conn.jco.JCo");
          if (jco3Class != null) {
            try {
              JCo3Handler jcoHandler = new JCo3Handler(destFileName, logFileName);
              jcoHandler.createPool();
              jcoHandler.checkRFC();
            } catch (Exception ex) {
              log("Error: " + ex.toString());
            }
          }
        } catch (ClassNotFoundException ex) {
          log("Unable to load Class: " + ex.toString());
        }
      }
  
  private void log(String msg) {
    System.out.println(msg);
  }
  
  /**
   * Any argument at all means both are read: args[0] is the "name.extension" destination file and
   * args[1] is the log file name.
   */
  public static void main(String[] args) {
    if (args.length != 0) {
        String jcoDestFile = args[0];
        String logFileName = args[1];

      new JCoTest(jcoDestFile , logFileName);
    } else {
      new JCoTest();
    }
  }
  
  /**
   * Registers the parameters under the fixed name "ABAP_AS" and resolves that destination. The
   * shared static dest and repository are overwritten on each call. The returned text is the
   * attribute dump followed by a success line. Any failure is printed and rethrown as a
   * RuntimeException, so callers get either the full log or an exception.
   */
  public static String testSAPConnection(String hostName, String sysNumber, String sapClient, String lang, String userName, String password){
      StringBuffer connectionLog = new StringBuffer();
      Properties connectProperties = new Properties();
      connectProperties.setProperty(DestinationDataProvider.JCO_ASHOST, hostName);
      connectProperties.setProperty(DestinationDataProvider.JCO_SYSNR,  sysNumber);
      connectProperties.setProperty(DestinationDataProvider.JCO_CLIENT, sapClient);
      connectProperties.setProperty(DestinationDataProvider.JCO_USER,   userName);
      connectProperties.setProperty(DestinationDataProvider.JCO_PASSWD, password);
      connectProperties.setProperty(DestinationDataProvider.JCO_LANG,   lang);
      try {
        OdiSapDestinationDataProvider.defineDestination("ABAP_AS", connectProperties);
        dest = JCoDestinationManager.getDestination("ABAP_AS");
        connectionLog.append( dest.getAttributes().toString());
        repository = dest.getRepository();
        connectionLog.append("\nSuccessfully connected to SAP System....\n\n");
      }catch (Exception ex) {
        System.out.println("Error in Register: " + ex.toString());
        throw new RuntimeException("Error in Unregister.. " + ex);
      }
      return connectionLog.toString();
  }
  
  
}
