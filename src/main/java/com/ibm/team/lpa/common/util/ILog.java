/*
 * Declares a logging contract: varargs message methods for six levels, an enabled check for each
 * level, and getLog returning a commons-logging Log.
 */
package com.ibm.team.lpa.common.util;

import org.apache.commons.logging.Log;

/**
 * Provides the usual levels of logging.
 */
public interface ILog {
	/**
	 * Each message method accepts any number of objects.
	 */
	public void warn(Object... messages);
	public void error(Object...messages);
	public void fatal(Object...messages);
	public void info(Object...messages);
	public void debug(Object...messages);
	public void trace(Object...messages);
	public boolean isInfoEnabled();
	public boolean isErrorEnabled();
	public boolean isFatalEnabled();
	public boolean isWarnEnabled();
	public boolean isDebugEnabled();
	public boolean isTraceEnabled();
	public Log getLog();
}
