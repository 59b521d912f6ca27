/*
 * Writes log messages to the console through a commons-logging SimpleLog. SimpleLog takes its
 * display options from system properties, so each constructor sets them before it builds the
 * instance. These properties are JVM-wide and shared with every other SimpleLog in the process.
 * All ILogger calls forward to that instance, with enter and exit written at debug level.
 */
package com.ibm.rational.rrdi.common.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

public class ConsoleLogger implements ILogger {
	/**
	 * Property keys SimpleLog reads for the timestamp, the full or short logger name, and the
	 * timestamp pattern.
	 */
	private  static final String PROP_SHOW_DATETIME = "org.apache.commons.logging.simplelog.showdatetime";//$NON-NLS-1$
	private static final String PROP_SHOW_LOGNAME = "org.apache.commons.logging.simplelog.showlogname";//$NON-NLS-1$
	private  static final String PROP_SHOW_SHORTLOGNAME = "org.apache.commons.logging.simplelog.showShortLogname";//$NON-NLS-1$
	private static final String PROP_DATETIMEFORMAT     = "org.apache.commons.logging.simplelog.dateTimeFormat";//$NON-NLS-1$
		
	protected Log logger = null;
	/**
	 * Turns on timestamps only; the other display properties keep whatever values are already set,
	 * and the level is left to SimpleLog's own setting.
	 */
	public ConsoleLogger(String loggerName) {
		super();
		System.setProperty(PROP_SHOW_DATETIME,"true"); //$NON-NLS-1$
		logger = new SimpleLog(loggerName);
	}
	public ConsoleLogger(String loggerName, int logLevel, boolean showLogName, boolean showShortLogname, boolean showDateTime, String dateTimeFormat){
		
                    // Each flag is written as true or false, replacing any value an earlier logger
                    // set.
                    if(showLogName){
                        System.setProperty(PROP_SHOW_LOGNAME,"true"); //$NON-NLS-1$
                    }else{
                        System.setProperty(PROP_SHOW_LOGNAME,"false"); //$NON-NLS-1$
                    }
                    if(showShortLogname){
                        System.setProperty(PROP_SHOW_SHORTLOGNAME,"true");//$NON-NLS-1$
                    }else{
                        System.setProperty(PROP_SHOW_SHORTLOGNAME,"false");//$NON-NLS-1$
                    }
                    if(showDateTime){
                        System.setProperty(PROP_SHOW_DATETIME,"true");//$NON-NLS-1$
                    }else{
                        System.setProperty(PROP_SHOW_DATETIME,"false");		//$NON-NLS-1$	
                    }
                    // A null or empty format leaves any earlier pattern, or SimpleLog's default,
                    // in place.
                    if((dateTimeFormat != null) && (!dateTimeFormat.equals(""))){ //$NON-NLS-1$
                        System.setProperty(PROP_DATETIMEFORMAT,dateTimeFormat);
                    }
                    logger = new SimpleLog(loggerName);
                    // Only the named levels 1 (trace) to 6 (fatal) are applied, e.g. 2 sets debug;
                    // 0 (all), 7 (off) or any other value keeps the level SimpleLog chose.
                    if(logLevel >= 1 && logLevel <= 6){
                        ((SimpleLog)logger).setLevel(logLevel);
                    }	
		
	}
	/**
	 * Uses info, value 3, as the level.
	 */
	public ConsoleLogger(String loggerName,boolean showLogName, boolean showShortLogname, boolean showDateTime, String dateTimeFormat){
		this(loggerName, SimpleLog.LOG_LEVEL_INFO, showLogName, showShortLogname, showDateTime, dateTimeFormat);
	}

	@Override
	public void fatal(Object msg, Throwable t) {
		logger.fatal(msg,t);
	}
	@Override
	public  void fatal(Object msg) {
		logger.fatal(msg);
	}
	@Override
	public  void error(Object msg, Throwable t) {
		logger.error(msg,t);
	}
	@Override
	public  void error(Object msg) {
		logger.error(msg);
	}
	@Override
	public  void warn(Object msg, Throwable t) {
		logger.warn(msg,t);
	}
	@Override
	public  void warn(Object msg) {
		logger.warn(msg);
	}
	@Override
	public  void info(Object msg, Throwable t) {
		logger.info(msg,t);
	}
	@Override
	public  void info(Object msg) {
		logger.info(msg);
	}

	@Override
	public  void debug(Object msg, Throwable t) {
		logger.debug(msg,t);
	}
	@Override
	public  void debug(Object msg) {
		logger.debug(msg);
	}
	@Override
	public void trace(Object msg, Throwable t) {
		logger.trace(msg,t);
	}
	@Override
	public  void trace(Object msg) {
		logger.trace(msg);
	}
	/**
	 * Entry and exit markers are debug messages, so isDebugEnabled decides whether they print.
	 */
	@Override
	public  void enter(String method) {
		logger.debug("Enter " + method); //$NON-NLS-1$
	}
	@Override
	public  void enter(String method, Object arg) {
		logger.debug("Enter " + method + ": " + arg); //$NON-NLS-1$ //$NON-NLS-2$
	}
	@Override
	public  void exit(String method) {
		logger.debug("Exit " + method); //$NON-NLS-1$
	}
	@Override
	public  void exit(String method, Object arg) {
		logger.debug("Exit " + method + ": " + arg); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Level checks are answered by the SimpleLog instance.
	 */
	@Override
	public boolean isFatalEnabled() {
		return logger.isFatalEnabled();
	}
	@Override
	public boolean isErrorEnabled() {
		return logger.isErrorEnabled();
	}
	@Override
	public boolean isWarnEnabled() {
		return logger.isWarnEnabled();
	}
	@Override
	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}
	@Override
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}
	@Override
	public boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}
}
