/*
 * Maps an EclipseLink exception onto Spring's DataAccessException hierarchy by testing its type in
 * a fixed order, so the first matching branch decides. Optimistic lock failures keep the class of
 * the stale entity when EclipseLink reports one. Database errors that wrap a SQLException go
 * through Spring's SQL-state translator. Anything unmatched becomes an anonymous uncategorized
 * exception.
 */
package oracle.odi.core.persistence.jpa.springeclipselink;

import java.sql.SQLException;

import org.eclipse.persistence.exceptions.ConcurrencyException;
import org.eclipse.persistence.exceptions.ConversionException;
import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.EclipseLinkException;
import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.exceptions.QueryException;
import org.springframework.dao.ConcurrencyFailureException;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.dao.TypeMismatchDataAccessException;
import org.springframework.dao.UncategorizedDataAccessException;
import org.springframework.jdbc.support.SQLStateSQLExceptionTranslator;
import org.springframework.orm.ObjectOptimisticLockingFailureException;

/**
 * Conversion of EclipseLink exceptions to Spring's data access exceptions.
 */
public final class SessionFactoryUtils
{
  private SessionFactoryUtils()
  {
  }

  /**
   * Converts the exception to the matching <code>DataAccessException</code>: SQL failures by their
   * SQL state, optimistic locking and concurrency failures, conversions and invalid queries; any
   * other as an uncategorized one.
   */
  public static DataAccessException convertTopLinkAccessException(EclipseLinkException pException)
  {
    if (pException instanceof OptimisticLockException)
    {
      Object entity = ((OptimisticLockException) pException).getObject();
      // No identifier is passed, only the entity's class. Without an entity, only the message and
      // cause are kept.
      return entity != null
          ? new ObjectOptimisticLockingFailureException(entity.getClass(), null, pException.getMessage(), pException)
          : new ObjectOptimisticLockingFailureException(pException.getMessage(), pException);
    }
    // A DatabaseException that wraps no SQLException falls through the remaining checks, matches
    // none and ends as uncategorized.
    if (pException instanceof DatabaseException
        && pException.getInternalException() instanceof SQLException)
    {
      // The SQL state picks the type: a state starting with 23, for example, becomes a
      // DataIntegrityViolationException. The SQL text is unknown here, so null is passed.
      return new SQLStateSQLExceptionTranslator().translate("EclipseLink", null,
          (SQLException) pException.getInternalException());
    }
    if (pException instanceof ConcurrencyException)
    {
      return new ConcurrencyFailureException(pException.getMessage(), pException);
    }
    if (pException instanceof ConversionException)
    {
      return new TypeMismatchDataAccessException(pException.getMessage(), pException);
    }
    if (pException instanceof QueryException)
    {
      return new InvalidDataAccessApiUsageException(pException.getMessage(), pException);
    }
    // UncategorizedDataAccessException is abstract, hence the anonymous subclass.
    return new UncategorizedDataAccessException(pException.getMessage(), pException)
    {
      private static final long serialVersionUID = 1L;
    };
  }
}
