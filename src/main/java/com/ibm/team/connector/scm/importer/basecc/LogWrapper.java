/*
 * Wraps a commons-logging Log and gives one method per level, each of which checks that its level
 * is enabled before calling bind, so that message formatting is skipped when that level is off.
 */
package com.ibm.team.connector.scm.importer.basecc;

import static com.ibm.team.repository.common.util.NLS.bind;

import com.ibm.team.repository.common.LogFactory;

import org.apache.commons.logging.Log;

/**
 * Wraps a log, binding the message parameters only when the level is enabled.
 */
public class LogWrapper
{
  private final Log log;
  
  /**
   * The log is keyed by the canonical name, so a nested class logs under Outer.Inner rather than
   * Outer$Inner.
   */
  public LogWrapper(Class<?> clazz)
  { log = LogFactory.getLog(clazz.getCanonicalName()); }
  
  /**
   * At least one binding is required. For example, trace("{0} of {1}", 3, 7) is formatted to "3 of
   * 7" only when trace is enabled.
   */
  public void trace(String message, Object firstBinding, Object... otherBindings) 
  { if( log.isTraceEnabled()) log.trace(bind(message, firstBinding, otherBindings)); }
  public void debug(String message, Object firstBinding, Object... otherBindings) 
  { if( log.isDebugEnabled()) log.debug(bind(message, firstBinding, otherBindings)); }
  public void info (String message, Object firstBinding, Object... otherBindings) 
  { if( log. isInfoEnabled()) log. info(bind(message, firstBinding, otherBindings)); }
  public void warn (String message, Object firstBinding, Object... otherBindings) 
  { if( log. isWarnEnabled()) log. warn(bind(message, firstBinding, otherBindings)); }
  public void error(String message, Object firstBinding, Object... otherBindings) 
  { if( log.isErrorEnabled()) log.error(bind(message, firstBinding, otherBindings)); }
  public void fatal(String message, Object firstBinding, Object... otherBindings) 
  { if( log.isFatalEnabled()) log.fatal(bind(message, firstBinding, otherBindings)); }
}
