/*
 * Checks that the descriptor hooks of a folder listener fire only when enabled, and that each hook
 * sees the transaction's user and connections. A recording subclass is added to the folder
 * descriptor's event manager. Each hook run appends one entry to the shared mRuns list: the event,
 * the user name, the folder count read on the work connection, and whether the master connection's
 * URL has the in-memory prefix. Three transactions follow, and the last runs with the thread-wide
 * disable switch on. The final assertion compares the whole ordered list.
 */
package oracle.odi.core.persistence.toplink.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.project.OdiFolder;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.junit.jupiter.api.Test;

/**
 * Enabled hooks run inside the legacy-object template, with the user and both connections
 * of the transaction; disabled hooks, and all hooks of a thread that switched them off, do not.
 */
class RepositoryHandlersDwgObjectTest extends RepositoryHandlersTestSupport
{
  /**
   * One entry per hook run, in firing order. JUnit makes a new test instance for each test method,
   * so the list starts empty in every test.
   */
  private final List<String> mRuns = new ArrayList<String>();

  /** Records its runs; postInsert is overridden but left disabled. */
  private class RecordingAdapter extends DwgObjectAccessorTopLinkEventAdapter
  {
    /**
     * Only three hooks are switched on here. The postInsert override is never enabled, so
     * "postInsert" must never appear in mRuns.
     */
    RecordingAdapter()
    {
      setEnableAboutToInsert(true);
      setEnablePreDelete(true);
      setEnablePostMerge(true);
    }

    /**
     * Builds an entry such as "aboutToInsert by SUPERVISOR, folders 0, master true". The count
     * comes from the work connection, so rows flushed but not yet committed in the same
     * transaction are included.
     */
    private void record(String pEvent, DwgSecurityManager pToken, DwgConnectConnection pMaster,
        DwgConnectConnection pWork)
    {
      try
      {
        // the work connection is that of the transaction: it sees the rows not yet committed
        ResultSet rs = pWork.getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM SNP_FOLDER");
        // Moves the cursor onto the single COUNT(*) row; getInt fails if this step is skipped.
        rs.next();
        mRuns.add(pEvent + " by " + pToken.getUserName() + ", folders " + rs.getInt(1) + ", master "
            + pMaster.getConnection().getMetaData().getURL().startsWith("jdbc:hsqldb:mem:rpcore"));
      }
      catch (SQLException e)
      {
        // The hook signatures declare no checked exceptions, so the SQLException is wrapped in an
        // unchecked one that propagates out of the hook.
        throw new IllegalStateException(e);
      }
    }

    @Override
    protected void doAboutToInsert(DescriptorEvent pE, DwgSecurityManager pToken, DwgConnectConnection pMaster,
        DwgConnectConnection pWork)
    {
      record("aboutToInsert", pToken, pMaster, pWork);
    }

    @Override
    protected void doPreDelete(DescriptorEvent pE, DwgSecurityManager pToken, DwgConnectConnection pMaster,
        DwgConnectConnection pWork)
    {
      record("preDelete", pToken, pMaster, pWork);
    }

    @Override
    protected void doPostMerge(DescriptorEvent pE, DwgSecurityManager pToken, DwgConnectConnection pMaster,
        DwgConnectConnection pWork)
    {
      record("postMerge", pToken, pMaster, pWork);
    }

    @Override
    protected void doPostInsert(DescriptorEvent pE, DwgSecurityManager pToken, DwgConnectConnection pMaster,
        DwgConnectConnection pWork)
    {
      // Records under its own name, so the assertion would show it if the disabled hook ever ran.
      record("postInsert", pToken, pMaster, pWork);
    }
  }

  @Test
  void enabledHooksRunInTheTemplate()
  {
    // The listener is attached to the session's descriptor, so it sees every later transaction of
    // this instance, not only the next one.
    mInstance.getTransactionManager().getOdiEntityManagerFactory().getSession().getDescriptor(OdiFolder.class)
        .getEventManager().addListener(new RecordingAdapter());
    final OdiFolder first = new OdiFolder("First", null);
    // The hook fires before First's row exists, so it counts 0 folders.
    inTransaction(em -> em.persist(first));
    inTransaction(em -> {
      em.persist(new OdiFolder("Second", null));
      // Flushing writes Second's row, and its aboutToInsert fires here and counts 1 (First,
      // already committed). The merge and remove that follow count 2.
      em.flush();
      em.merge(first);
      em.remove(em.find(OdiFolder.class, first.getFolderId()));
    });
    // The switch is static and applies to the whole thread, so Third's insert must record nothing.
    // The finally block turns the hooks back on for later tests on this thread.
    DwgObjectAccessorTopLinkEventAdapter.setDisableAction(true);
    try
    {
      inTransaction(em -> em.persist(new OdiFolder("Third", null)));
    }
    finally
    {
      DwgObjectAccessorTopLinkEventAdapter.setDisableAction(false);
    }

    // postMerge runs in em.merge only, with the transaction's connections, and its commit succeeds
    assertEquals("[aboutToInsert by SUPERVISOR, folders 0, master true, aboutToInsert by SUPERVISOR, folders 1, master"
        + " true, postMerge by SUPERVISOR, folders 2, master true, preDelete by SUPERVISOR, folders 2, master true]",
        mRuns.toString());
  }
}
