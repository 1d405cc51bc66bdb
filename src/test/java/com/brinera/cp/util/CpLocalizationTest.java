/*
 * Checks two things about a queued task. Messages looked up inside the task must use the client
 * session's locale, and the user context provider must name the task's user inside the task and
 * "system" outside it. runAs wraps the work in an anonymous QueueableTask bound to a ClientSession
 * and runs it on the current thread, so anything written into the shared result array can be read
 * once runAs returns.
 */
package com.brinera.cp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinera.cp.server.ClientSession;
import com.brinera.cp.server.QueueableTask;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Client-locale messages and the user context of tasks. */
class CpLocalizationTest
{
  /**
   * A lambda cannot assign a local variable, so results come out through this two-slot array; each
   * test reads only the slots it has just written.
   */
  private final String[] result = new String[2];

  private void runAs(String user, Locale locale, final Runnable work)
  {
    // run() is called directly rather than queued, so the work finishes before runAs returns.
    new QueueableTask(new ClientSession(user, locale)) {
      protected void execute()
      {
        work.run();
      }
    }.run();
  }

  @Test
  void messagesInsideATaskUseTheClientLocale()
  {
    runAs("marie", Locale.FRENCH, () -> {
      result[0] = Localization.getClientLocalizedMessage(CpLocalizationTest.class, "ROWS_READ",
          new Object[] {"a.csv", 3});
      result[1] = Localization.getClientLocalizedMessage(CpLocalizationTest.class, "NO_SUCH_KEY", null);
    });
    assertEquals("Le fichier a.csv contient 3 lignes", result[0]);
    assertEquals("NO_SUCH_KEY", result[1]);
  }

  @Test
  void theUserContextNamesTheTaskUserOrSystem()
  {
    final StudioUserContextProvider provider = new StudioUserContextProvider();
    runAs("marie", Locale.FRENCH, () -> result[0] = provider.getUserName());
    assertEquals("marie", result[0]);
    // The same provider, called outside runAs, gives "system", so the user is bound only while the
    // task runs.
    assertEquals("system", provider.getUserName());
  }
}
