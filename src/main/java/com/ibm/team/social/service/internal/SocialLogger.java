/*
 * Provides one shared logger that serves both the commons-logging Log interface and the social
 * ILogger interface. Every logging call goes through dispatch. When stdout is forced or no
 * jazzLogger is set, dispatch prints to a PrintStream, which is System.out unless replaced;
 * otherwise it forwards to jazzLogger according to level. While raiseLoggingLevelToError is set,
 * every message goes out as an error.
 */
package com.ibm.team.social.service.internal;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.JavaLogger;
import com.ibm.team.social.common.contentlibrary.utils.log.ILogger;
import com.ibm.team.social.common.contentlibrary.utils.log.LogEnum;
import com.ibm.team.social.common.contentlibrary.utils.log.Logger;

import java.io.PrintStream;
import java.util.logging.Level;

import org.apache.commons.logging.Log;

public class SocialLogger implements Log, ILogger
{
	/**
	 * Created eagerly when the class loads, so the constructor's Logger.Init registration happens
	 * once.
	 */
	private static SocialLogger theLogger = new SocialLogger();
	
	private Log jazzLogger = null;
	private PrintStream stdout = null;
	private boolean forceLoggingToStdout = false;

	// when set, every message is logged at error level
	private boolean raiseLoggingLevelToError = false; 
	
	public static SocialLogger instance()
	{
		return theLogger;
	}

	private SocialLogger() {
		Logger.Init(this);
		// Only the exact property value "true" forces stream output; if the property is absent or
		// has any other value, forcing stays off.
		setForceLoggingToStdout("true".equals(System.getProperty("force.logging.to.stdout")));
		setStdout(System.out);
	}

	public void setJazzLogger(Log jazzLogger) {
		this.jazzLogger = jazzLogger;
	}
	
	public Log getJazzLogger() {
		return jazzLogger;
	}
	
	public void setStdout(PrintStream ps) {
		stdout  = ps;
	}
	
	public void setForceLoggingToStdout(boolean setting) {
		forceLoggingToStdout = setting;
	}

	public boolean getRaiseLoggingLevelToError() {
		return raiseLoggingLevelToError;
	}
		
	/**
	 * Each call flips the flag, so two calls restore the previous setting.
	 */
	public void toggleRaiseLoggingLevelToError() {
		raiseLoggingLevelToError = !raiseLoggingLevelToError;
	}	
		
	/**
	 * Writes to the stream with no level filtering, since the level is not used here. The message
	 * must be a String or null because of the cast, and an empty message prints only the stack
	 * trace, if there is one.
	 */
	private void log(Level level, Object message, Throwable t)
	{
		if (!JTextUtil.IsNullOrEmpty((String)message))
			stdout.println(message);
		if (null != t) {
			t.printStackTrace(stdout);
		}
	}
	private void dispatch(Level level, Object message, Throwable t)
	{
		if (forceLoggingToStdout || jazzLogger == null)
		{
			if (raiseLoggingLevelToError)
				log(Level.SEVERE, message, t);
			else
				log(level, message, t);
		} else {
			if (raiseLoggingLevelToError)
				jazzLogger.error(message, t);
			else if (level == Level.INFO) {
				jazzLogger.info(message, t);
			} else if (level == Level.WARNING) {
				jazzLogger.warn(message, t);
			} else if (level == Level.SEVERE) {
				jazzLogger.error(message, t);
			} else if (level == Level.FINE) {
				jazzLogger.debug(message, t);
			}
		}		
	}
	
	@Override
	public void debug(Object message) {
		this.debug(message, null);
	}

	@Override
	public void debug(Object message, Throwable t) {
		dispatch(Level.FINE, message, t);
	}

	@Override
	public void error(Object message) {
		this.error(message, null);
	}

	@Override
	public void error(Object message, Throwable t) {
		dispatch(Level.SEVERE, message, t);
	}

	@Override
	public void fatal(Object message) {
		this.fatal(message, null);
	}

	@Override
	public void fatal(Object message, Throwable t) {
		// Fatal has no route of its own and is logged as an error at SEVERE.
		this.error(message, t);
	}

	@Override
	public void info(Object message) {
		this.info(message, null);
	}

	@Override
	public void info(Object message, Throwable t) {
		dispatch(Level.INFO, message, t);
	}

	@Override
	public void trace(Object message) {
		this.trace(message, null);
	}

	@Override
	public void trace(Object message, Throwable t) {
		// Trace is logged as debug, that is at FINE.
		this.debug(message, t);
	}

	@Override
	public void warn(Object message) {
		this.warn(message, null);
	}

	@Override
	public void warn(Object message, Throwable t) {
		dispatch(Level.WARNING, message, t);
	}			
	
	/**
	 * Reports enabled whenever messages go to the stream, because that path prints every level.
	 */
	public boolean isDebugEnabled() {
		if (forceLoggingToStdout || jazzLogger == null)
			return true;
		return jazzLogger.isDebugEnabled();
	}

	public boolean isErrorEnabled() {
		if (forceLoggingToStdout || jazzLogger == null)
			return true;
		return jazzLogger.isErrorEnabled();
	}

	public boolean isFatalEnabled() {
		if (forceLoggingToStdout || jazzLogger == null)
			return true;
		return jazzLogger.isFatalEnabled();
	}
	
	public boolean isInfoEnabled() {
		if (forceLoggingToStdout || jazzLogger == null)
			return true;
		return jazzLogger.isInfoEnabled();
	} 

	public boolean isTraceEnabled() {
		if (forceLoggingToStdout || jazzLogger == null)
			return true;
		return jazzLogger.isTraceEnabled();	
	}
		
	public boolean isWarnEnabled() {
		if (forceLoggingToStdout || jazzLogger == null)
			return true;
		return jazzLogger.isWarnEnabled();
	}

	@Override
	public void Info(LogEnum level, String message) {
		this.Info(level, message, null);
	}
	@Override
	public void Info(LogEnum le, String message, Throwable t) {
		// When the LogEnum converts to no Level, the message is dropped.
		Level level = JavaLogger.convert(le);
		if(level != null) {
			dispatch(level, message, t);
		}
	}	
	
}
