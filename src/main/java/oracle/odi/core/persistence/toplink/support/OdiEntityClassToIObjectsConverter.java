/*
 * Converts an entity Class into the numeric id that OdiEntityClassToIObjects gives for it, and
 * converts an id back into a Class, leaving both lookups to that class.
 */
package oracle.odi.core.persistence.toplink.support;

import oracle.odi.domain.support.OdiEntityClassToIObjects;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * Converter between a class of odi entities and the id of its IObjects.
 */
public class OdiEntityClassToIObjectsConverter implements Converter {
	
	public void initialize(DatabaseMapping mapping, Session session) {
	}
	
	public boolean isMutable() {
		return false;
	}
	
	public Object convertObjectValueToDataValue(Object pObjectValue, Session session) {
		return OdiEntityClassToIObjects.getIObjects((Class<?>)pObjectValue);
	}
	
	public Object convertDataValueToObjectValue(Object pDataValue, Session session) {		
		// Going through Number accepts any numeric column type; a null data value throws
		// NullPointerException here.
		Long longValue = ((Number)pDataValue).longValue();
		return OdiEntityClassToIObjects.getOdiEntityClass(longValue);
	}
}
