/*
 * Holds a time of day as hour, minute and second, with value equality, a hash equal to the seconds
 * counted from 00:00:00, and an HH:mm:ss text.
 */
package oracle.odi.domain.runtime.scheduling;

/**
 * Attributes of a schedule recurrence.
 */
public class RecurrenceAttributes
{
  /**
   * A time of day, to the second.
   */
  public static class TimeOfDay
  {
    private final int mHour;
    private final int mMinute;
    private final int mSecond;

    public TimeOfDay(int pHour, int pMinute, int pSecond)
    {
      mHour = pHour;
      mMinute = pMinute;
      mSecond = pSecond;
    }

    public int getHour()
    {
      return mHour;
    }

    public int getMinute()
    {
      return mMinute;
    }

    public int getSecond()
    {
      return mSecond;
    }

    @Override
    public boolean equals(Object pOther)
    {
      if (!(pOther instanceof TimeOfDay))
      {
        return false;
      }
      TimeOfDay other = (TimeOfDay) pOther;
      return mHour == other.mHour && mMinute == other.mMinute && mSecond == other.mSecond;
    }

    @Override
    public int hashCode()
    {
      // For in-range fields each time gets its own hash; 01:02:03 gives (1*60+2)*60+3 = 3723.
      return (mHour * 60 + mMinute) * 60 + mSecond;
    }

    @Override
    public String toString()
    {
      // Pads each field to two digits, so 7, 5 and 9 print as 07:05:09.
      return String.format("%02d:%02d:%02d", mHour, mMinute, mSecond);
    }
  }
}
