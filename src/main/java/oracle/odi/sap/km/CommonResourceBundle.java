/*
 * Loads a named message bundle from the oracle/odi/sap/km package twice, once for the default
 * locale and once for English, and serves lookups by key. initializeResource must run first; until
 * it does, every lookup fails inside getResourceString and returns the ### KEY marker. When
 * loading fails, a sentinel string is stored and then returned for every key instead of an
 * exception.
 */
package oracle.odi.sap.km;

import java.util.Locale;
import java.util.ResourceBundle;

public class CommonResourceBundle {

    private String resourceMessage = "";
    private String baseResourceName = null;
    private ResourceBundle resourceBundle = null;
    /**
     * English bundle, read only when the default-locale value is blank after trimming.
     */
    private ResourceBundle resourceBundle_back = null;

    public CommonResourceBundle() {
        super();
    }

    public void initializeResource(String pBaseResourceName) {
        try {
            this.baseResourceName = pBaseResourceName;
            resourceBundle =
                ResourceBundle.getBundle("oracle/odi/sap/km/" + this.baseResourceName, Locale.getDefault(),
                                         this.getClass().getClassLoader());
            this.setResourceBundle(resourceBundle);
            //defaulting to English in case of localization issue.
            resourceBundle_back =
                ResourceBundle.getBundle("oracle/odi/sap/km/" + this.baseResourceName, Locale.ENGLISH,
                                         this.getClass().getClassLoader());
        } catch (Exception e) {
            // Any exception here sets the sentinel that getResourceString compares against,
            // including a failed English load after the default load succeeded, so every later
            // lookup returns the sentinel.
            this.setMessages("!!! BUNDLE " + this.baseResourceName + " !!!");
        }
    }

    public String getResourceString(String pKeyName) {
        if (resourceMessage.equalsIgnoreCase("!!! BUNDLE " + baseResourceName + " !!!")) {
            return resourceMessage;
        } else {
            try {
                String keyValue = resourceBundle.getString(pKeyName);

                if (keyValue.trim().isEmpty()) {
                    keyValue = resourceBundle_back.getString(pKeyName);
                }

                return keyValue;
            } catch (Exception e) {
                // A key missing from the primary bundle lands here: base X and key K give ### KEY
                // X / K###.
                return "### KEY " + baseResourceName + " / " + pKeyName + "###";
            }
        }
    }

    //set Bundle resource message
    private void setMessages(String resourceMsg) {
        resourceMessage = resourceMsg;
    }

    //get resorce bundle
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    //set resource bundle
    public void setResourceBundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

}
