package com.ibm.team.build.extensions.common.debug;

import java.util.stream.Stream;

import org.apache.commons.logging.Log;

/**
 * Basic implementation of {@linkplain IDebugLogger}. If a {@link Log} is given, all messages are logged at the
 * "INFO" level through it and the enabled levels are those of the {@link Log}. Without a {@link Log}, the enabled
 * levels are taken from a {@link Debugger} and nothing is logged.
 * 
 *  @see com.ibm.team.build.extensions.common.debug.LogWrapper
 */

public class DebuggerLoggerBasic implements IDebugLogger
{
  private final Log log;
  private final IDebugLog logger;

  /**
   * State that indicates whether debug is enabled.
   */
  private boolean debugOn;

  private final boolean fatal;
  private final boolean error;
  private final boolean warn;
  private final boolean info;
  private final boolean flow;
  private final boolean debug;
  private final boolean trace;
  private final boolean items;

  
  /**
   * One-time initialization of the object that implements the {@linkplain IDebugLogger} interface.
   * @param logger The {@linkplain Log wrapper instance} to be utilized.
   */
  public DebuggerLoggerBasic(Log logger)
  {
    // A new Debugger is created even when a log is given, though it is then never read.
    this(logger, new Debugger());
  }

  /**
   * One-time initialization of the object that implements the {@linkplain IDebugLogger} interface.
   * @param log The {@linkplain Log wrapper instance} to be utilized.
   * @param dbg A {@linkplain IDebugger Debugger} providing the levels when no log is given.
   */
  public DebuggerLoggerBasic(Log log, IDebugger dbg)
  {
    // dbg is read only when log is null, and must then be non-null.
    this.log = log;
    if (log != null)
    {
      // Wrap the log to implement IDebugLog
      logger = new LogWrapper(log);
      
      // Take the levels from the logger
      fatal = logger.isFatalEnabled();
      // These copies are read only when there is no logger; with a logger, the is*Enabled methods
      // query it on each call instead.
      error = logger.isErrorEnabled();
      warn = logger.isWarnEnabled();
      info = logger.isInfoEnabled();
      flow = logger.isFlowEnabled();
      debug = logger.isDebugEnabled();
      trace = logger.isTraceEnabled();
      items = logger.isItemsEnabled();

      // Determine if logging is enabled at this time
      if (Stream.of(logger.isFatalEnabled(), logger.isErrorEnabled(), logger.isWarnEnabled(), 
                    logger.isInfoEnabled(), logger.isFlowEnabled(), logger.isDebugEnabled(), 
                    logger.isTraceEnabled(), logger.isItemsEnabled()).anyMatch(x -> x == true))
      { 
        // debugOn is never set to false explicitly; it keeps the field default when no level is
        // enabled, and is not updated later.
        debugOn = true;
      }
    }
    else
    {
      logger = null;
      // Snapshot of the debugger at construction; later changes to dbg are not seen.
      fatal = dbg.isFatal();
      error = dbg.isError();
      warn = dbg.isWarn();
      info = dbg.isInfo();
      flow = dbg.isFlow();
      debug = dbg.isDebug();
      trace = dbg.isTrace();
      items = dbg.isItems();
      debugOn = dbg.isDebugOn();
    }
  }

  
  //===========================================================================
  // Logging methods

  /**
   * {@inheritDoc}
   */
  @Override
  public Log getLog()
  {
    return log;
  }

  
  //===========================================================================
  // Logging methods - To log and evaluate

  /**
   * {@inheritDoc}<br><br>
   * Note that this is always the "INFO" log level. Use the other log methods if a different level is required. <br>
   */
  @Override
  public void log(String s)
  {
    if (logger != null)
    {
      logger.info(s);
    }
  }
  
  /**
   * {@inheritDoc}
   * 
   * The level is ignored.
   */
  @Override
  public void log(String s, int level)
  {
    // The level is dropped, so a message sent at the DEBUG level still goes out at INFO through
    // the logger.
    log(s);
  }

  /**
   * {@inheritDoc}<br><br>
   * Note that this is always the "INFO" log level. Use the other log methods if a different level is required. <br>
   */
  @Override
  public void log(Throwable t)
  {
    if (logger != null)
    {
      logger.info(t);
    }
  }
  
  /**
   * {@inheritDoc}
   * 
   * The level is ignored.
   */
  @Override
  public void log(Throwable t, int level)
  {
    log(t);
  }

  /**
   * {@inheritDoc}<br><br>
   * Note that this is always the "INFO" log level. Use the other log methods if a different level is required. <br>
   */
  @Override
  public void log(String s, Throwable t)
  {
    if (logger != null)
    {
      logger.info(s, t);
    }
  }
  
  /**
   * {@inheritDoc}
   * 
   * The level is ignored.
   */
  @Override
  public void log(String s, Throwable t, int level)
  {
    log(s, t);
  }

  
  //===========================================================================
  // Logging levels - Only evaluate but do not log

  /**
   * Determines if debug is in an enabled state.
   * 
   * @return Boolean which indicates if debug is enabled (<code>true</code>) or not (<code>false</code>).
   */
  @Override
  public boolean isDebugOn()
  {
    return debugOn;
  }
  
  /**
   * {@inheritDoc}<br>
   */
  @Override
  public boolean isFatalEnabled()
  {
    // With no log, the result is the snapshot taken from the debugger, not its current state.
    return (logger == null ? fatal : logger.isFatalEnabled());
  }

  /**
   * {@inheritDoc}<br>
   */
  @Override
  public boolean isErrorEnabled()
  {
    return (logger == null ? error : logger.isErrorEnabled());
  }

  /**
   * {@inheritDoc}<br>
   */
  @Override
  public boolean isWarnEnabled()
  {
    return (logger == null ? warn : logger.isWarnEnabled());
  }

  /**
   * {@inheritDoc}<br>
   */
  @Override
  public boolean isInfoEnabled()
  {
    return (logger == null ? info : logger.isInfoEnabled());
  }

  /**
   * {@inheritDoc}<br>
   */
  @Override
  public boolean isFlowEnabled()
  {
    return (logger == null ? flow : logger.isFlowEnabled());
  }

  /**
   * {@inheritDoc}<br>
   */
  @Override
  public boolean isDebugEnabled()
  {
    return (logger == null ? debug : logger.isDebugEnabled());
  }

  /**
   * {@inheritDoc}<br>
   */
  @Override
  public boolean isTraceEnabled()
  {
    return (logger == null ? trace : logger.isTraceEnabled());
  }

  /**
   * {@inheritDoc}<br>
   */
  @Override
  public boolean isItemsEnabled()
  {
    return (logger == null ? items : logger.isItemsEnabled());
  }

}
