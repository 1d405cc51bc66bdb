/*
 * Stores Integer attributes as decimal text and reads that text back as an Integer, giving back a
 * default when the column is null.
 */
package oracle.odi.core.persistence.toplink.support;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * An integer converter that supports a default value
 */
public class IntegerConverter implements Converter {
    private Integer mDefaultValue;
    
    public IntegerConverter () {
        // With the no-argument form, a null column reads as 0.
        this(0);
    }
    
    public IntegerConverter (Integer pDefaultValue) {
        mDefaultValue = pDefaultValue;
    }
    
    public IntegerConverter (int pDefaultValue) {
        mDefaultValue = pDefaultValue;
    }
    
	public Object convertObjectValueToDataValue(Object pObjectValue,
			Session pSession) {
        Integer value = (Integer)pObjectValue;
        // A null object is written as null, so it reads back as mDefaultValue; 7 is written as "7"
        // and read back as 7.
        return value == null ? null : value.toString();
	}

	public Object convertDataValueToObjectValue(Object pDataValue,
			Session pSession) {
        String textValue = (String)pDataValue;
        if (textValue == null) {
            return mDefaultValue;
        }
        
        // Text that is not a decimal integer, such as "abc", makes valueOf throw
        // NumberFormatException, and no default is used.
        return Integer.valueOf(textValue);
	}

	public boolean isMutable() {
		return true;
	}

	public void initialize(DatabaseMapping mapping, Session session) {	
	}
}
