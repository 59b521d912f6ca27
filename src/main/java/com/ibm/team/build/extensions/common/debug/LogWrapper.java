package com.ibm.team.build.extensions.common.debug;

import org.apache.commons.logging.Log;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Wraps a commons logging {@linkplain Log} as an {@linkplain IDebugLog}. The standard levels go to
 * the log; the two levels that the log has not got (flow and items) go to the Log4j logger of the
 * same name, at the custom levels {@linkplain IDebugger#LevelFlow} and {@linkplain IDebugger#LevelItems}.
 */
public class LogWrapper implements IDebugLog
{
	private Log log;
	private Logger logger;

	public LogWrapper(final Log log)
	{
		this(log, null);
	}

	/**
	 * @param log - the log to write to
	 * @param debugClass - the debug class whose logger takes the flow and items messages; when it
	 *                     has none, the logger of the debug log name is used
	 */
	public LogWrapper(final Log log, final IDebugClass debugClass)
	{
		this.log = log;

		Logger clsLogger = (debugClass != null) ? debugClass.getLogger() : null;

		this.logger = (clsLogger != null) ? clsLogger : LogManager.getLogger(IDebugger.LOG4J_LOGICAL_LOG_NAME);
	}

	@Override
	public Log getLog()
	{
		return log;
	}

	@Override
	public void setLog(final Log log)
	{
		this.log = log;
	}

	@Override
	public Logger getLogger()
	{
		return logger;
	}

	@Override
	public void setLogger(final Logger logger)
	{
		this.logger = logger;
	}

	@Override
	public boolean isFatalEnabled()
	{
		return log.isFatalEnabled();
	}

	@Override
	public boolean isErrorEnabled()
	{
		return log.isErrorEnabled();
	}

	@Override
	public boolean isWarnEnabled()
	{
		return log.isWarnEnabled();
	}

	@Override
	public boolean isInfoEnabled()
	{
		return log.isInfoEnabled();
	}

	@Override
	public boolean isFlowEnabled()
	{
		return (logger != null) && logger.isEnabled(IDebugger.LevelFlow);
	}

	@Override
	public boolean isDebugEnabled()
	{
		return log.isDebugEnabled();
	}

	@Override
	public boolean isTraceEnabled()
	{
		return log.isTraceEnabled();
	}

	@Override
	public boolean isItemsEnabled()
	{
		return (logger != null) && logger.isEnabled(IDebugger.LevelItems);
	}

	@Override
	public void fatal(final Object msg)
	{
		log.fatal(msg);
	}

	@Override
	public void fatal(final Object msg, final Throwable t)
	{
		log.fatal(msg, t);
	}

	@Override
	public void error(final Object msg)
	{
		log.error(msg);
	}

	@Override
	public void error(final Object msg, final Throwable t)
	{
		log.error(msg, t);
	}

	@Override
	public void warn(final Object msg)
	{
		log.warn(msg);
	}

	@Override
	public void warn(final Object msg, final Throwable t)
	{
		log.warn(msg, t);
	}

	@Override
	public void info(final Object msg)
	{
		log.info(msg);
	}

	@Override
	public void info(final Object msg, final Throwable t)
	{
		log.info(msg, t);
	}

	@Override
	public void flow(final Object msg)
	{
		if (logger != null)
		{
			logger.log(IDebugger.LevelFlow, msg);
		}
	}

	@Override
	public void flow(final Object msg, final Throwable t)
	{
		if (logger != null)
		{
			logger.log(IDebugger.LevelFlow, msg, t);
		}
	}

	@Override
	public void debug(final Object msg)
	{
		log.debug(msg);
	}

	@Override
	public void debug(final Object msg, final Throwable t)
	{
		log.debug(msg, t);
	}

	@Override
	public void trace(final Object msg)
	{
		log.trace(msg);
	}

	@Override
	public void trace(final Object msg, final Throwable t)
	{
		log.trace(msg, t);
	}

	@Override
	public void items(final Object msg)
	{
		if (logger != null)
		{
			logger.log(IDebugger.LevelItems, msg);
		}
	}

	@Override
	public void items(final Object msg, final Throwable t)
	{
		if (logger != null)
		{
			logger.log(IDebugger.LevelItems, msg, t);
		}
	}
}
