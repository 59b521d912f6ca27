package com.ibm.team.enterprise.common.common;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugLog;
import com.ibm.team.build.extensions.common.debug.IDebugger;

import java.io.PrintWriter;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logs through commons-logging and log4j and can copy the messages to the build log of the current thread.
 */
public class EnterpriseLog implements IDebugLog
{
    // format used to add stack trace to build log
    private final static String stackElement = "    %s"; //$NON-NLS-1$
    
    // indicators used to identify the type of logging that is occurring
    private final static String FATAL = "FATAL: "; //$NON-NLS-1$
    private final static String ERROR = "ERROR: "; //$NON-NLS-1$
    /**
     * WARN, INFO and FLOW carry an extra space so every prefix is seven characters and the
     * timestamps that follow line up.
     */
    private final static String WARN = "WARN:  "; //$NON-NLS-1$
    private final static String INFO = "INFO:  "; //$NON-NLS-1$
    private final static String FLOW = "FLOW:  "; //$NON-NLS-1$
    private final static String DEBUG = "DEBUG: "; //$NON-NLS-1$
    private final static String TRACE = "TRACE: "; //$NON-NLS-1$
    private final static String ITEMS = "ITEMS: "; //$NON-NLS-1$
    
    // commons-logging
    private Log log;
    
    // log4j
    private Logger logger;

    // The build log writer of the current thread.
    private static final ThreadLocal<PrintWriter> buildLog = new ThreadLocal<PrintWriter>();

    // flag indicating if logging calls should also be copied to the buildLog
    private static ThreadLocal<Boolean> dualLog = new ThreadLocal<Boolean>() {
		// Starting at FALSE lets callers unbox dualLog.get() without a null check, on every thread
		// and again after clear() removes the value.
		protected Boolean initialValue() {
			return Boolean.FALSE;
		}
	};
    
    /**
     * Creates the loggers for the given class.
     * 
     * @param targetClass the class or object instantiating the EnterpriseLog
     */
    public EnterpriseLog(Class targetClass) {
        // Both loggers are for the same class. The commons-logging Log serves fatal through trace;
        // the log4j Logger is used only for the custom FLOW and ITEMS levels.
        log = LogFactory.getLog( targetClass );
        logger = LogManager.getLogger( targetClass );
    }
    
    /**
     * Initialize the BuildLog with the PrintWriter for the build log.
     * 
     * @param existingBuildLog
     */
    public static void init(PrintWriter existingBuildLog)
    {
        set(existingBuildLog);
    }

    /**
     * Sets the print writer that is equivalent to the build log (for starters)
     * 
     * @param newLog
     */
    private static void set(PrintWriter newLog)
    {
        buildLog.set(newLog);
    }

    /**
     * Gets the print writer that is equivalent to the build log (for starters)
     * 
     * @return buildLog
     */
    public static PrintWriter get()
    {
        // Null on a thread where init was never called, or after clear(). The build-log writers
        // treat that as nothing to copy to.
        return buildLog.get();
    }
    
    /**
     * Method to clear the thread locals in this class.
     */
    public static void clear() {
    	// Removing matters on reused pool threads. Otherwise a later task on the same thread would
    	// write into an earlier build's log or inherit its dual-logging setting.
    	buildLog.remove(); // allow the ThreadLocal to be garbage collected
    	dualLog.remove();
    }

    /*
     * Implementations of Log methods
     */
    public boolean isFatalEnabled()   
    {
        return log.isFatalEnabled();
    }

    public boolean isErrorEnabled()   
    {
        return log.isErrorEnabled();
    }

    public boolean isWarnEnabled()   
    {
        return log.isWarnEnabled();
    }

    public boolean isInfoEnabled()   
    {
        return log.isInfoEnabled();
    }
    
    public boolean isFlowEnabled() {
    	// isLessSpecificThan is true when the logger's level is LevelFlow or more verbose.
    	// LogManager always returns a logger, so the info fallback applies only after
    	// setLogger(null).
    	return ((logger!=null) ? logger.getLevel().isLessSpecificThan(IDebugger.LevelFlow) : log.isInfoEnabled());
    }
    
    public boolean isDebugEnabled()   
    {
        return log.isDebugEnabled();
    }
    
    public boolean isTraceEnabled()   
    {
        return log.isTraceEnabled();
    }
    
    public boolean isItemsEnabled() {
    	return ((logger!=null) ? logger.getLevel().isLessSpecificThan(IDebugger.LevelItems) : log.isTraceEnabled());
    }
    

    /**
     * Each level method copies to the build log only when that level is enabled on the main log
     * and dual logging is on for this thread. The build log never gets a message the main log
     * filtered out.
     */
    public void fatal(Object message)
    {
        if (isFatalEnabled()) {
            log.fatal(message);
            if (dualLog.get()) {
                doLogToBuildLog(formatMessage(FATAL, message));
            }
        }
    }

    public void fatal(Object message, Throwable t)
    {
        if (isFatalEnabled()) {
            log.fatal(message, t);
            if (dualLog.get()) {
                doLogToBuildLog(formatMessage(FATAL, message), t);
            }
        }
    }

    public void error(Object message)
    {
        if (isErrorEnabled()) {
            log.error(message);
            if (dualLog.get()) {
                doLogToBuildLog(formatMessage(ERROR, message));
            }
        }
    }

    public void error(Object message, Throwable t)
    {
        if (isErrorEnabled()) {
            log.error(message, t);
            if (dualLog.get()) {
                doLogToBuildLog(formatMessage(ERROR, message), t);
            }
        }
    }

    public void warn(Object message)
    {
        if (isWarnEnabled()) {
            log.warn(message);
            if (dualLog.get()) {
                doLogToBuildLog(formatMessage(WARN, message));
            }
        }
    }

    public void warn(Object message, Throwable t)
    {
        if (isWarnEnabled()) {
            log.warn(message, t);
            if (dualLog.get()) {
                doLogToBuildLog(formatMessage(WARN, message), t);
            }
        }
    }

    public void info(Object message)
    {
        if (isInfoEnabled()) {
            log.info(message);
            if (dualLog.get()) {
                doLogToBuildLog(formatMessage(INFO, message));
            }
        }
    }

    public void info(Object message, Throwable t)
    {
        if (isInfoEnabled()) {
            log.info(message, t);
            if (dualLog.get()) {
                doLogToBuildLog(formatMessage(INFO, message), t);
            }
        }
    }

    /**
     * FLOW has no commons-logging level; without a log4j Logger it is written at info.
     */
    public void flow(Object message)
    {
        if (isFlowEnabled()) {
        	if (logger!=null) {
        		logger.log(IDebugger.LevelFlow, message);
        	} else {
        		log.info(message);
        	}
            if (dualLog.get()) {
                doLogToBuildLog(formatMessage(FLOW, message));
            }
        }
    }
  
    public void flow(Object message, Throwable t)
    {
        if (isFlowEnabled()) {
        	if (logger!=null) {
        		logger.log(IDebugger.LevelFlow, message, t);
        	} else {
        		log.info(message, t);
        	}
            if (dualLog.get()) {
                doLogToBuildLog(formatMessage(FLOW, message), t);
            }
        }
    }

    public void debug(Object message)
    {
        if (isDebugEnabled()) {
            log.debug(message);
            if (dualLog.get()) {
                doLogToBuildLog(formatMessage(DEBUG, message));
            }
        }
    }

    public void debug(Object message, Throwable t)
    {
        if (isDebugEnabled()) {
            log.debug(message, t);
            if (dualLog.get()) {
                doLogToBuildLog(formatMessage(DEBUG, message), t);
            }
        }
    }
    
    public void trace(Object message)
    {
        if (isTraceEnabled()) {
            log.trace(message);
            if (dualLog.get()) {
                doLogToBuildLog(formatMessage(TRACE, message));
            }
        }
    }

    public void trace(Object message, Throwable t)
    {
        if (isTraceEnabled()) {
            log.trace(message, t);
            if (dualLog.get()) {
                doLogToBuildLog(formatMessage(TRACE, message), t);
            }
        }
    }
    
    /**
     * Likewise, ITEMS falls back to trace when there is no log4j Logger.
     */
    public void items(Object message) {
        if (isItemsEnabled()) {
        	if (logger!=null) {
        		logger.log(IDebugger.LevelItems, message);
        	} else {
        		log.trace(message);
        	}
            if (dualLog.get()) {
                doLogToBuildLog(formatMessage(ITEMS, message));
            }
        }
    }
    
    public void items(Object message, Throwable t) {
        if (isItemsEnabled()) {
        	if (logger!=null) {
        		logger.log(IDebugger.LevelItems, message, t);
        	} else {
        		log.trace(message, t);
        	}
            if (dualLog.get()) {
                doLogToBuildLog(formatMessage(ITEMS, message), t);
            }
        }
    }

    /**
     * Writes a message to the build log.
     * 
     * @param message The message to print to buildLog.
     */
    private void doLogToBuildLog(Object message)
    {
        PrintWriter buildLog = get();
        if (buildLog != null) {
            // put information into buildLog as well
            buildLog.println(message);
        }
    }
    
    /**
     * Writes a message and the stack trace of an exception to the build log.
     * 
     * @param message The message to print to buildLog.
     * @param t The exception to print to buildLog.
     */
    private void doLogToBuildLog(Object message, Throwable t)
    {
        PrintWriter buildLog = get();
        if (buildLog != null) {
            // put information into buildLog as well
            buildLog.println(message);
            // Only the frames are copied, not t's class or message, and each is indented four
            // spaces. A trace of three frames or fewer adds nothing after the message.
            StackTraceElement[] elements = t.getStackTrace();
            // skip the first three stack elements
            for (int i = 3; i < elements.length; i++) {
                buildLog.println(String.format(stackElement, elements[i].toString()));
            }
        }
    }
    
    /**
     * Returns the current commons-logging Log being used.
     */
    public Log getLog() {
    	return log;
    }
    
    /**
     * Change the log that the EnterpriseLog is subscribed to.
     * This method will permit other Logging packages to be used, instead of just
     * commons-logging.
     */
    public void setLog(Log ccmLog) {
    	// Affects fatal through trace and the FLOW and ITEMS fallbacks. The enabled checks then
    	// follow the new log's levels.
    	this.log = ccmLog;
    }
    
    /**
     * Return the Logger that may have been set.
     * @return
     */
    public Logger getLogger() {
    	return logger;
    }
    
    /**
     * Set the Logger that may be used by the log call
     * @param logger
     */
    public void setLogger(Logger logger) {
    	this.logger = logger;
    }
    
    /**
     * Only logs messages to the buildLog.
     * @param message
     */
    public void log(Object message) {
        // Bypasses level checks, the dual-logging flag and formatting. The message is written
        // without prefix or timestamp, and dropped when this thread has no build log.
        doLogToBuildLog(message);
    }
    
    /**
     * Returns the state of whether dual logging is occurring or not.
     */
    public boolean isDualLoggingEnabled() {
    	return dualLog.get();
    }
    
    /**
     * Sets the state of whether dual logging is occurring or not.
     */
    public void setDualLogging(boolean value) {
    	// The flag is per thread, not per instance. It changes dual logging for every
    	// EnterpriseLog used on the calling thread and for no other thread.
    	dualLog.set(value);
    }
    
    /**
     * Builds and returns the formatted message for logging.  Consists of introductory information about
     * the logger type, the current timestamp, and logging message.
     * 
     * @param type The logger type (FATAL, ERROR, WARN, INFO, FLOW, DEBUG, TRACE, ITEMS)
     * @param message The log message
     * 
     * @return The formatted message.
     */
    private static String formatMessage(String type, Object message) {
        // For WARN and "x" the result is "WARN:   [" + the formatted time + "] x". The time is
        // taken when the message is formatted, after the main log has been written.
        StringBuilder builder = new StringBuilder();
        builder.append(type)
        	   .append(" [") //$NON-NLS-1$
        	   .append(Debug.SDF.format(new Date()))
        	   .append("] ") //$NON-NLS-1$
        	   .append(message);
        return builder.toString();
    }
}
