package oracle.odi.sap.km;

import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.sdk.opentools.IOpenToolStoppable;

/**
 * Stoppable variant of the SAP ABAP execute Open Tool.
 */
public class _OdiSapAbapExecuteStoppable extends _OdiSapAbapExecute implements IOpenToolStoppable {
  /**
   * This method is called by the runtime engine to obtain the version
   */
  @Override
  public String getVersion() {
    // Read from the jar manifest; null when the manifest has no Implementation-Version.
    return this.getClass().getPackage().getImplementationVersion();
  }

  /**
   * This method is called by the runtime engine when this Open Tool should be
   * stopped.
   */
  public void stop(StopType pStopType, String pOdiUser) {
    // All three entries share one message id and differ only in their argument.
    sapLogger.severe("ODIKM-SAPOT-10008", new Object[] {"User invoked manual stop"});
      sapLogger.severe("ODIKM-SAPOT-10008", new Object[] {"ODI User : " + pOdiUser});
      sapLogger.severe("ODIKM-SAPOT-10008", new Object[] {"Stop Type : " + pStopType});
      // Only background-run executions are flagged; in other modes stop only logs and the flag is
      // left unchanged.
      if(BACKGROUND_PROCESS_FLAG==1){ stopByOperator = true;
					  }
  }
}
