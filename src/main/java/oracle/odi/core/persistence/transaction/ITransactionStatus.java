package oracle.odi.core.persistence.transaction;

import org.springframework.transaction.TransactionStatus;

/**
 * The state of a running repository transaction, handed to the transaction callbacks: e.g. mark
 * it rollback-only.
 */
public interface ITransactionStatus extends TransactionStatus
{
}
