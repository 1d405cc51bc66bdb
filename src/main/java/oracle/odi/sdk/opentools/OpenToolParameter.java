package oracle.odi.sdk.opentools;

/**
 * An option of an open tool: its code, display name, help text and whether it must be given.
 * Nothing here reads them back, so they are not kept.
 */
public class OpenToolParameter implements IOpenToolParameter
{
  /**
   * @param pCode       The option code, with its leading "-"
   * @param pName       The display name
   * @param pHelp       The help text
   * @param pMandatory  Whether the option must be given
   */
  public OpenToolParameter(String pCode, String pName, String pHelp, boolean pMandatory)
  {
  }
}
