package oracle.odi.core.persistence.jpa.toplink;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.persistence.jpa.JpaOdiEntityManagerFactory;

import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Repository entity manager on EclipseLink, with the handlers to run before its transaction
 * commits.
 */
public class JpaTopLinkOdiEntityManager extends JpaOdiEntityManager
{
  /**
   * Handlers are kept until invokePreCommitHandlers runs, and each handler runs at most once.
   */
  private final List<Runnable> mPreCommitHandlers = new ArrayList<Runnable>();

  public JpaTopLinkOdiEntityManager(EntityManager pJpaEntityManager, JpaOdiEntityManagerFactory pFactory)
  {
    super(pJpaEntityManager, pFactory);
  }

  /**
   * Registers a handler run once before the commit of the current transaction.
   */
  public void addPreCommitHandler(Runnable pHandler)
  {
    mPreCommitHandlers.add(pHandler);
  }

  /**
   * Runs the registered handlers in order, then forgets them.
   */
  public void invokePreCommitHandlers()
  {
    // The list is copied and cleared before any handler runs. A handler registered during the run
    // waits for the next invocation, and if a handler throws, the handlers after it are dropped.
    List<Runnable> handlers = new ArrayList<Runnable>(mPreCommitHandlers);
    mPreCommitHandlers.clear();
    for (Runnable handler : handlers)
    {
      handler.run();
    }
  }

  /**
   * Runs an EclipseLink query in the unit of work of the entity manager: it reads on the
   * transaction's connections, so it sees what the transaction has flushed, and the objects it
   * reads are managed.
   * 
   * @return the query's result: a list of objects, the object, or the rows of a report query
   */
  public Object executeQuery(DatabaseQuery pQuery)
  {
    return getJpaEntityManager().unwrap(UnitOfWork.class).executeQuery(pQuery);
  }
}
