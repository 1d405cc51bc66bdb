package oracle.odi.core.persistence.toplink.support;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * Makes it possible to have a Boolean field
 * that can have three possible values: TRUE, FALSE and NULL (NULL
 * defaults to a given initial value).
 */
public class BooleanConverter implements Converter {
    private
        boolean mDefaultValue;
    
    private
        boolean mInverted;

    public
        BooleanConverter() {
            this(false, false);
    }
    
    public
        BooleanConverter(boolean pDefaultValue) {
            this(pDefaultValue, false);
    }
    
    public 
        BooleanConverter(
            boolean pDefaultValue,
            boolean pInverted) {
            mDefaultValue = pDefaultValue;
            mInverted = pInverted;
    }
	
	public Object convertObjectValueToDataValue(Object pObjectValue, Session pSession) {
        Boolean value = (Boolean)pObjectValue;
	    
        // A null object value is stored as null, which reads back as the default value.
        if (value == null) {
            return null;
        }
        
        boolean ind = value.booleanValue();
        
        if (ind) {
            // The stored form is always the string "1" or "0"; mInverted swaps which one means
            // true.
            return !mInverted ? "1" : "0";
        }
        else {
            return !mInverted ? "0" : "1";
        }
	}

	public Object convertDataValueToObjectValue(Object pDataValue, Session pSession) {
        String indValue = (String)pDataValue;
        
        // A null column reads back as the default value, not as a null Boolean.
        if (indValue == null) {
            return mDefaultValue;
        }
        
        if (indValue.equals("1")) {
            return !mInverted ? Boolean.TRUE : Boolean.FALSE;
        }
        else if (indValue.equals("0")) {
            return !mInverted ? Boolean.FALSE : Boolean.TRUE;
        }
        else {
            // Any text other than "1" or "0" also falls back to the default value instead of
            // failing.
            return mDefaultValue;
        }
	}
	
	public boolean isMutable() {
		return false;
	}

	public void initialize(DatabaseMapping mapping, Session session) {
		
	}

}
