// Stand-in for the Essbase Java API's checked exception.
package com.essbase.api.base;

public class EssException extends Exception
{
  public EssException(String message)
  {
    super(message);
  }
}
