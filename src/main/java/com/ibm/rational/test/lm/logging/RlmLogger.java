package com.ibm.rational.test.lm.logging;

import com.ibm.rational.test.lm.logging.impl.LoggerAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Handler;
import java.util.logging.LogManager;

/**
 * 
 * <p> Logger registry which hands out one ILogger per bundle name, giving generic ways
 * to log information throughout the application.
 *
 * <p> Simply add code such as the following at the start of Java classes to produce
 * diagnostic logging and trace messages.
 * <pre>
 * private static final String LOG_BUNDLE = PluginConstants.PLUGIN_ID + &#34;.logging&#34;;
 * private static final ILogger g_log = RlmLogger.getLogger(LOG_BUNDLE);
 * private static final ITracer g_tracer = RlmTracer.getTracer(LOG_BUNDLE);
 * ...
 * private static final Class cls = MyClass.class;
 * 
 * // Tracing a message
 * g_tracer.trace(cls, "MyClass.method", "Trace information");
 * 
 * // Logging an error
 * g_log.error(cls, "MyClass.method", "Operation failed");
 * </pre>
 *
 *<p> This logging infrastructure sits on-top of Jakarta Commons Logging, whose adapters can be 
 *used in the background to wire with existing loggers such as Java util logging or
 *log4j. Defaults or user-changes of the loggers do not affect code that 
 *produces logged messages.
 *
 * <p> Messages are read by the Resource bundle <pathToBundle>.messages.LogMessages, unless otherwise specified.
 * Here the keys of the resource file will be mapped to messages which are appropriate for the particular
 * logging statement which is to be made.
 *
 * <p> Note that a boolean should be checked before concatenating dynamic objects, or using the Message class with parameters. 
 * This is because the concatenation of dynamic Strings can use CPU cycles.<br> 
 * e.g.
 * <pre> 
 * MyRlmObject rlmObj = MyRlmObject(...);
 * 
 * if (g_tracer.isTraceEnabled())
 * {
 *		g_tracer.trace(cls, "MyClass.method", 
 *                             "myObject.toString()="+rlmObj.toString());
 * } 
 *</pre>
 */
public class RlmLogger { 
	
	/* The constructor is protected as it is expected that users will subclass this Class and
	 * redefine for example, the createAdapter(String) method that is used to create the
	 * ILogger that will log and produce trace messages.
	 */
	
	protected RlmLogger() {
    	// Every construction re-reads the logging configuration, so building the RlmTracer
    	// registry after the RlmLogger one reads it twice. A failed read is only printed, and
    	// construction still completes.
    	super();
    	try {
    		// Ensure that LogManager has read the Logging Properties Configuration File.
    		LogManager lm = LogManager.getLogManager();
	    	lm.readConfiguration();  
    	} catch (SecurityException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }
	
	
	/**
	 * <p>If bundle logger exists in bundle map, that is returned, else a new one is created, returned, and put into the bundle map.
	 * @param bundleName the name of the bundle that owns the logger
	 * @return ILogger the logger for the bundle requested
	 */
	
	public static ILogger getLogger(String bundleName) {
		
		ILogger logger = null;
		
		// The check and the create run under one lock, so concurrent requests for the same bundle
		// get a single logger. The lock is whatever object _instance holds at the time of the
		// call.
		synchronized (_instance) {
			if (_instance.hasBundleLogger(bundleName)) {
				logger = _instance.getBundleLogger(bundleName);
			} else {
				logger = _instance.createLogger(bundleName);
			}
		}

		return logger;
	}
	
	
	/**
	 * <p>Used to make a new ILogger, default implemented using LoggerAdapter.
	 * @param bundleName the name of the bundle that owns the logger
	 * @return ILogger the logger for the bundle requested
	 */
	
	
	public ILogger createLogger(String bundleName) {
		
		LoggerAdapter ilogger = createAdapter(bundleName);
		// Replaces any logger already stored under this name; only getLogger checks first.
		loggerMap.put(bundleName, ilogger);
		
		return ilogger;
	}
	
	/**
	 * Method to separate construction of the LoggerAdapter so subclasses can override this
	 *   in favor of another ILogger subclass.
	 */
	protected LoggerAdapter createAdapter (String bundleName) {
		LoggerAdapter la =  new LoggerAdapter(bundleName, getDefaultHandlers() );
		return la;
	}
	
	
	public static void setInstance (RlmLogger instance){
		// Later getLogger calls use the new registry's map. Loggers stored in the old map are not
		// carried over.
		_instance = instance;
	}

	
	/**
	 * Subclasses can override to get non-default handlers for all logger instances; Internal use should
	 *   call this method to ensure right handlers used.
	 */
	
	public Handler[] getDefaultHandlers () {
		// Returns the shared static array itself. Its default length is zero, so new adapters
		// start with no handlers.
		return LOG_HANDLERS;
	}
	
	public void putBundleLogger(String bundleName, ILogger logger) {
		loggerMap.put(bundleName, logger);
	}
	
	public ILogger getBundleLogger(String bundleName) {
		return loggerMap.get(bundleName);
	}

	public boolean hasBundleLogger(String bundleName) {
		return loggerMap.containsKey(bundleName);
	}
	
	public boolean isEmptyBundleMap() {
		return loggerMap.isEmpty();
	}

	/*
	 * ----------------------------------------------
	 * | data members                               |
	 * ----------------------------------------------
	 */

	private HashMap<String, ILogger> loggerMap = new HashMap<String, ILogger>();
	
	protected static RlmLogger _instance;
	
	/** By default no handlers are added to the loggers. */
	private static Handler[] LOG_HANDLERS = new Handler[0];

	static {
		// Runs once at class initialization, before RlmTracer's own static block.
		_instance = new RlmLogger();
	}
}
