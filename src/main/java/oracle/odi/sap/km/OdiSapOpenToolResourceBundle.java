/*
 * Loads the fixed _OdiSapAbapExecute bundle for the default locale and for English, and serves
 * lookups by key. initializeResource must be called first. Any load failure stores a sentinel that
 * every later lookup returns, and a missing key returns a ### KEY marker naming the bundle and
 * key.
 */
package oracle.odi.sap.km;

import java.util.Locale;
import java.util.ResourceBundle;

public class OdiSapOpenToolResourceBundle {

    private String resourceMessage = "";
    private String baseResourceName = null;
    private ResourceBundle resourceBundle = null;
    private ResourceBundle resourceBundle_back = null;

    public OdiSapOpenToolResourceBundle() {
        super();
    }

    public void initializeResource() {
        try {
            this.baseResourceName = "_OdiSapAbapExecute";
            resourceBundle =
                ResourceBundle.getBundle("oracle/odi/sap/km/" + this.baseResourceName, Locale.getDefault(),
                                         this.getClass().getClassLoader());
            this.setResourceBundle(resourceBundle);
            //defaulting to English in case of localization issue.
            resourceBundle_back =
                ResourceBundle.getBundle("oracle/odi/sap/km/" + this.baseResourceName, Locale.ENGLISH,
                                         this.getClass().getClassLoader());
        } catch (Exception e) {
            // Set even when only the English load fails, so the loaded default bundle is then
            // never consulted.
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
                    // A key whose default-locale value is only spaces gets its English text; if
                    // English lacks the key, the catch returns the marker.
                    keyValue = resourceBundle_back.getString(pKeyName);
                }

                return keyValue;
            } catch (Exception e) {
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
