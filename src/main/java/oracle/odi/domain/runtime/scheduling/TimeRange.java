package oracle.odi.domain.runtime.scheduling;

import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.TimeOfDay;

/**
 * A range between two times of day, stored within the row of its owner.
 */
public class TimeRange
{
  /**
   * No rule here keeps the start time before the end time.
   */
  private TimeOfDay startTime;
  private TimeOfDay endTime;

  protected TimeRange()
  {
  }
}
