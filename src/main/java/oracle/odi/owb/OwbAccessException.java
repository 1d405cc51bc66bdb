package oracle.odi.owb;

import oracle.odi.owb.resources.Messages;

/**
 * Raised when the runtime repository or one of its objects cannot be read.
 * The message is the text of a {@link Messages} key formatted with its arguments.
 */
public class OwbAccessException extends RuntimeException
{
   private static final long serialVersionUID = 1L;

   /**
    * @param pCause the failure met while reading the repository
    * @param pMessageKey a {@link Messages} key
    * @param pArgs the arguments of the message
    */
   public OwbAccessException(Throwable pCause, String pMessageKey, Object... pArgs)
   {
      // The message is built once, here. An unknown key gives the key itself as the text.
      super(Messages.getMessage(pMessageKey, pArgs), pCause);
   }
}
