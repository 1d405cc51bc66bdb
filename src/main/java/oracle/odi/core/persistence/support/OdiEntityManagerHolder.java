package oracle.odi.core.persistence.support;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;

import org.eclipse.persistence.sessions.Session;
import org.springframework.transaction.support.ResourceHolderSupport;

/**
 * Holder of the entity manager bound to a thread by the transaction manager.
 */
public class OdiEntityManagerHolder extends ResourceHolderSupport
{
  private final IOdiEntityManager mOdiEntityManager;
  private final boolean mExtendedOdiEntityManager;
  /**
   * False until setTransactionActive is called. clear() resets it to false.
   */
  private boolean mTransactionActive;

  /**
   * @param pOdiEntityManager the entity manager
   * @param pExtended true if the entity manager lives past its transactions
   */
  public OdiEntityManagerHolder(IOdiEntityManager pOdiEntityManager, boolean pExtended)
  {
    mOdiEntityManager = pOdiEntityManager;
    mExtendedOdiEntityManager = pExtended;
  }

  public IOdiEntityManager getOdiEntityManager()
  {
    return mOdiEntityManager;
  }

  public boolean isExtendedOdiEntityManager()
  {
    return mExtendedOdiEntityManager;
  }

  public void setTransactionActive(boolean pTransactionActive)
  {
    mTransactionActive = pTransactionActive;
  }

  public boolean isTransactionActive()
  {
    return mTransactionActive;
  }

  /**
   * @return the session of the entity manager's factory, or null when it has none
   */
  public Session getSession()
  {
    // Null for an entity manager that is not JPA-backed.
    return (mOdiEntityManager instanceof JpaOdiEntityManager)
        ? ((JpaOdiEntityManager) mOdiEntityManager).getSession() : null;
  }

  /**
   * @return the handle of the entity manager's pending change notifications
   */
  public Object getChangeNotificationManagerHandle()
  {
    return (mOdiEntityManager instanceof JpaOdiEntityManager)
        ? ((JpaOdiEntityManager) mOdiEntityManager).getChangeNotificationManagerHandle() : null;
  }

  @Override
  public void clear()
  {
    // The superclass resets its synchronization, rollback-only and timeout state first. Then this
    // flag is reset, so a holder that is reused starts out inactive.
    super.clear();
    mTransactionActive = false;
  }
}
