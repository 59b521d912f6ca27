package com.ibm.team.build.extensions.common.debug;

import java.util.stream.Stream;

import org.apache.commons.logging.Log;

/**
 * Implementation of {@linkplain IDebugLogger} that routes log messages through an Apache Commons Logging
 * {@linkplain Log}.<br><br>
 */

public class DebuggerLogger implements IDebugLogger
{
  private final Log log;
  private final IDebugLog logger;

  /**
   * State that indicates whether debug is enabled. Taken from the debug class if one is given, else true when
   * any level of the logger is enabled.
   */
  private boolean debugOn;

  
  /**
   * One-time initialization of the object that implements the {@linkplain IDebugLogger} interface.
   * @param log The {@linkplain Log wrapper instance} to be utilized.
   */
  public DebuggerLogger(Log log)
  {
    this(log, null, null);
  }

  /**
   * One-time initialization of the object that implements the {@linkplain IDebugLogger} interface.
   * @param log The {@linkplain Log wrapper instance} to be utilized.
   * @param debugClass The metadata to indicate the actual logging requirements that is to be utilized for this instance.
   */
  public DebuggerLogger(Log log, IDebugClass debugClass)
  {
    this(log, debugClass, null);
  }

  /**
   * One-time initialization of the object that implements the {@linkplain IDebugLogger} interface.
   * @param log The {@linkplain Log wrapper instance} to be utilized.
   * @param debugClass The metadata to indicate the actual logging requirements that is to be utilized for this instance.
   * @param debugLog The {@linkplain IDebugLog} instance to log through; if null, the log is wrapped.
   */
  public DebuggerLogger(Log log, IDebugClass debugClass, IDebugLog debugLog)
  {
    // With a null log every method becomes a no-op, debugOn stays false and any given debugLog is
    // ignored.
    this.log = log;
    if (log != null)
    {
      // Use the given debug log if there is one
      if (debugLog != null)
      {
        // The given debugLog is used as is; debugClass then only decides debugOn.
        logger = debugLog;
      }
      // Otherwise wrap the log
      else
      {
        logger = new LogWrapper(log, debugClass);
      }
      
      // Determine if logging is enabled at this time
      if (debugClass != null)
      {
        // The debug class decides alone; the logger's levels are not consulted on this path.
        debugOn = debugClass.isDebugOn();
      }
      else if (Stream.of(logger.isFatalEnabled(), logger.isErrorEnabled(), logger.isWarnEnabled(), 
                  logger.isInfoEnabled(), logger.isFlowEnabled(), logger.isDebugEnabled(), 
                  logger.isTraceEnabled(), logger.isItemsEnabled()).anyMatch(x -> x == true))
      { 
        // Snapshot taken at construction; later changes in the logging configuration do not update
        // debugOn, while the is*Enabled methods query the logger on each call.
        debugOn = true;
      }
      else
      {
        debugOn = false;
      }
    }
    else
    {
      logger = null;
    }
  }

  
  //===========================================================================
  // Logging methods

  /**
   * {@inheritDoc}
   */
  @Override
  public final Log getLog()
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
  public final void log(String s)
  {
    if (logger != null)
    {
      logger.info(s);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public final void log(String s, int level)
  {
    if (logger != null)
    {
      // Only these exact values map to a level; any other value is dropped without logging or
      // error, e.g. 350 logs nothing.
      switch (level)
      {
        case 100:
          logger.fatal(s);
          break;

        case 200:
          logger.error(s);
          break;

        case 300:
          logger.warn(s);
          break;

        case 400:
          logger.info(s);
          break;
        
        case 450:
          logger.flow(s);
          break;

        case 500:
          logger.debug(s);
          break;

        case 600:
          logger.trace(s);
          break;

        case 650:
          logger.items(s);
          break;
      }
    }
  }

  /**
   * {@inheritDoc}<br><br>
   * Note that this is always the "INFO" log level. Use the other log methods if a different level is required. <br>
   */
  @Override
  public final void log(Throwable t)
  {
    if (logger != null)
    {
      logger.info(t);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public final void log(Throwable t, int level)
  {
    if (logger != null)
    {
      // Same level values as log(String, int); unknown values are dropped.
      switch (level)
      {
        case 100:
          logger.fatal(t);
          break;

        case 200:
          logger.error(t);
          break;

        case 300:
          logger.warn(t);
          break;

        case 400:
          logger.info(t);
          break;
        
        case 450:
          logger.flow(t);
          break;

        case 500:
          logger.debug(t);
          break;

        case 600:
          logger.trace(t);
          break;

        case 650:
          logger.items(t);
          break;
      }
    }
  }

  /**
   * {@inheritDoc}<br><br>
   * Note that this is always the "INFO" log level. Use the other log methods if a different level is required. <br>
   */
  @Override
  public final void log(String s, Throwable t)
  {
    if (logger != null)
    {
      logger.info(s, t);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public final void log(String s, Throwable t, int level)
  {
    if (logger != null)
    {
      switch (level)
      {
        case 100:
          logger.fatal(s, t);
          break;

        case 200:
          logger.error(s, t);
          break;

        case 300:
          logger.warn(s, t);
          break;

        case 400:
          logger.info(s, t);
          break;
        
        case 450:
          logger.flow(s, t);
          break;

        case 500:
          logger.debug(s, t);
          break;

        case 600:
          logger.trace(s, t);
          break;

        case 650:
          logger.items(s, t);
          break;
      }
    }
  }

  
  //===========================================================================
  // Logging levels - Only evaluate but do not log

  /**
   * Determines if debug is in an enabled state.
   * 
   * @return Boolean which indicates if debug is enabled (<code>true</code>) or not (<code>false</code>).
   */
  @Override
  public final boolean isDebugOn()
  {
    return debugOn;
  }
  
  /**
   * {@inheritDoc}<br>
   */
  @Override
  public final boolean isFatalEnabled()
  {
    // Without a logger every level reports as disabled.
    return (logger == null ? false : logger.isFatalEnabled());
  }

  /**
   * {@inheritDoc}<br>
   */
  @Override
  public final boolean isErrorEnabled()
  {
    return (logger == null ? false : logger.isErrorEnabled());
  }

  /**
   * {@inheritDoc}<br>
   */
  @Override
  public final boolean isWarnEnabled()
  {
    return (logger == null ? false : logger.isWarnEnabled());
  }

  /**
   * {@inheritDoc}<br>
   */
  @Override
  public final boolean isInfoEnabled()
  {
    return (logger == null ? false : logger.isInfoEnabled());
  }

  /**
   * {@inheritDoc}<br>
   */
  @Override
  public final boolean isFlowEnabled()
  {
    return (logger == null ? false : logger.isFlowEnabled());
  }

  /**
   * {@inheritDoc}<br>
   */
  @Override
  public final boolean isDebugEnabled()
  {
    return (logger == null ? false : logger.isDebugEnabled());
  }

  /**
   * {@inheritDoc}<br>
   */
  @Override
  public final boolean isTraceEnabled()
  {
    return (logger == null ? false : logger.isTraceEnabled());
  }

  /**
   * {@inheritDoc}<br>
   */
  @Override
  public final boolean isItemsEnabled()
  {
    return (logger == null ? false : logger.isItemsEnabled());
  }

}
