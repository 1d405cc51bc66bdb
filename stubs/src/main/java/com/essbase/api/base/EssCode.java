// Stand-in for the Essbase Java API's coded property values (an int code and its text).
package com.essbase.api.base;

public class EssCode
{
  private final int code;
  private final String text;

  public EssCode(int code, String text)
  {
    this.code = code;
    this.text = text;
  }

  public int intValue()
  {
    return code;
  }

  public String stringValue()
  {
    return text;
  }
}
