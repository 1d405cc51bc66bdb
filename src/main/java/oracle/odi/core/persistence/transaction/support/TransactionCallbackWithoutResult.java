/*
 * Adapts callbacks that return nothing to ITransactionCallback. TransactionTemplate.execute then
 * always returns null for them.
 */
package oracle.odi.core.persistence.transaction.support;

import oracle.odi.core.persistence.transaction.ITransactionStatus;

/**
 * A transaction callback with no result.
 */
public abstract class TransactionCallbackWithoutResult implements ITransactionCallback
{
  /**
   * Final, so subclasses supply only the void method and cannot change the null result.
   */
  public final Object doInTransaction(ITransactionStatus pStatus)
  {
    doInTransactionWithoutResult(pStatus);
    return null;
  }

  protected abstract void doInTransactionWithoutResult(ITransactionStatus pStatus);
}
