package com.ibm.team.build.extensions.common.debug;

import org.apache.commons.logging.Log;
import org.apache.logging.log4j.Logger;

/**
 * Interface that must be implemented to be used as the logging instance for a Debugger. This interface enables
 * a logging framework "wrapper" instance to be utilized and expanded on by a Debugger log instance.<br><br>
 *  
 */
public interface IDebugLog
{
  /**
   * Returns a {@link Log Apache Commons Logging} instance.
   * 
   * @return Associated {@link Log} instance for Apache Commons Logging.
   */
  public Log getLog();

  /**
   * Sets the {@link Log commons logging wrapper}.
   * 
   * @param log {@link Log commons logging wrapper} .
   */
  public void setLog(Log log);

  /**
   * Returns the {@linkplain Logger} instance that is available for use.
   * 
   * @return {@linkplain Logger} instance reference associated the {@linkplain Debugger Debugging} instance for this class.
   */
  public Logger getLogger();

  /**
   * Sets the {@linkplain Logger} instance associated with the {@linkplain Debugger Debugging} instance for this 
   * class.
   * 
   * @param logger {@linkplain Logger} instance to be utilized.
   */
  public void setLogger(Logger logger);

  /**
   * Returns the state for logging a message of {@code "Level.FATAL"}.
   * 
   * @return Boolean indicating whether logging this level is permitted (<code>true</code>) or not (<code>false</code>).
   */
  public boolean isFatalEnabled();

  /**
   * Returns the state for logging a message of {@code "Level.ERROR"}.
   * 
   * @return Boolean indicating whether logging this level is permitted (<code>true</code>) or not (<code>false</code>).
   */
  public boolean isErrorEnabled();

  /**
   * Returns the state for logging a message of {@code "Level.WARN"}.
   * 
   * @return Boolean indicating whether logging this level is permitted (<code>true</code>) or not (<code>false</code>).
   */
  public boolean isWarnEnabled();

  /**
   * Returns the state for logging a message of {@code "Level.INFO"}.
   * 
   * @return Boolean indicating whether logging this level is permitted (<code>true</code>) or not (<code>false</code>).
   */
  public boolean isInfoEnabled();

  /**
   * Returns the state for logging a message of {@code "Level.FLOW"}.
   *
   * @return Boolean indicating whether logging this level is permitted (<code>true</code>) or not (<code>false</code>).
   */
  public boolean isFlowEnabled();

  /**
   * Returns the state for logging a message of a {@code "Level.DEBUG"}.
   * 
   * @return Boolean indicating whether logging this level is permitted (<code>true</code>) or not (<code>false</code>).
   */
  public boolean isDebugEnabled();

  /**
   * Returns the state for logging a message of a {@code "Level.TRACE"}.
   * 
   * @return Boolean indicating whether logging this level is permitted (<code>true</code>) or not (<code>false</code>).
   */
  public boolean isTraceEnabled();

  /**
   * Returns the state for logging a message of a {@code "Level.ITEMS"}.
   * 
   * @return Boolean indicating whether logging this level is permitted (<code>true</code>) or not (<code>false</code>).
   */
  public boolean isItemsEnabled();

  /**
   * Logs the message using {@code "Level.FATAL"}.
   * 
   * @param msg Message to be logged.
   */
  public void fatal(Object msg);

  /**
   * Logs the message and throwable using {@code "Level.FATAL"}.
   * 
   * @param msg Message to be logged.
   * @param t Throwable with an exception or error details.
   */
  public void fatal(Object msg, Throwable t);

  /**
   * Logs the message using {@code "Level.ERROR"}.
   * 
   * @param msg Message to be logged.
   */
  public void error(Object msg);

  /**
   * Logs the message and throwable using {@code "Level.ERROR"}.
   * 
   * @param msg Message to be logged.
   * @param t Throwable with an exception or error details.
   */
  public void error(Object msg, Throwable t);

  /**
   * Logs the message using {@code "Level.WARN"}.
   * 
   * @param msg Message to be logged.
   */
  public void warn(Object msg);

  /**
   * Logs the message and throwable using {@code "Level.WARN"}.
   * 
   * @param msg Message to be logged.
   * @param t Throwable with an exception or error details.
   */
  public void warn(Object msg, Throwable t);

  /**
   * Logs the message using {@code "Level.INFO"}.
   * 
   * @param msg Message to be logged.
   */
  public void info(Object msg);

  /**
   * Logs the message and throwable using {@code "Level.INFO"}.
   * 
   * @param msg Message to be logged.
   * @param t Throwable with an exception or error details.
   */
  public void info(Object msg, Throwable t);

  /**
   * Logs the message using {@code "Level.FLOW"}.
   * 
   * @param msg Message to be logged.
   */
  public void flow(Object msg);

  /**
   * Logs the message and throwable using {@code "Level.FLOW"}.
   * 
   * @param msg Message to be logged.
   * @param t Throwable with an exception or error details.
   */
  public void flow(Object msg, Throwable t);

  /**
   * Logs the message using {@code "Level.DEBUG"}.
   * 
   * @param msg Message to be logged.
   */
  public void debug(Object msg);

  /**
   * Logs the message and throwable using {@code "Level.DEBUG"}.
   * 
   * @param msg Message to be logged.
   * @param t Throwable with an exception or error details.
   */
  public void debug(Object msg, Throwable t);

  /**
   * Logs the message using {@code "Level.TRACE"}.
   * 
   * @param msg Message to be logged.
   */
  public void trace(Object msg);

  /**
   * Logs the message and throwable using {@code "Level.TRACE"}.
   * 
   * @param msg Message to be logged.
   * @param t Throwable with an exception or error details.
   */
  public void trace(Object msg, Throwable t);

  /**
   * Logs the message using {@code "Level.ITEMS"}.
   * 
   * @param msg Message to be logged.
   */
  public void items(Object msg);

  /**
   * Logs the message and throwable using {@code "Level.ITEMS"}.
   * 
   * @param msg Message to be logged.
   * @param t Throwable with an exception or error details.
   */
  public void items(Object msg, Throwable t);

}
