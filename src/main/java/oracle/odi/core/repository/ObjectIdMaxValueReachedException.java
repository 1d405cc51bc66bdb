package oracle.odi.core.repository;

import java.text.MessageFormat;

/**
 * Thrown when a repository sequence has reached its maximum value and may not be reset.
 */
public class ObjectIdMaxValueReachedException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public ObjectIdMaxValueReachedException(String pSequenceName, long pMaxValue)
  {
    // The maximum is passed as a String so MessageFormat does not group its digits: 1000000 shows
    // as "1000000", not "1,000,000".
    super(MessageFormat.format("Maximum value {1} reached for sequence {0}", pSequenceName, String.valueOf(pMaxValue)));
  }
}
