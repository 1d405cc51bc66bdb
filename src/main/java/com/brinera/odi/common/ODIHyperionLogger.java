/*
 * Wraps a log4j logger that writes every level to the file named at construction, appending to it.
 * Each public log call routes through one private dispatcher keyed by an int level. The
 * constructor must succeed before use, and close detaches and closes the file appender.
 */
package com.brinera.odi.common;

import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * This class will Use Log4J Open Source logging framework and will log to a
 * text file that is given to the constructor. An exception will be thrown
 * if the logger cannot be initialized.
 */
public class ODIHyperionLogger {
  /** Logger level defines */
  private static final int FATAL = 0;

  private static final int ERROR = 1;

  private static final int WARNING = 2;

  private static final int INFO = 3;

  private static final int DEBUG = 4;

  /**
   * Each line holds the date, the level padded to five characters, the thread name in brackets,
   * the message and a line break.
   */
  private static final String LOGPATTERN = "%d %-5p [%t]: %m%n";

  private final Logger logger;

  private FileAppender fa;

  public ODIHyperionLogger(String loggerName, String fileName)
      throws ODIHAppException {
    // log4j returns one shared logger per name, so two instances built with the same name both add
    // appenders to it and each message reaches both files.
    logger = Logger.getLogger(loggerName);
    logger.setLevel(Level.ALL);
    try {
      fa = new FileAppender(new PatternLayout(LOGPATTERN), fileName, true);
      fa.activateOptions();
      logger.addAppender(fa);

    } catch (IOException e) {
      throw new ODIHAppException(
          "Error in load while initializing logger. Message: " + e.getMessage(), e);
    }
  }

  public void log(String logMessage, Throwable t) {
    // Writes the stack frames as one error line. The throwable's own message is not written, and t
    // must not be null.
    logError(logMessage + " " + Arrays.toString(t.getStackTrace()));
  }

  public void logInfo(String message) {
    log(INFO, message, null);
  }

  public void logError(String message) {
    log(ERROR, message, null);
  }

  public void logError(String message, Throwable t) {
    log(ERROR, message, t);
  }

  public void logWarning(String message) {
    log(WARNING, message, null);
  }

  public void logDebug(String message) {
    log(DEBUG, message, null);
  }

  public void logFatal(String message) {
    log(FATAL, message, null);
  }

  public void logFatal(String message, Throwable t) {
    log(FATAL, message, t);
  }

  public void close() {
    if (logger != null && fa != null) {
      logger.removeAppender(fa);
    }

    if (fa != null) {
      fa.close();
    }
  }

  /**
   * An int outside the five levels matches no case and logs nothing.
   */
  private void log(int msgType, String message, Throwable throwable) {
    if (logger == null) {
      return;
    }
    switch (msgType) {
    case FATAL:
      if (throwable != null) {
        logger.fatal(message, throwable);
      } else {
        logger.fatal(message);
      }
      break;
    case ERROR:
      if (throwable != null) {
        logger.error(message, throwable);
      } else {
        logger.error(message);
      }
      break;
    case WARNING:
      logger.warn(message);
      break;
    case INFO:
      logger.info(message);
      break;
    case DEBUG:
      logger.debug(message);
      break;
    }
  }
}
