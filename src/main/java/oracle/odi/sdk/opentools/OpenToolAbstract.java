package oracle.odi.sdk.opentools;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class of an open tool. The host creates the tool, hands in the option values given on the
 * tool's command line and calls {@link #execute()}; the other methods describe the tool to the host.
 */
public abstract class OpenToolAbstract
{
  /*
   * Option values handed in by the host, by option code (e.g. "-JOB_NAME")
   */
  private final Map<String, Object> mParameterValues = new HashMap<String, Object>();

  /**
   * Hands in the value given for an option.
   *
   * @param pCode   The option code, with its leading "-"
   * @param pValue  The value given for it
   */
  public void setParameterValue(String pCode, Object pValue)
  {
    // A later value for the same code replaces the earlier one. Codes match exactly, so "JOB_NAME"
    // and "-JOB_NAME" are distinct.
    mParameterValues.put(pCode, pValue);
  }

  /**
   * @param pCode  The option code, with its leading "-"
   * @return the value handed in for that option, or null when it was not given
   */
  public Object getParameterValue(String pCode)
  {
    // Returns null both when the option was not given and when it was given as null.
    return mParameterValues.get(pCode);
  }

  /**
   * Runs the tool with the option values handed in.
   */
  public abstract void execute() throws OpenToolExecutionException;

  /**
   * @return the options the tool takes
   */
  public abstract IOpenToolParameter[] getParameters();

  /**
   * @return the tool's command syntax
   */
  public abstract String getSyntax();

  public abstract String getDescription();

  public abstract String getVersion();

  public abstract String getProvider();

  /**
   * @param pIconType  0 for the small icon, 1 for the large one
   * @return the class-path resource name of the icon
   */
  public abstract String getIcon(int pIconType);
}
