package oracle.odi.domain.runtime.scheduling;

import java.util.Calendar;

/**
 * A date given explicitly as a calendar.
 */
public class ExplicitDate
{
  private final Calendar mCalendar;

  public ExplicitDate(Calendar pCalendar)
  {
    // Copied, so later changes to the caller's calendar do not move this date.
    mCalendar = (Calendar) pCalendar.clone();
  }

  /**
   * @return the time of day of this date
   */
  public RecurrenceAttributes.TimeOfDay getTime()
  {
    // Read in the calendar's own time zone, as a 24-hour time.
    return new RecurrenceAttributes.TimeOfDay(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE),
        mCalendar.get(Calendar.SECOND));
  }
}
