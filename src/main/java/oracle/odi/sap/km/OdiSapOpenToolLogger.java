/*
 * Writes log entries either to java.util.logging under the name oracle.odi.km or, when a non-empty
 * file path is given, to that file as plain text lines. Each entry carries a message id resolved
 * against the bundle passed to the constructor. A second bundle, loaded by loadResourceBundle,
 * feeds getResourceString, which falls back to a sentinel or a ### KEY marker like the resource
 * bundle classes.
 */
package oracle.odi.sap.km;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class OdiSapOpenToolLogger {

    private Logger mLogger = null;
    private PrintStream mLogPs = null;

    private String resourceMessage = "";
    private String baseResourceName = null;

    private ResourceBundle messages = null;
    private LogRecord record = null;

    private String logFile = null;

    private ResourceBundle resourceBundle = null;

    public OdiSapOpenToolLogger(String logFile, ResourceBundle rBundle) {
        this.logFile = logFile;
        this.resourceBundle = rBundle;
        initLogger();
    }

    /**
     * A null or empty path selects the named logger; otherwise FileOutputStream opens the file
     * from its start, replacing earlier contents, and a path that cannot be opened becomes a
     * RuntimeException.
     */
    private void initLogger() {
        try {
            if (mLogger == null && mLogPs == null) {
                if (logFile != null) {
                    if (logFile.equals("")) {
                        mLogger = Logger.getLogger("oracle.odi.km");
                    } else {
                        mLogPs = new PrintStream(new FileOutputStream(logFile));
                    }
                } else {
                    mLogger = Logger.getLogger("oracle.odi.km");
                }
            }
        } catch (FileNotFoundException ex) {
            throw new RuntimeException("Exception during Logger initialization: " + ex.getMessage());
        }
    }

    /**
     * Each call replaces the record field. The file line holds the date, then level, text and each
     * parameter followed by a colon separator: WARNING with id X absent from the bundle and
     * parameters a and 1 gives WARNING : X : a : 1 : .
     */
    private void log(Level level, String messageId, String message, Object[] args) {
        record = new LogRecord(level, messageId);
        record.setResourceBundle(this.resourceBundle);
        record.setParameters(args);
        if (mLogger != null)
            mLogger.log(record);
        if (mLogPs != null) {
            // Like the logger, falls back to the message id when the bundle lacks it.
            String result = record.getLevel() + " : " + (resourceBundle != null && resourceBundle.containsKey(messageId)
                ? resourceBundle.getString(messageId) : messageId) + " : ";

            Object[] objParams = record.getParameters();
            // A record without parameters ends its file line with <null>.
            if (objParams == null)
                result += "<null>\n";
            else
                for (int i = 0; i < objParams.length; i++)
                    result += objParams[i] + " : ";

            mLogPs.println(new Date() + " " + result);
        }
    }

    //get resourcebundle message
    private String getResourceString(String messageId) {

        // Before loadResourceBundle runs, messages is null, and the caught exception yields ###
        // KEY null / followed by the id.
        if (resourceMessage.equalsIgnoreCase("!!! BUNDLE " + baseResourceName + " !!!")) {
            return resourceMessage;
        } else {
            try {
                return this.messages.getString(messageId);
            } catch (Exception e) {
                return "### KEY " + baseResourceName + " / " + messageId + "###";

            }
        }

    }

    //set bundle resource message
    public void setMessages(String resourceMsg) {
        resourceMessage = resourceMsg;
    }


    public void severe(String messageId, Object[] args) {
        log(Level.SEVERE, messageId, this.getResourceString(messageId), args);
    }

    public void warn(String messageId, Object[] args) {
        log(Level.WARNING, messageId, this.getResourceString(messageId), args);
    }

    public void fine(String messageId, String message, Object[] args) {
        log(Level.FINE, messageId, message, args);
    }

    /**
     * Uses the system class loader, unlike the bundle classes, which use the loader of their own
     * class.
     */
    public void loadResourceBundle() {
        try {
            this.baseResourceName = "_OdiSapAbapExecute";
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            messages =
                    ResourceBundle.getBundle("oracle/odi/sap/km/" + this.baseResourceName, Locale.getDefault(), loader);
        } catch (Exception e) {
            this.setMessages("!!! BUNDLE " + this.baseResourceName + " !!!");
        }
    }

}
