package oracle.odi.core.persistence.toplink.support;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * Makes it possible to have a String field (or any field)
 * that can have two possible values: a primary value and a
 * secondary NULL value (NULL defaults to a given initial value).
 * Non-null values are converted to the class of the default value.
 */
public class DefaultNullValueConverter implements Converter {
    
    private Object mDefaultValue;
	
	public DefaultNullValueConverter(Object pDefaultValue) {
	    mDefaultValue = pDefaultValue;
	}

	/**
	 * Simply returns the same value provided
	 */
	public Object convertObjectValueToDataValue(Object pObjectValue,
			Session pSession) {
        return pObjectValue;
	}

	/**
	 * If the converted value is null, return a default value
	 */
	public Object convertDataValueToObjectValue(Object pDataValue,
			Session pSession) {
	    // A null column reads back as the default value itself, without conversion.
	    if (pDataValue == null) {
	        return mDefaultValue;
	    }
		// The target type is taken from the default value, so a null default makes this throw on
		// any non-null read; for example a default of 0 turns the string "5" into the Integer 5.
		return pSession.getDatasourcePlatform().convertObject(pDataValue,
				mDefaultValue.getClass());
	}

    /**
     *  The field value is simply returned, so it is not mutable.
     */
	public boolean isMutable() {
		return false;
	}

    /**
     * Nothing to be initialized
     */
	public void initialize(DatabaseMapping mapping, Session session) {
	}

}
