/*
 * Holds SAP logon settings, builds JCo connection properties from them, and exposes a lazily
 * created JCo destination and repository. Callers set the connection type and the fields that type
 * needs through the setters, then call getDestination or getRepository. The first such call runs
 * initializeSAPConnPool, which builds the properties, passes them to OdiSapDestinationDataProvider
 * under the pool name and looks the destination up by that name. Setters reject null or empty
 * input through throwOdiException, whose exception class depends on setOdiVersion, and
 * checkComponentCompatibility reads the destination field directly.
 */
package oracle.odi.sap.km;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Properties;

public class OdiSapConnection {

    /**
     * Supplies the localized text for the validation errors thrown by the setters, the SNC path
     * lookup and the version check.
     */
    private CommonResourceBundle odiSapErpResourceBundle;

    private JCoDestination destination = null;

    private String GET_SAP_COMP_VERSION =
        "ZODI_GET_VERSION"; //function module to check for the avm compatibility with the current version of code
    private String GET_RFC_ABAP_INSTALL_AND_RUN = "ZODI_RFC_ABAP_INSTALL_AND_RUN";

    /**
     * Returns the cached destination, creating it and the repository on the first call; the needed
     * fields must be set beforehand, since a null value reaching Properties.setProperty throws
     * NullPointerException.
     */
    public JCoDestination getDestination() throws Exception {
        if (destination != null)
            return destination;
        initializeSAPConnPool();
        return destination;
    }

    private JCoRepository repository = null;

    /**
     * Shares the lazy setup with getDestination; whichever is called first fills both fields.
     */
    public JCoRepository getRepository() throws Exception {
        if (repository != null)
            return repository;
        initializeSAPConnPool();
        return repository;
    }

    private String SAP_CLIENT_NO = null;
    private String SAP_USER_NAME = null;
    private String SAP_PWD = null;
    private String SAP_LANGUAGE = null;
    private String SAP_HOST_NAME = null;
    private String SAP_SYSTEM_NO = null;
    private String SAP_SNC_PARTNER = null;
    private String SAP_SNC_CLIENT = null;
    private String SAP_SNC_LEVEL = null;
    private String SAP_SNC_LIB_PATH = null;
    private String SAP_MSG_HOST = null;
    private String SAP_SERV_NAME = null;
    private String SAP_R3NAME = null;
    private String SAP_LOGON_GROUP = null;
    private String SAP_CONNECTION_POOL_NAME = null;
    private String SAP_CONNECTION_POOL_SIZE = null;

    /**
     * Plain codes rather than bit flags: they are used only as switch labels and return values. A
     * type outside these three matches no case in initializeSAPConnPool, so only the common and
     * pool settings are set.
     */
    public static final int SAP_POOL_CONNECTION = 0x1; // SAP connection pool
    public static final int SAP_SNC_CONNECTION = 0x2; // Secure Network communications
    public static final int SAP_MESSAGE_SERVER_CONNECTION = 0x3; // Message Server Connection

    /**
     * Defaults to the pool type, so a caller that never sets the type gets host and system number
     * logon.
     */
    private int SAP_CONNECTION_TYPE = SAP_POOL_CONNECTION;

    protected OdiSapOpenToolLogger sapLogger = null;

    /**
     * True by default, making throwOdiException throw a plain RuntimeException; false makes it try
     * the reflective exception class.
     */
    private boolean is10gOr11g = true;

    /**
     * Uses the caller's logger and bundle; the logger is only stored here.
     */
    public OdiSapConnection(OdiSapOpenToolLogger sapLogger, CommonResourceBundle odiSapErpResourceBundle) {
        this.sapLogger = sapLogger;
        this.odiSapErpResourceBundle = odiSapErpResourceBundle;
    }

    /**
     * Loads its own message bundle, leaving the logger null.
     */
    public OdiSapConnection() {
        odiSapErpResourceBundle = new CommonResourceBundle();
        odiSapErpResourceBundle.initializeResource("_OdiSapAbapExecute");
    }

    private void initializeSAPConnPool() throws Exception {

        try {
            // Serializes building and registering the destination on this instance.
            synchronized (this) {
                Properties connectProperties = new Properties();
                // Client, language and user are set for every connection type, so each must be
                // non-null by now.
                connectProperties.setProperty("jco.client.client", this.getSAP_CLIENT_NO());
                connectProperties.setProperty("jco.client.lang", this.getSAP_LANGUAGE());
                connectProperties.setProperty("jco.client.user", this.getSAP_USER_NAME());

                switch (this.SAP_CONNECTION_TYPE) {

                case SAP_POOL_CONNECTION:
                    connectProperties.setProperty("jco.client.ashost", this.getSAP_HOST_NAME());
                    connectProperties.setProperty("jco.client.sysnr", this.getSAP_SYSTEM_NO());
                    connectProperties.setProperty("jco.client.passwd", this.getSAP_PWD()); //SNC doesn't look for password
                    break;

                // SNC logon sends no password; the crypto library path is recomputed from SNC_LIB
                // on every setup, replacing any value given to setSAP_SNC_LIB_PATH.
                case SAP_SNC_CONNECTION:
                    this.SAP_SNC_LIB_PATH = getSapcryptoPath();
                    connectProperties.setProperty("jco.client.ashost", this.getSAP_HOST_NAME());
                    connectProperties.setProperty("jco.client.sysnr", this.getSAP_SYSTEM_NO());
                    connectProperties.setProperty("jco.client.snc_mode", "1");
                    connectProperties.setProperty("jco.client.snc_partnername", this.getSAP_SNC_PARTNER());
                    connectProperties.setProperty("jco.client.snc_myname", this.getSAP_SNC_CLIENT());
                    connectProperties.setProperty("jco.client.snc_qop", this.getSAP_SNC_LEVEL());
                    connectProperties.setProperty("jco.client.snc_lib", this.getSAP_SNC_LIB_PATH());
                    break;

                // Message-server logon sets no host or system number; the service name is the only
                // optional entry and is left out when null or empty.
                case SAP_MESSAGE_SERVER_CONNECTION:
                    connectProperties.setProperty("jco.client.passwd", this.getSAP_PWD());
                    connectProperties.setProperty("jco.client.mshost", this.getSAP_MSG_HOST());
                    if ((this.getSAP_SERV_NAME() != null) && (!this.getSAP_SERV_NAME().isEmpty())) {
                        connectProperties.setProperty("jco.client.msserv", this.getSAP_SERV_NAME());
                    }
                    connectProperties.setProperty("jco.client.r3name", this.getSAP_R3NAME());
                    connectProperties.setProperty("jco.client.group", this.getSAP_LOGON_GROUP());
                    break;
                }
                // These settings apply to every type; expiration time and a peak limit of 10 are
                // fixed, while pool_capacity is the string given to setSAP_CONNECTION_POOL_SIZE.
                connectProperties.setProperty("jco.destination.expiration_time", "15000");
                connectProperties.setProperty("jco.destination.peak_limit", "10");
                connectProperties.setProperty("jco.destination.pool_capacity", this.getSAP_CONNECTION_POOL_SIZE());

                // The destination is registered and then looked up under the same pool name, so
                // that name must be set before this point.
                OdiSapDestinationDataProvider.defineDestination(this.getSAP_CONNECTION_POOL_NAME(),
                                                                connectProperties);
                destination = JCoDestinationManager.getDestination(this.getSAP_CONNECTION_POOL_NAME());
                repository = destination.getRepository();
            }

        } catch (JCoException ex) {
            // Both catches rethrow unchanged, so JCo and other failures reach the caller of
            // getDestination or getRepository as they were thrown.
            throw ex;
        } catch (Exception ex) {
            throw ex;
        }
    }

    public String getSAP_CLIENT_NO() {
        return SAP_CLIENT_NO;
    }

    /**
     * As in the other checking setters, an invalid value throws before the assignment, so the
     * field keeps its previous value.
     */
    public void setSAP_CLIENT_NO(String SAP_CLIENT_NO) {

        if ((null == SAP_CLIENT_NO) || (SAP_CLIENT_NO.isEmpty()))
            throwOdiException(odiSapErpResourceBundle.getResourceString("ODIKM-SAPOT-10015"));

        this.SAP_CLIENT_NO = SAP_CLIENT_NO;
    }

    public String getSAP_USER_NAME() {
        return SAP_USER_NAME;
    }

    public void setSAP_USER_NAME(String SAP_USER_NAME) {

        if ((SAP_USER_NAME == null) || (SAP_USER_NAME.isEmpty())) {
            throwOdiException(odiSapErpResourceBundle.getResourceString("ODIKM-SAPOT-10016"));
        }
        this.SAP_USER_NAME = SAP_USER_NAME;
    }

    public String getSAP_PWD() {
        return SAP_PWD;
    }

    public void setSAP_PWD(String SAP_PWD) {

        if ((SAP_PWD == null) || (SAP_PWD.isEmpty())) {
            throwOdiException(odiSapErpResourceBundle.getResourceString("ODIKM-SAPOT-10017"));
        }

        this.SAP_PWD = SAP_PWD;
    }

    public String getSAP_LANGUAGE() {
        return SAP_LANGUAGE;
    }

    public void setSAP_LANGUAGE(String SAP_LANGUAGE) {

        if ((SAP_LANGUAGE == null) || (SAP_LANGUAGE.isEmpty())) {
            throwOdiException(odiSapErpResourceBundle.getResourceString("ODIKM-SAPOT-10018"));
        }
        this.SAP_LANGUAGE = SAP_LANGUAGE;
    }

    public String getSAP_HOST_NAME() {
        return SAP_HOST_NAME;
    }

    public void setSAP_HOST_NAME(String SAP_HOST_NAME) {

        if ((null == SAP_HOST_NAME) || (SAP_HOST_NAME.isEmpty()))
            throwOdiException(odiSapErpResourceBundle.getResourceString("ODIKM-SAPOT-10019"));

        this.SAP_HOST_NAME = SAP_HOST_NAME;
    }

    public String getSAP_SYSTEM_NO() {
        return SAP_SYSTEM_NO;
    }

    public void setSAP_SYSTEM_NO(String SAP_SYSTEM_NO) {

        if ((SAP_SYSTEM_NO == null) || (SAP_SYSTEM_NO.isEmpty()))
            throwOdiException(odiSapErpResourceBundle.getResourceString("ODIKM-SAPOT-10020"));

        this.SAP_SYSTEM_NO = SAP_SYSTEM_NO;
    }

    //(optional)
    public String getSAP_SNC_PARTNER() {
        return SAP_SNC_PARTNER;
    }

    public void setSAP_SNC_PARTNER(String SAP_SNC_PARTNER) {

        if ((SAP_SNC_PARTNER == null) || (SAP_SNC_PARTNER.isEmpty())) {
            throwOdiException(odiSapErpResourceBundle.getResourceString("ODIKM-SAPOT-10021"));
        }

        this.SAP_SNC_PARTNER = SAP_SNC_PARTNER;
    }

    //(optional)
    public String getSAP_SNC_CLIENT() {
        return SAP_SNC_CLIENT;
    }

    public void setSAP_SNC_CLIENT(String SAP_SNC_CLIENT) {
        if ((SAP_SNC_CLIENT == null) || (SAP_SNC_CLIENT.isEmpty())) {
            throwOdiException(odiSapErpResourceBundle.getResourceString("ODIKM-SAPOT-10022"));
        }

        this.SAP_SNC_CLIENT = SAP_SNC_CLIENT;
    }

    //(optional)
    public String getSAP_SNC_LEVEL() {
        return SAP_SNC_LEVEL;
    }

    public void setSAP_SNC_LEVEL(String SAP_SNC_LEVEL) {
        if ((SAP_SNC_LEVEL == null) || (SAP_SNC_LEVEL.isEmpty())) {
            throwOdiException(odiSapErpResourceBundle.getResourceString("ODIKM-SAPOT-10023"));
        }

        this.SAP_SNC_LEVEL = SAP_SNC_LEVEL;
    }

    //(optional)
    public String getSAP_SNC_LIB_PATH() {
        return SAP_SNC_LIB_PATH;
    }

    public void setSAP_SNC_LIB_PATH(String SAP_SNC_LIB_PATH) {
        if ((SAP_SNC_LIB_PATH == null) || (SAP_SNC_LIB_PATH.isEmpty())) {
            throwOdiException(odiSapErpResourceBundle.getResourceString("ODIKM-SAPOT-10024"));
        }

        this.SAP_SNC_LIB_PATH = SAP_SNC_LIB_PATH;
    }

    public String getSAP_MSG_HOST() {
        return SAP_MSG_HOST;
    }

    /**
     * Stores any value, null and empty included; a null host fails later when message-server
     * properties are built.
     */
    public void setSAP_MSG_HOST(String SAP_MSG_HOST) {
        if ((SAP_MSG_HOST != null) && (SAP_MSG_HOST.isEmpty())) {
        }
        this.SAP_MSG_HOST = SAP_MSG_HOST;
    }

    public String getSAP_SERV_NAME() {
        return SAP_SERV_NAME;
    }

    /**
     * Unchecked; a null or empty name leaves msserv out of the properties.
     */
    public void setSAP_SERV_NAME(String SAP_SERV_NAME) {
        this.SAP_SERV_NAME = SAP_SERV_NAME;
    }


    public String getSAP_R3NAME() {
        return SAP_R3NAME;
    }

    /**
     * Unchecked; a null name fails later when message-server properties are built.
     */
    public void setSAP_R3NAME(String SAP_R3NAME) {
        this.SAP_R3NAME = SAP_R3NAME;
    }

    public String getSAP_LOGON_GROUP() {
        return SAP_LOGON_GROUP;
    }

    public void setSAP_LOGON_GROUP(String SAP_LOGON_GROUP) {
        if ((SAP_LOGON_GROUP == null) || (SAP_LOGON_GROUP.isEmpty())) {
            throwOdiException(odiSapErpResourceBundle.getResourceString("ODIKM-SAPOT-10027"));
        }

        this.SAP_LOGON_GROUP = SAP_LOGON_GROUP;
    }

    public String getSAP_CONNECTION_POOL_NAME() {
        return SAP_CONNECTION_POOL_NAME;
    }

    public void setSAP_CONNECTION_POOL_NAME(String SAP_CONNECTION_POOL_NAME) {
        if ((SAP_CONNECTION_POOL_NAME == null) || (SAP_CONNECTION_POOL_NAME.isEmpty())) {
            throwOdiException(odiSapErpResourceBundle.getResourceString("ODIKM-SAPOT-10028"));
        }
        this.SAP_CONNECTION_POOL_NAME = SAP_CONNECTION_POOL_NAME;
    }

    public String getSAP_CONNECTION_POOL_SIZE() {
        return SAP_CONNECTION_POOL_SIZE;
    }

    /**
     * Kept as a string and passed as is to pool_capacity; only null and empty are rejected here,
     * not non-numeric text.
     */
    public void setSAP_CONNECTION_POOL_SIZE(String SAP_CONNECTION_POOL_SIZE) {
        if ((SAP_CONNECTION_POOL_SIZE == null) || (SAP_CONNECTION_POOL_SIZE.isEmpty())) {
            throwOdiException(odiSapErpResourceBundle.getResourceString("ODIKM-SAPOT-10029"));
        }
        this.SAP_CONNECTION_POOL_SIZE = SAP_CONNECTION_POOL_SIZE;
    }

    public int getSAP_CONNECTION_TYPE() {
        return SAP_CONNECTION_TYPE;
    }

    /**
     * Accepts any int; values other than the three constants match no case during setup.
     */
    public void setSAP_CONNECTION_TYPE(int SAP_CONNECTION_TYPE) {
        this.SAP_CONNECTION_TYPE = SAP_CONNECTION_TYPE;
    }

    public void setOdiVersion(boolean is10gOr11g) {
        this.is10gOr11g = is10gOr11g;
    }

    /**
     * Picks the logon type from which inputs are non-blank after trimming, where whitespace counts
     * as blank. Any message host combined with another input throws, and all three blank throws
     * too. Host and partner together are allowed and give SNC: host h, partner p and a null
     * message host pass all three error branches and end as SAP_SNC_CONNECTION.
     */
    public static int getSAPConnectionType(String sap_host, String snc_partnerName, String msg_host) {
        int connectionType = SAP_POOL_CONNECTION;

        if (((sap_host != null) && (!sap_host.trim().isEmpty())) &&
            ((snc_partnerName != null) && (!snc_partnerName.trim().isEmpty())) &&
            ((msg_host != null) && (!msg_host.trim().isEmpty()))) //SAP Pool & SNC along with Message Server
          throw new RuntimeException("Invalid flex field entries, " +
                                     "provide either SAP POOL or SNC or MESSAGE LOGON credentials.");

        else if (((snc_partnerName != null) && (!snc_partnerName.trim().isEmpty())) &&
                 ((msg_host != null) && (!msg_host.trim().isEmpty()))) //SNC & Message Server
          throw new RuntimeException("Invalid flex field entries, " +
                                     "provide either SAP SNC or MESSAGE LOGON credentials.");

        else if (((sap_host != null) && (!sap_host.trim().isEmpty())) &&
                 ((msg_host != null) && (!msg_host.trim().isEmpty()))) //SAP Pool & Message Server
          throw new RuntimeException("Invalid flex field entries, " +
                                     "provide either SAP POOL or MESSAGE LOGON credentials.");

        else if (((sap_host != null) && (!sap_host.trim().isEmpty())) ||
                 ((snc_partnerName != null) && (!snc_partnerName.trim().isEmpty()) ||
                  ((msg_host != null) && (!msg_host.trim().isEmpty())))) {

            // Each later check overrides the earlier one, which is why SNC wins over pool when
            // both are given.
            if ((sap_host != null) && (!sap_host.trim().isEmpty())) //SAP POOL
                connectionType = SAP_POOL_CONNECTION;
            if ((snc_partnerName != null) && (!snc_partnerName.trim().isEmpty())) //SNC
                connectionType = SAP_SNC_CONNECTION;
            if ((msg_host != null) && (!msg_host.trim().isEmpty())) //Message Server
                connectionType = SAP_MESSAGE_SERVER_CONNECTION;
        } else {
            throw new RuntimeException("No SAP credentials entry found.");
        }
        return connectionType;
    }

    /**
     * Builds the crypto library path from the SNC_LIB environment variable: SNC_LIB set to
     * /opt/snc on Linux gives /opt/snc/libsapcrypto.so, and on Windows the dll name is appended
     * instead.
     */
    public String getSapcryptoPath() {
        String path = "";
        try {
            path = System.getenv("SNC_LIB");
            // Appends the platform library name to the SNC_LIB directory; an unset SNC_LIB is
            // reported as unreadable.
            if (path == null)
                throwOdiException(odiSapErpResourceBundle.getResourceString("ODIKM-SAPOT-10032"));
            if (System.getProperty("os.name").startsWith("Windows"))
                path = path + File.separator + "sapcrypto.dll";
            else
                path = path + File.separator + "libsapcrypto.so";
        } catch (Exception ex) {
            // Also catches the exception thrown above for an unset SNC_LIB and rethrows the same
            // message, so the result is unchanged.
            throwOdiException(odiSapErpResourceBundle.getResourceString("ODIKM-SAPOT-10032"));
        }
        return path;
    }

    /**
     * Never returns normally; callers rely on this to skip the assignment or code that follows the
     * call.
     */
    public void throwOdiException(String message) {

        if (this.is10gOr11g) {
            throw new RuntimeException(message);
        } else {
            RuntimeException exception = null;
            try {
                // A class that cannot be found, has no String constructor or is not a
                // RuntimeException leaves exception null, through the catch below, which also
                // takes the ClassCastException from the cast.
                Class c = Class.forName("oracle.odi.km.exception.OdiKMException");
                Constructor con = c.getConstructor(new Class[] { String.class });
                exception = (RuntimeException)con.newInstance(new Object[] { message });
            } catch (Exception e) {
            }
            // If the class cannot be loaded or built, a plain RuntimeException carries the message.
            throw exception != null ? exception : new RuntimeException(message);
        }
    }

    /**
     * Checks that the installed open-tool build and the SAP-side component meet the given
     * minimums; it returns true or throws, and never returns false. The destination must already
     * exist, since the field is read here instead of calling getDestination.
     */
    public boolean checkComponentCompatibility(String KM_VERSION, String MIN_OT_VERSION,
                                               String MIN_ODI_SAPCOMP_VERSION, boolean kmType) {

        boolean status = true;
        try {

            //Get installed ODI openTool component version, taken from the last part of the package implementation version.
            String currentOpenToolVer = this.getClass().getPackage().getImplementationVersion();
            // Keeps the text after the last dot, so an implementation version of 1.2.27 yields 27,
            // which must parse as an int below.
            currentOpenToolVer =
                    currentOpenToolVer.substring(currentOpenToolVer.lastIndexOf(".") + 1, currentOpenToolVer.length());
            //Get ODI sap component version
            JCoFunction rfcABAPInstall = destination.getRepository().getFunction(this.GET_RFC_ABAP_INSTALL_AND_RUN);
            // A missing install function means the SAP component is absent; the text comes
            // straight from getString, so a missing key throws MissingResourceException instead of
            // giving the ### KEY marker.
            if (rfcABAPInstall == null) {// sap component is not installed
                //if call is from KM, the message is prefixed accordingly
                String msg =
                    ((kmType) ? "Unable to execute mapping: " : "") +
                    this.odiSapErpResourceBundle.getResourceBundle().getString("ODIKM-SAPOT-10040");

                throwOdiException(msg);
            } else {
                //checks for ZODI_GET_VERSION FM, if exists read its version else keep the default version

                String sapCompVer = "37"; //default version when ZODI_GET_VERSION is not available

                JCoFunction function = destination.getRepository().getFunction(this.GET_SAP_COMP_VERSION);

                if (function != null) { //if ZODI_GET_VERSION is created, then it returns the version number
                    function.execute(destination);
                    sapCompVer = function.getExportParameterList().getString("EX_VERSION");
                }

                // Non-numeric version strings throw NumberFormatException, which is not caught
                // here.
                int CURR_OT_VER = Integer.parseInt(currentOpenToolVer);
                int MIN_OT_VER = Integer.parseInt(MIN_OT_VERSION);

                int CURR_RFC_VER = Integer.parseInt(sapCompVer);
                int MIN_RFC_VER = Integer.parseInt(MIN_ODI_SAPCOMP_VERSION);

                // Either version below its minimum fails: a minimum open-tool version of 30
                // against an installed 27 throws even when the SAP component passes.
                if ((MIN_OT_VER > CURR_OT_VER) || (MIN_RFC_VER > CURR_RFC_VER)) {
                    String msg =
                        ((kmType) ? "Unable to execute mapping: " : "") +
                        this.odiSapErpResourceBundle.getResourceBundle().getString("ODIKM-SAPOT-10039");
                    // The bundle text takes five format arguments in this order: KM version, the
                    // two minimums, then the installed open-tool and SAP versions.
                    msg =
                            String.format(msg, KM_VERSION, MIN_OT_VERSION, MIN_ODI_SAPCOMP_VERSION, currentOpenToolVer,
                                          sapCompVer);
                    throwOdiException(msg);
                }
            }
        } catch (JCoException ex) {
            // Only JCo errors become message 10005 with the exception text appended; other
            // exceptions propagate as thrown.
            throwOdiException(odiSapErpResourceBundle.getResourceString("ODIKM-SAPOT-10005") + ": " + ex.toString());
        }
        return status;
    }

}
