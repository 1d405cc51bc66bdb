package oracle.odi.core.persistence.transaction.support;

import oracle.odi.core.persistence.transaction.ITransactionStatus;

/**
 * Code run in a repository transaction by a {@link TransactionTemplate}.
 */
public interface ITransactionCallback
{
  /**
   * @return the result of the code, returned by the template
   * @throws RuntimeException to roll the transaction back
   */
  Object doInTransaction(ITransactionStatus pStatus);
}
