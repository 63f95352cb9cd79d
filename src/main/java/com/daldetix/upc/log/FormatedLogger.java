package com.daldetix.upc.log;

import com.daldetix.portal.log.Logger;

/**
 * Provides method to log with the system stack trace format.
 */
public final class FormatedLogger {

  /** Define the level of trace logging */
  public enum TraceLevel {
    /** No trace */
    NONE,
    /** Traces only Exceptions */
    EXCEPTION,
    /** All logs have traces */
    MESSAGE }

  /**
   * Exceptions get a full trace by default until init changes the level.
   */
  private static TraceLevel traceLevel = TraceLevel.EXCEPTION;

  private FormatedLogger () {
    // final class without instances
  }

  /**
   * Changes the trace kind to be logged.
   * @param traceKind the kind of trace to be used on logging
   */
  public static void init (TraceLevel traceKind) {
    traceLevel = traceKind;
  }

  /**
   * Logs a message, adding the caller's location when messages are traced.
   * @param logName name of log file
   * @param message message to log
   */
  public static void log (String logName, String message) {

    Logger.log (logName, "[StreamingPortal] Message : " + message);

    if (traceLevel != null && traceLevel.equals (TraceLevel.MESSAGE)) {

      Throwable t=new Exception();
      // Index 1 is the frame that called log, since index 0 is this method.
      StackTraceElement ste=t.getStackTrace()[1];

      Logger.log (logName,  "Logged : " + getFormatedStackTrace(ste));
    }
  }

  /**
   * Logs a message with the exception's location and, unless tracing is off, its stack trace.
   * @param logName name of log file
   * @param message message to log
   * @param e exception to log
   */
  public static void log (String logName, String message, Throwable e) {

    Throwable exception = e;

    // Takes the second frame of the exception rather than the throw site; an exception with fewer
    // than two frames throws ArrayIndexOutOfBoundsException.
    StackTraceElement ste=e.getStackTrace()[1];

    Logger.log (logName, "[StreamingPortalException] Message : " + message);

    Logger.log (logName, "Catched : " + getFormatedStackTrace(ste));

    if (traceLevel != null && ! traceLevel.equals (TraceLevel.NONE)) {

      Logger.log (logName, "Exception : " + exception.getMessage ());

      StackTraceElement[] stackTrace = exception.getStackTrace ();

      for (StackTraceElement stackTraceElement : stackTrace) {
        Logger.log (logName, ">>Stack : " + getFormatedStackTrace(stackTraceElement));
      }

      // Only the top exception's frames are logged; this causes no further pass over the cause
      // chain.
      exception = exception.getCause ();
    }
  }

  private static String getFormatedStackTrace(StackTraceElement stack) {

    return stack.getClassName () + "." + stack.getMethodName ()
    + "(line:" + stack.getLineNumber () + ")";
  }

}
