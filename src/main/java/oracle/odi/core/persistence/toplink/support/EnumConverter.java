/*
 * Translates between object values and database codes with a fixed table of { objectValue,
 * databaseValue } pairs, loaded once in the constructor into two maps that are each other's
 * inverse. A value missing from the table on either side falls back to the default object value,
 * which on writes is stored as its own database code.
 */
package oracle.odi.core.persistence.toplink.support;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * Tries to emulate an enumeration in the database,
 * associating each database value with an object value.
 * Each mapping entry is { objectValue, databaseValue }.
 */
public class EnumConverter implements Converter {
	private Object defaultValue;

	private Map<Object, Object> db2Object = new LinkedHashMap<Object, Object>();
	private Map<Object, Object> object2Db = new LinkedHashMap<Object, Object>();

	public EnumConverter(Object pDefaultValue, Object[][] pEnumMappings) {
		this.defaultValue = pDefaultValue;

		for (Object[] aMapping : pEnumMappings) {
			// If two pairs share a database value, the later pair wins here, and the same holds
			// per object value in object2Db.
			db2Object.put(aMapping[1], aMapping[0]);
			object2Db.put(aMapping[0], aMapping[1]);
		}
	}

	public Object convertObjectValueToDataValue(Object pObjectValue,
			Session pSession) {
		if (object2Db.containsKey(pObjectValue)) {
			return object2Db.get(pObjectValue);
		}
		else {
			// When the default value itself has no pair, get returns null and null is written.
			return object2Db.get(defaultValue);
		}
	}

	public Object convertDataValueToObjectValue(Object pDataValue,
			Session pSession) {
		if (db2Object.containsKey(pDataValue)) {
			return db2Object.get(pDataValue);
		}
		else {
			return defaultValue;
		}
	}

	public boolean isMutable() {
		return false;
	}

	public void initialize(DatabaseMapping mapping, Session session) {
	}
}
