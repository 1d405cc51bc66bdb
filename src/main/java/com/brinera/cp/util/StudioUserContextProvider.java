/*
 * Supplies the logging user name: the session name of the current QueueableTask, or "system" when
 * QueueableTask.current() returns null.
 */
package com.brinera.cp.util;

import com.brinera.cp.server.QueueableTask;

import oracle.core.ojdl.logging.context.UserContext;

public class StudioUserContextProvider implements UserContext {
  /** Constructor. */
  public StudioUserContextProvider() {
    super();
  }

  /** {@inheritDoc} */
  public String getUserName() {
    QueueableTask queueableTask = QueueableTask.current();
    if (queueableTask != null) {
      return queueableTask.getSession().getName();
    } else {
      return "system";
    }
  }
}
