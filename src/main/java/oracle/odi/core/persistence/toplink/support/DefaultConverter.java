package oracle.odi.core.persistence.toplink.support;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * A simple converter that retrieve the value
 * applying platform's converter but that wouldn't 
 * do custom conversion.
 * 
 */
public class DefaultConverter implements Converter {
    private DatabaseMapping mMapping;

	/**
	 * Simply retrieve the converted value 
	 */
	public Object convertDataValueToObjectValue(Object pDataValue, Session pSession) {
	    // Relies on initialize having run first; before that mMapping is null and this throws.
	    return pSession.getPlatform().convertObject(
	        pDataValue, 
	        mMapping.getAttributeClassification());
	}

	/**
	 * Simply returns the same value
	 */
	public Object convertObjectValueToDataValue(Object pObjectValue, Session pSession) {
	    // Writes pass through unchanged, so any type conversion is left to the platform on write.
	    return pObjectValue;
	}

    /**
     * Initialize the converter, get hold of the given mapping
     */
	public void initialize(DatabaseMapping pMapping, Session pSession) {
	    this.mMapping = pMapping;
	}

    /**
     *  The field value is simply returned, so it is not mutable.
     */
	public boolean isMutable() {
		return false;
	}

}
