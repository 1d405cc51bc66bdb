/*
 * Checks the converters of the time-range descriptor in both directions. TimeOfDay 13:45:30 is
 * stored as a Date whose hour, minute and second are checked, and it reads back equal. Null passes
 * through both ways.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;

import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.TimeOfDay;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.junit.jupiter.api.Test;

/**
 * The time-of-day conversions of the time-range mappings.
 */
class RepositoryCoreTimeRangeTest
{
  @Test
  void timeOfDayConversions() throws Exception
  {
    ClassDescriptor descriptor = new TimeRangeDescriptorFactory().createClassDescriptor();
    // An aggregate descriptor has no table of its own; its fields live in the owning object's row.
    assertTrue(descriptor.isAggregateDescriptor());
    for (String attribute : new String[] { "startTime", "endTime" })
    {
      // startTime and endTime must each carry a converter.
      Converter converter = ((DirectToFieldMapping) descriptor.getMappingForAttributeName(attribute)).getConverter();
      Date stored = (Date) converter.convertObjectValueToDataValue(new TimeOfDay(13, 45, 30), null);
      // Only the time fields are checked, since the test gives no date part to compare.
      Calendar c = Calendar.getInstance();
      c.setTime(stored);
      assertEquals(13, c.get(Calendar.HOUR_OF_DAY));
      assertEquals(45, c.get(Calendar.MINUTE));
      assertEquals(30, c.get(Calendar.SECOND));
      assertEquals(new TimeOfDay(13, 45, 30), converter.convertDataValueToObjectValue(stored, null));
      assertNull(converter.convertObjectValueToDataValue(null, null));
      assertNull(converter.convertDataValueToObjectValue(null, null));
    }
  }
}
