package examples;

import oracle.odi.sdk.opentools.OpenToolAbstract;
import oracle.odi.sdk.opentools.OpenToolExecutionException;

/**
 * Plays the open-tool host: creates the tool named by its class, hands in the "-CODE=value" options
 * (the form the tool's syntax shows) and runs it. A failed run ends with its message and exit code 1.
 */
public class OpenToolStart
{
  public static void main(String[] pArgs) throws Exception
  {
    if (pArgs.length == 0)
    {
      System.err.println("usage: examples.OpenToolStart <tool class> [\"-CODE=value\" ...]");
      // Exit code 2 for a usage error, 1 for a failed run.
      System.exit(2);
    }
    try
    {
      start(pArgs);
    }
    catch (OpenToolExecutionException e)
    {
      System.err.println(e.getMessage());
      System.exit(1);
    }
  }

  /**
   * @param pArgs  The tool's class name, then its options as "-CODE=value"
   */
  public static void start(String[] pArgs) throws Exception
  {
    // The class needs a public no-argument constructor and must extend OpenToolAbstract.
    OpenToolAbstract tool = (OpenToolAbstract) Class.forName(pArgs[0]).newInstance();
    for (int i = 1; i < pArgs.length; i++)
    {
      // Split at the first '=', so "-FILE=a=b" sets "-FILE" to "a=b". The leading "-" stays part
      // of the code.
      int eq = pArgs[i].indexOf('=');
      if (eq < 0)
      {
        // This is not an OpenToolExecutionException, so main does not turn it into exit code 1.
        throw new IllegalArgumentException("not a \"-CODE=value\" option: " + pArgs[i]);
      }
      tool.setParameterValue(pArgs[i].substring(0, eq), pArgs[i].substring(eq + 1));
    }
    tool.execute();
  }
}
