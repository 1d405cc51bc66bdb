// Stand-in for the logging library's UserContext (oracle.core.ojdl.logging.context): the plug-in
// that names the user a log record is written for.
package oracle.core.ojdl.logging.context;

public interface UserContext
{
  /** @return the name of the user of the current context */
  String getUserName();
}
