package oracle.odi.core.persistence.transaction.support;

import oracle.odi.core.persistence.transaction.ITransactionDefinition;

/**
 * A transaction definition with the given propagation and the defaults of Spring's
 * {@link org.springframework.transaction.support.DefaultTransactionDefinition} otherwise.
 */
public class DefaultTransactionDefinition extends org.springframework.transaction.support.DefaultTransactionDefinition
    implements ITransactionDefinition
{
  private static final long serialVersionUID = 1L;

  /**
   * @param pPropagationBehavior a propagation of {@link org.springframework.transaction.TransactionDefinition}
   */
  public DefaultTransactionDefinition(int pPropagationBehavior)
  {
    // Only the propagation is set. Isolation, timeout and read-only keep Spring's defaults:
    // default isolation, no timeout, read-write.
    super(pPropagationBehavior);
  }
}
