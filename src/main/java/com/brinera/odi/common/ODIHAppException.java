package com.brinera.odi.common;

/**
 * Exception thrown by HAapp related classes
 */
public class ODIHAppException extends Exception {

  /**
   * Checked exception, so callers must handle or declare it.
   */
  public ODIHAppException(String message) {
    super(message);
  }

  public ODIHAppException(String message, Throwable e) {
      super(message, e);
  }

}
