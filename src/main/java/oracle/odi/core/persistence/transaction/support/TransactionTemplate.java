package oracle.odi.core.persistence.transaction.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * Runs callbacks in repository transactions of a transaction manager, with a definition: a
 * transaction is begun or joined as the propagation says, committed when the callback returns,
 * and rolled back when it throws or marks the status rollback-only. Over Spring's
 * {@link org.springframework.transaction.support.TransactionTemplate}.
 */
public class TransactionTemplate
{
  private final org.springframework.transaction.support.TransactionTemplate mTemplate;

  public TransactionTemplate(PlatformTransactionManager pTransactionManager, ITransactionDefinition pDefinition)
  {
    mTemplate = new org.springframework.transaction.support.TransactionTemplate(pTransactionManager, pDefinition);
  }

  /**
   * @return the callback's result
   */
  public Object execute(final ITransactionCallback pCallback)
  {
    return mTemplate.execute(new TransactionCallback<Object>()
    {
      public Object doInTransaction(final TransactionStatus pStatus)
      {
        // the status seen by the callback is Spring's, under the facade's interface
        ITransactionStatus status = (ITransactionStatus) Proxy.newProxyInstance(ITransactionStatus.class.getClassLoader(),
            new Class<?>[] { ITransactionStatus.class }, (pProxy, pMethod, pArgs) -> {
              try
              {
                // Each method is invoked on Spring's status, so ITransactionStatus may declare
                // only methods that TransactionStatus has.
                return pMethod.invoke(pStatus, pArgs);
              }
              catch (InvocationTargetException e)
              {
                // Rethrows the cause, so the callback sees the status's own exception instead of
                // the reflection wrapper.
                throw e.getCause();
              }
            });
        // A RuntimeException from the callback reaches Spring's template, which rolls back and
        // rethrows it to the caller of execute.
        return pCallback.doInTransaction(status);
      }
    });
  }
}
