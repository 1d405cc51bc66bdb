package oracle.odi.sdk.opentools;

import oracle.odi.runtime.agent.invocation.StopType;

/**
 * An open tool that the host can stop while it runs.
 */
public interface IOpenToolStoppable
{
  /**
   * Called by the host when the running tool should stop.
   *
   * @param pStopType  How the session is stopped
   * @param pOdiUser   The user who asked for the stop
   */
  void stop(StopType pStopType, String pOdiUser);
}
