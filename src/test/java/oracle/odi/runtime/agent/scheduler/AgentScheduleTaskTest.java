/*
 * Builds an anonymous scheduled task whose ID is fixed and whose doStartTask throws, then captures
 * the agent logger's records with a collecting handler while startTask runs. startTask must
 * rethrow the failure as a SnpsTaskException whose cause is the original exception, and log
 * exactly one SEVERE record that names the task, work repository and agent and carries the same
 * throwable. The logger is shared and static, so its handler and its parent-handler setting are
 * restored in a finally block before the records are checked.
 */
package oracle.odi.runtime.agent.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import com.torrorix.timer.SnpsTaskException;

import oracle.odi.agent.logging.AgentLogger;

import org.junit.jupiter.api.Test;

/**
 * A failing scheduled task is reported to the tracker and rethrown.
 */
class AgentScheduleTaskTest
{
  @Test
  void failingTaskNotifiesTheTrackerAndIsRethrownAsSnpsTaskException()
  {
    final IllegalStateException failure = new IllegalStateException("target table is locked");
    // Constructor arguments are the work repository and then the agent name, the order in which
    // the logged message names them.
    AbstractAgentScheduleTask task = new AbstractAgentScheduleTask("WORKREP1", "AGENT_A")
    {
      public String getID()
      {
        return "LOAD_SALES";
      }

      protected void doStartTask()
      {
        throw failure;
      }
    };
    final List<LogRecord> records = new ArrayList<LogRecord>();
    // Keeps every record in memory; flush and close have nothing to do.
    Handler handler = new Handler()
    {
      public void publish(LogRecord pRecord)
      {
        records.add(pRecord);
      }

      public void flush()
      {
      }

      public void close()
      {
      }
    };
    AgentLogger.getLogger().addHandler(handler);
    // Keeps the expected failure from also reaching the parent handlers' output.
    AgentLogger.getLogger().setUseParentHandlers(false);
    try
    {
      SnpsTaskException e = assertThrows(SnpsTaskException.class, task::startTask);
      assertSame(failure, e.getCause());
    }
    finally
    {
      AgentLogger.getLogger().removeHandler(handler);
      AgentLogger.getLogger().setUseParentHandlers(true);
    }
    // Exactly one record shows the failure is logged once, not again when it is rethrown.
    assertEquals(1, records.size());
    assertEquals(Level.SEVERE, records.get(0).getLevel());
    assertEquals("Scheduled task LOAD_SALES of work repository WORKREP1 failed on agent AGENT_A.",
        records.get(0).getMessage());
    assertSame(failure, records.get(0).getThrown());
  }
}
