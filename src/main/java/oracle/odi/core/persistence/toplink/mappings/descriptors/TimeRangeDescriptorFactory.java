/*
 * Builds an aggregate EclipseLink descriptor for TimeRange whose startTime and endTime properties
 * map directly to fields through a time-of-day converter. On write, the converter puts a time of
 * day onto a java.util.Date. On read, it wraps the stored Date in a Calendar and returns what
 * ExplicitDate.getTime gives back.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.util.Calendar;
import java.util.Date;

import oracle.odi.domain.runtime.scheduling.ExplicitDate;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes;
import oracle.odi.domain.runtime.scheduling.TimeRange;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

public class TimeRangeDescriptorFactory
	extends AbstractClassDescriptorFactory
{

    /* (non-Javadoc)
     * @see oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory#createClassDescriptor()
     * @throws Exception
     */
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor lDescriptor = new RelationalDescriptor();
        // An aggregate descriptor has no table of its own, so these fields are stored in the rows
        // of the owning object.
        lDescriptor.descriptorIsAggregate();
        lDescriptor.setJavaClass(TimeRange.class);
        lDescriptor.setAlias("TimeRange");
        lDescriptor.addMapping(
        		createDirectToFieldMapping( "startTime", "startTime->DIRECT", false, null, new TimeOfDayConverter()));
        lDescriptor.addMapping(
        		createDirectToFieldMapping( "endTime", "endTime->DIRECT", false, null, new TimeOfDayConverter()));
        return lDescriptor;
    }
	
	private class TimeOfDayConverter implements Converter {

		/* (non-Javadoc)
		 * @see org.eclipse.persistence.mappings.converters.Converter#isMutable()
		 */
		public boolean isMutable() {
			// Returning false tells the mapping that converted values need no cloning for change
			// tracking.
			return false;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.persistence.mappings.converters.Converter#initialize(org.eclipse.persistence.mappings.DatabaseMapping, org.eclipse.persistence.sessions.Session)
		 */
		public void initialize(DatabaseMapping pMapping, Session pSession) {}

		/* (non-Javadoc)
		 * @see org.eclipse.persistence.mappings.converters.Converter#convertObjectValueToDataValue(java.lang.Object, org.eclipse.persistence.sessions.Session)
		 */
		public Object convertObjectValueToDataValue(Object pPropertyValue, Session pSess) {
			if (pPropertyValue == null) return null;
			// Any non-null value that is not a TimeOfDay fails here with ClassCastException.
			RecurrenceAttributes.TimeOfDay time = (RecurrenceAttributes.TimeOfDay)pPropertyValue;
			// Only hour, minute and second are overwritten, so the date and milliseconds come from
			// the moment of the call; for example, 14:30:05 becomes today at 14:30:05 plus the
			// current milliseconds.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, time.getHour());
			c.set(Calendar.MINUTE, time.getMinute());
			c.set(Calendar.SECOND, time.getSecond());
			return c.getTime();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.persistence.mappings.converters.Converter#convertDataValueToObjectValue(java.lang.Object, org.eclipse.persistence.sessions.Session)
		 */
		public Object convertDataValueToObjectValue(Object pDataValue, Session pSess) {
			if (pDataValue == null) return null;
			Calendar c = Calendar.getInstance();
			c.setTime((Date)pDataValue);
			// The stored Date's calendar fields go into an ExplicitDate, and its getTime result
			// becomes the property value.
			return new ExplicitDate( c ).getTime();
		}
		
	}
		
}
