package oracle.odi.core.persistence.transaction;

import org.springframework.transaction.TransactionDefinition;

/**
 * Properties of a repository transaction: propagation, isolation, timeout, read-only. The
 * propagation and isolation numbers are those of Spring's {@link TransactionDefinition}, e.g. 2
 * (MANDATORY: join the current transaction, which must exist) and 3 (REQUIRES_NEW: run in a new
 * transaction of its own, the current one suspended).
 */
public interface ITransactionDefinition extends TransactionDefinition
{
}
