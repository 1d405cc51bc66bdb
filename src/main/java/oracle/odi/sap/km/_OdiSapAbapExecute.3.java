package oracle.odi.sap.km;
import oracle.odi.sdk.opentools.OpenToolAbstract;

/**
 * This class is the ODI Open Tool implementation for
 * exposing the capabilities of the SAP ABAP execute API.
 */
public class _OdiSapAbapExecute extends OpenToolAbstract
{
  /* Resource bundle */
  private static CommonResourceBundle otResourceBundle;

  /** Short description of the tool */
  public String getDescription()
  {
    return otResourceBundle.getResourceString("SAP_ODI_SAP_ABAP_EXECUTE_ShortDescription");
  }

  /** Version of the product */
  public String getVersion()
  {
    // getImplementationVersion reads the Implementation-Version entry of the jar manifest holding
    // this package, so this returns null when the class is loaded from a jar without that entry or
    // from loose class files.
    return this.getClass().getPackage().getImplementationVersion();
  }
    
  /** Provider of the product */
  public String getProvider()
  {
    return "Oracle.";
  }

  /** Returns the icon file name; 0 selects the 16px icon, 1 the 32px icon. */
  public String getIcon(int pIconType)
  {
    // Any icon type other than 0 or 1 falls through the switch and gets this empty string, so
    // callers never receive null.
    String iconFN = "";    
    switch (pIconType)
    {
      case 0:
        // These are classpath resource paths with a leading slash, so they resolve from the
        // classpath root rather than relative to this package; renaming or moving the image files
        // breaks the lookup.
        iconFN = "/oracle/odi/sap/km/_OdiSapAbapExecute_16.png";
        break;
      case 1:
        iconFN = "/oracle/odi/sap/km/_OdiSapAbapExecute_32.png";
        break;
    }
    return iconFN;
  }

  /** Returns the complete syntax. */
  public String getSyntax()
  {
    // Every option is wrapped in double quotes so a value containing spaces, such as a file path
    // or ABAP source, stays one argument. The option names here are the public syntax of the tool,
    // so changing one changes what existing calls must pass.
    return "_OdiSAPAbapExecute " +
	      "\"-UPLOAD=<upload option>\" "+
	      "\"-SAP_TRANSPORT_LAYER_NAME=<sap transport layer name>\" "+
	      "\"-EXECUTE=<execute option>\" "+
	      "\"-EXECUTE_BASE_RKM=<execute type>\" "+
		  "\"-ZRFC_RUN_INSTALL=<program type>\" "+
		  "\"-ABAP_PROGRAM_NAME=<rfc name>\" "+
		  "\"-HOST=<sap host name>\" "+
		  "\"-USER=<sap user name>\" "+
		  "\"-PASSWORD=<sap password>\" "+
		  "\"-SAP_CLIENT=<sap client>\" "+
		  "\"-SAP_LANGUAGE=<sap logon language\" "+
		  "\"-SAP_SYSTEM_NUMBER=<sap system no>\" "+
		  "\"-CONNECTION_POOL_NAME=<sap connection pool name>\" "+
		  "\"-CONNECTION_POOL_SIZE=<sap connection pool size>\" "+
		  "\"-SAP_FUNCTION_GROUP_NAME=<sap function group name>\" "+
		  "\"-FILE_DELIMITER=<File Delimiter>\" "+
		  "\"-FILE_NAME=<Data Output File Name>\" "+
		  "\"-FTP_HOST=<FTP Host name/ip adress>\" "+
		  "\"-FTP_USER=<FTP User name>\" "+
		  "\"-FTP_PASSWORD=<FTP password>\" "+
		  "\"-FTP_REMOTE_DIR=<FTP server>\" "+
		  "\"-FTP_PASSIVE_MODE=<FTP Passive Mode>\" "+
		  "\"-FTP_TRANSFER_TIMEOUT=<FTP Transfer timeout>\" "+
		  "\"-ODI_VARIABLE_NAMES=<Names of the ODI Variables used in interface design>\" "+
		  "\"-ODI_VARIABLE_VALUES=<Values of the ODI variables separated by a separator.>\" "+
		  "\"-ODI_VARIABLE_SEPARATOR=<Separator character for the ODI variables.>\" "+
		  "\"-USER_ABAP_PARAMETER_NAMES=<List of optional import parameters of ABAP program>\" "+
		  "\"-USER_ABAP_PARAMETER_VALUES=<Values of optional import parameters of ABAP program.>\" "+
		  "\"-USER_ABAP_PARAMETER_SEPARATOR=<Separator for the user parameters.>\" "+
		  "\"-ABAP_TABLE_PARAMETERS=<Abap rfc table parameters.>\" "+
		  "\"-ABAP_EXCEPTION_PARAMETERS=<Abap rfc exception parameters.>\" "+
		  "\"-ABAP_EXPORT_PARAMETERS=<Abap rfc export parameters.>\" "+
		  "\"-LOG_FILE_NAME=<Log File Name>\" "+
		  "\"-OPENHUB_DESTINATION=<OpenHub Destination>\" "+
		  "\"-OPENHUB_TABLE=<OpenHub Table>\" "+
		  "\"-FTP_PATH=<OpenHub Path>\" "+
		  "\"-FIRST_REQ_ID=<Delta Extraction First Request ID>\"  "+
		  "\"-LAST_REQ_ID=<Delta Extraction Last Request ID>\" "+
		  "\"-PROCESS_CHAIN_I_CHAIN=<Process Chain Name>\" "+
		  "\"-PROCESS_CHAIN_I_NOPLAN=<Process Chain Pass Value>\" "+
		  "\"-PROCESS_CHAIN=<Process Chain>\" "+
		  "\"-CHAIN_TIMEOUT=<Process Chain Time Out>\" "+
		  "\"-DEV_CLASS=<SAP Development Class>\" "+
		  "\"-MAX_ROW_COUNT=<Maximum numbers of Rows>\" "+
		  "\"-FETCH_BATCH_SIZE=<Maximum batch size>\" "+
		  "\"-IV_HIERNAME=<Hierarchy Name as filter condition>\" "+
		  "\"-IV_HIER_VERS=<Hierarchy Version as filter condition>\" "+
		  "\"-IV_HIER_DATETO=<Hierarchy DateTo as filter condition>\" "+
		  "\"-HASH_VALUE_MARKER=<Hash code value marker>\" "+
		  "\"-IV_TMP_DIR_PATH=<Temp directory path>\" "+
		  "\"-IV_LOG_DIR_PATH=<Logical directory path name>\" "+
		  "\"-ABAP_PROGRAM_BODY=<ABAP program source code>\" ";
  }
}
