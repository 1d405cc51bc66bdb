package examples;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Open tools run as the host runs them, through {@link OpenToolStart}.
 */
public final class OpenToolTestSupport
{
  private OpenToolTestSupport()
  {
  }

  /**
   * @return the "-CODE=value" options as code to value: the defaults, each replaced by a later
   *         option of the same code; a value "&lt;none&gt;" drops the option
   */
  public static Map<String, String> options(List<String> pDefaults, String... pOptions)
  {
    Map<String, String> opts = new LinkedHashMap<String, String>();
    Stream.concat(pDefaults.stream(), Arrays.stream(pOptions))
        .forEach(o -> opts.put(o.substring(0, o.indexOf('=')), o.substring(o.indexOf('=') + 1)));
    opts.values().removeIf("<none>"::equals);
    return opts;
  }

  /**
   * Hands the tool's class and options to the host and runs the tool.
   */
  public static void start(Class<?> pTool, Map<String, String> pOptions) throws Exception
  {
    List<String> args = new ArrayList<String>();
    args.add(pTool.getName());
    pOptions.forEach((k, v) -> args.add(k + "=" + v));
    OpenToolStart.start(args.toArray(new String[0]));
  }
}
