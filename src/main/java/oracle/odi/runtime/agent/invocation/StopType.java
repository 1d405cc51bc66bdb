package oracle.odi.runtime.agent.invocation;

/**
 * How a running session is stopped: after its current step, or at once.
 */
public enum StopType
{
  NORMAL,
  IMMEDIATE
}
