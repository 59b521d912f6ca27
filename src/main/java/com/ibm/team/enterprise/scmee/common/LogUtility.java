/*
 * Static wrappers over a commons-logging Log, one per level. Each returns at once when its level
 * is disabled, so no message is built and no stack trace is printed. Otherwise the message parts
 * and the exception text are joined by formattedMess and written at that level.
 */
package com.ibm.team.enterprise.scmee.common;

import java.io.PrintStream;

import org.apache.commons.logging.Log;

public class LogUtility  {

	private static final boolean DEBUG  = false;
	
	private LogUtility(){
				
	}
	
	static { 
		// Runs once, when the class is loaded; the instance is not kept.
		new LogUtility();
	}
	
	/**
	 * TRACE logging
	 */
	public static void logTrace(final Log log, final Exception e, final String ... mess) {
		// Returning early here also skips the stack trace that formattedMess would print.
		if(!log.isTraceEnabled()){
			return;
		}
		log.trace(formattedMess(mess, e));
	}

	/**
	 * DEBUG logging
	 */
	public static void logDebug(final Log log, final Exception e, final String ... mess) {
		if(!log.isDebugEnabled()){
			return;
		}
		log.debug(formattedMess(mess, e));
	}
	
	/**
	 * INFO logging
	 */
	public static void logInfo(final Log log, final Exception e, final String ... mess) {
		if(!log.isInfoEnabled()){
			return;
		}
		log.info(formattedMess(mess, e));
	}
	
	/**
	 * WARN logging
	 */
	public static void logWarn(final Log log, final Exception e, final String ... mess) {
		if(!log.isWarnEnabled()){
			return;
		}
		log.warn(formattedMess(mess, e));
	}
	
	/**
	 * ERROR logging
	 */
	public static void logError(final Log log, final Exception e, final String ... mess) {
		if(!log.isErrorEnabled()){
			return;
		}
		log.error(formattedMess(mess, e));
	}
	
	/**
	 * FATAL logging
	 */
	public static void logFatal(final Log log, final Exception e, final String ... mess) {
		if(!log.isFatalEnabled()){
			return;
		}
		log.fatal(formattedMess(mess, e));
	}
	
	/**
	 * Construct a formatted message from an array of strings and the
	 * exception message, printing the exception's stack trace.
	 */
	private static String formattedMess(final String[] mess, final Exception e) {
		StringBuffer bf = new StringBuffer();
		if(mess != null) {
			// Parts are joined with no separator and nulls are dropped. For example, {"load ",
			// null, "failed: "} with an exception message "timeout" gives "load failed: timeout".
			for(final String m: mess) {
				if(m != null){
					bf.append(m);
				}
			}
		}
		if(e != null) {
			// An exception with a null message contributes its toString() instead.
			bf.append(e.getMessage() != null ? e.getMessage() : e.toString());
			// The stack trace goes to standard error, not to the Log, and is printed at every
			// enabled level.
			e.printStackTrace();
		}
		return bf.toString();
	}
	
	private static void display(final PrintStream print, String formattedMess) {
		print.println(formattedMess);
	}
	
}
