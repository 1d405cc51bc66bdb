package oracle.odi.sap.km;

import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps the logon settings of each destination name in memory and gives them to JCo when it asks
 * for a destination. Registers itself with JCo on the first definition, and tells JCo when the
 * settings of an already defined name change, so that JCo does not keep the old ones.
 */
public class OdiSapDestinationDataProvider implements DestinationDataProvider {

    private static final OdiSapDestinationDataProvider provider = new OdiSapDestinationDataProvider();

    private static final Map<String, Properties> destinations = new HashMap<String, Properties>();

    private DestinationDataEventListener eventListener = null;

    public static void defineDestination(String destinationName, Properties props) {
        // One lock guards both the registration check and the map, so two concurrent first
        // definitions cannot both register.
        synchronized (destinations) {
            if (!Environment.isDestinationDataProviderRegistered()) {
                Environment.registerDestinationDataProvider(provider);
            }
            Properties previous = destinations.put(destinationName, props);
            // JCo is told only when a name already had different settings. First definitions and
            // identical redefinitions send no event.
            if (previous != null && !previous.equals(props) && provider.eventListener != null) {
                provider.eventListener.updated(destinationName);
            }
        }
    }

    public Properties getDestinationProperties(String destinationName) {
        synchronized (destinations) {
            // Returns null for a name never defined.
            return destinations.get(destinationName);
        }
    }

    public boolean supportsEvents() {
        return true;
    }

    public void setDestinationDataEventListener(DestinationDataEventListener eventListener) {
        // Until a listener is set, changed settings are stored but no event is sent.
        this.eventListener = eventListener;
    }
}
