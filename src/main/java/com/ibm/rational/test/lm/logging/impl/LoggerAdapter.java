package com.ibm.rational.test.lm.logging.impl;

import com.ibm.logging.icl.Level;
import com.ibm.rational.test.lm.logging.ILogger;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.team.repository.common.LogFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Handler;

import org.apache.commons.logging.Log;

/**
 * Implements ILogger on top of a commons-logging Log obtained from LogFactory, with messages
 *   looked up in the logMessages resource bundle.
 */
public class LoggerAdapter implements ILogger {
	
	static private final Class<LoggerAdapter> cls = LoggerAdapter.class;

	public final static String DEFAULT_BUNDLE = "com.ibm.rational.test.lm.logging";

	
	/**
	 * Obtained from RlmTracer during class initialization; used only to trace missing message
	 * keys.
	 */
	private static final ITracer g_log = RlmTracer.getTracer(DEFAULT_BUNDLE);

	private static final String LOGMESSAGE_BUNDLE_NAME = "com.ibm.rational.test.lm.logging.messages.logMessages";
	/**
	 * Loaded once, for the default locale, when the class loads. If the bundle cannot be found,
	 * getBundle throws and LoggerAdapter fails to initialize.
	 */
	private static final ResourceBundle LOGMESSAGE_BUNDLE = ResourceBundle.getBundle(LOGMESSAGE_BUNDLE_NAME);

	
	/**
	 * Defaults to a bundle name of DEFAULT_BUNDLE
	 */
	public LoggerAdapter () { 
		init(DEFAULT_BUNDLE);
	}
	
	
	public LoggerAdapter (String bundle) {
		init(bundle);
	}
	
	/**
	 * Construct a log adapter for a bundle and a java Handler:
	 *   
	 * @param bundleName - name of the bundle used to obtain the Log
	 * @param handler - handler to add
	 */
	public LoggerAdapter (String bundleName, Handler handler) {
		init(bundleName);
		addHandler(handler);
	}
	
	/**
	 * Construct a log adapter for a bundle and for java Handler classes:
	 *   
	 * @param bundleName
	 * @param handlers
	 */
	public LoggerAdapter (String bundleName, Handler[] handlers) {
		init(bundleName);
		// A null array throws NullPointerException; null elements are added as they are.
		int n = handlers.length;
		for (int i =0; i < n; i++) 
			addHandler( handlers[i] );
	}
	
	/**
	 * Create logger for the given bundle name
	 * @param bundleName
	 */
	public void init (String bundleName) {
		this.bundleName = bundleName;
		// Called from every constructor; the bundle name is the name passed to LogFactory.getLog.
		_instanceLogger = LogFactory.getLog(bundleName);
	}
	
	/**
	 * Add a new handler to the list of handlers.
	 *  
	 * @param h
	 */
	public void addHandler(Handler h) {
		// Duplicates are kept, and removeHandler drops only the first matching entry.
		handlers.add(h);
	}
	
	/**
	 * Remove handler
	 * @param h handler to remove
	 */
	public void removeHandler(Handler h) {
		handlers.remove(h);
	}
	
	/**
	 * no-nsense access to handlers
	 * @param i < getHanderCount()
	 * @return handler, else error
	 */
	public Handler getHandler( int i ) {
		// Throws IndexOutOfBoundsException unless 0 <= i < getHanderCount().
		return handlers.get(i);
	}
	public int getHanderCount( ) {
		return handlers.size();
	}

	
	public String getMessage(String key, Locale preferredLocale, Object... arguments){
		// A MissingResourceException from getBundle is not caught here and reaches the caller.
		ResourceBundle rbundle = ResourceBundle.getBundle(LOGMESSAGE_BUNDLE_NAME, preferredLocale);
		return getMessage(key, rbundle, arguments);
	}

	
	public String getMessage(String key, Object... arguments) {
		return getMessage(key, LOGMESSAGE_BUNDLE, arguments);	
	}
	
	
	public String getMessage(String key, Enumeration<Locale> preferredLocales, Object... arguments) {
		
		// Try to find, else defaults to LOGMESSAGE_BUNDLE; this used by getMessage()
			
		ResourceBundle rBundle = null;
		
		// This consumes the enumeration. getBundle never returns null and falls back through the
		// default locale to the base bundle, so the first locale whose lookup does not throw is
		// the one used. An empty enumeration falls through to the bundle loaded at class load.
		while(preferredLocales.hasMoreElements()) {
			Locale preferredLocale = preferredLocales.nextElement();
			try {
				rBundle = ResourceBundle.getBundle(LOGMESSAGE_BUNDLE_NAME, preferredLocale);
				
				// Break on the first one found
				if (rBundle != null)
					break;
			} catch (MissingResourceException e) {
				continue;
			}
		}
			
		
		// default, if no non-null resource found
		if (rBundle != null)
			return getMessage(key, rBundle, arguments);
		else 
			return getMessage(key, arguments);
	}
		
	
	
	/**
	 * Missing key example: key FOO with arguments a and 3 gives the text FOO (a, 3). That text is
	 * substituted as {0} into GENERIC_MSG_ERROR from the same bundle. That key must exist in every
	 * bundle used, because a second miss throws MissingResourceException out of the catch block.
	 */
	private String getMessage( String key, ResourceBundle rbundle, Object... arguments) {  
		String meth_name = "getMessage";
		String message = ""; 
		
		try {
			message = rbundle.getString(key);
			// Arguments beyond the placeholders are ignored, and a placeholder without an argument
			// stays as {n}. A malformed pattern throws IllegalArgumentException, which is not
			// caught.
			message = MessageFormat.format(message, arguments);
		
		} catch (MissingResourceException mre) {	
			g_log.trace(cls, meth_name, "No logging message for key: " + key);
			
			StringBuilder missingMessage = new StringBuilder(key);
			// A null or empty argument array leaves just the key.
			if (arguments != null && arguments.length > 0) {
				missingMessage.append(" (");
				for (int counter = 0; counter < arguments.length; counter++) {
					if (counter > 0) {
						missingMessage.append (", ");
					}
					missingMessage.append(arguments[counter]);
				}
				missingMessage.append(")");
			}
			
			message = rbundle.getString("GENERIC_MSG_ERROR");
			message = MessageFormat.format(message, missingMessage.toString());
		}
		
		return message;	
	}	
	
	public boolean isEnabled(Level level) {
		boolean enabled = false;
		// Checked from most to least verbose. Example: with warn enabled and info disabled, INFO
		// gives false while WARNING and ERROR give true. Any other Level is true only when trace
		// is enabled.
		if (_instanceLogger.isTraceEnabled()) {
			enabled = true;
		}else if (_instanceLogger.isInfoEnabled() && (level == Level.INFO || level == Level.WARNING || level == Level.ERROR)) {
			enabled = true;
		} else if (_instanceLogger.isWarnEnabled() && (level == Level.WARNING || level == Level.ERROR)) {
			enabled = true;
		} else if (_instanceLogger.isErrorEnabled() && level == Level.ERROR) {
			enabled = true;
		}
		return enabled;
	}
	
	
	/*
	 * Logs the localized message for strMsgKey at the given level: ERROR goes to error(...),
	 * WARNING to warning(...), and any other level to info(...).
	 */
	public void log(Level enumLevel, Class c, String strMethod, String strMsgKey, Object... aobjOptions) {
		// aobjOptions is passed as an array, so even for ERROR the Object... overload is taken and
		// a Throwable inside it is only substituted as text. A null level throws
		// NullPointerException.
		if (enumLevel.equals(Level.ERROR) ) {
			error(c, strMethod, strMsgKey, aobjOptions);
		} else if (enumLevel.equals(Level.WARNING)) {
			warning(c, strMethod, strMsgKey, aobjOptions);
		} else {
			info(c, strMethod, strMsgKey, aobjOptions);
		}
	}

	
	/*
	 * ERROR interface, using RLM Loging API (Localized)
	 */	
	
	/**
	 * Logger.error method, just as the ILogger.error method, but here we log the thrown exception as well as
	 * the localized key which produces the message.
	 * @param throwingClass Class invoking the error message obtaining operation
	 * @param throwingMethod method invoking the error message obtaining operation
	 * @param messageId 
	 * @param exception
	 */
	public void error(Class<?> throwingClass,
					  String throwingMethod, 
					  String messageId, 
					  Throwable exception) {
		error (throwingClass.getSimpleName(), throwingMethod, messageId, exception);
	}
	
	
	public void error(String throwingClass, String throwingMethod,	String messageId, Throwable exception) {
		// The exception's localized message becomes argument {0} of the key's text, and the
		// exception itself goes to the Log. A null exception throws NullPointerException here.
		_instanceLogger.error(throwingClass+ ':'+ throwingMethod + ' ' + getMessage(messageId, exception.getLocalizedMessage()), exception);		
	}
	
	/**
	 * Logs at error level the localized message for the key, with the objects substituted.
	 * @param throwingClass Class invoking the error message obtaining operation
	 * @param throwingMethod method invoking the error message obtaining operation
	 * @param messageId 
	 * @param objects
	 */
	public void error(Class<?> throwingClass,
					  String throwingMethod, 
					  String messageId, 
					  Object... objects){
		error (throwingClass.getSimpleName(), throwingMethod, messageId, objects);
	}
	
	
	public void error(String throwingClass, String throwingMethod,	String messageId, Object... objects){
		_instanceLogger.error(throwingClass+ ':'+ throwingMethod + ' ' + getMessage(messageId, objects));
	}
	
	
	/**
	 * This method will send the message to the Log, using the key provided to obtain the 
	 * log message that has substitutable arguments, together with the exception.
	 * @param throwingClass - class throwing exception
	 * @param throwingMethod - method that is throwing exception
	 * @param exception - exception to log
	 * @param format - key to the localized message
	 * @param objects - Strings or objects to substitute proper pieces of message
	 */
	public void error(Class<?> throwingClass,
					  String throwingMethod, 
					  Throwable exception, 
					  String format, 
					  Object... objects){
		error (throwingClass.getSimpleName(), throwingMethod, exception, format, objects);

	}
	
	/**
	 * This method will send the message to the Log, using the key provided to obtain the 
	 * log message that has substitutable arguments, together with the exception.
	 * @param throwingClass - class throwing exception
	 * @param throwingMethod - method that is throwing exception
	 * @param exception - exception to log
	 * @param format - key to the localized message
	 * @param objects - Strings or objects to substitute proper pieces of message
	 */
	public void error(String throwingClass, String throwingMethod, Throwable exception,	String format, Object... objects){
		_instanceLogger.error(throwingClass + ':'+ throwingMethod + ' ' + getMessage(format,objects), exception);
	}
	
	
	
	
	
	
	/*
	 * WARNING interface, using RLM Loging API (Localized)
	 */
	
	
	/**
	 * This method will send the message to the Log at warning level, using the key provided to obtain the 
	 * log message that has substitutable arguments.
	 * @param throwingClass - class invoking the operation
	 * @param throwingMethod - method invoking the operation
	 * @param format - key to the localized message
	 * @param objects - Strings or objects to substitute proper pieces of message
	 */
	public void warning(Class<?> throwingClass,
						String throwingMethod,
						String format, 
						Object... objects){  
		
		warning(throwingClass.getSimpleName(), throwingMethod, format,objects);
	}

	/**
	 * This method will send the message to the Log at warning level, using the key provided to obtain the 
	 * log message that has substitutable arguments.
	 * @param throwingClass - class invoking the operation
	 * @param throwingMethod - method invoking the operation
	 * @param format - key to the localized message
	 * @param objects - Strings or objects to substitute proper pieces of message
	 */
	public void warning(String throwingClass,
						String throwingMethod,
						String format, 
						Object... objects){

		_instanceLogger.warn(throwingClass + ':'+ throwingMethod + ' ' + getMessage(format, objects));
	}

	
	
	
	/**
	 * The warning method takes a Class, String, Throwable, and then a format String whose placeholders 
	 * are substituted, statically or dynamically,  by the rest variableArgumentsObjectArray[]
	 * 
	 * These format String inputs are interpreted using java.util.MessageFormat static method format, 
	 * and the message keys are looked up in the Resource Bundle path file
	 */
	
	public void warning(Class<?> throwingClass,
						String throwingMethod, 
						Throwable exception, 
						String format, 
						Object... objects){
		warning (throwingClass.getSimpleName(), throwingMethod, exception, format, objects);
	}
	
	
	
	/**
	 * The warning method takes a String, String, Throwable, and then a format String whose placeholders 
	 * are substituted, statically or dynamically,  by the rest variableArgumentsObjectArray[]
	 * 
	 * These format String inputs are interpreted using java.util.MessageFormat static method format, 
	 * and the message keys are looked up in the Resource Bundle path file
	 */
	
	public void warning(String throwingClass, String throwingMethod, Throwable exception, String format, Object... objects){
		_instanceLogger.warn(throwingClass + ':'+ throwingMethod + ' ' + getMessage(format, objects), exception);
	}
	
	
	
	
	
	/*
	 * INFO interface, using RLM Loging API (Localized)
	 */	
	
	
	/**
	 * The info method takes a Class, method, and then a format String whose placeholders 
	 * are substituted, statically or dynamically,  by the rest variableArgumentsObjectArray[]
	 * 
	 * These format String inputs are interpreted using java.util.MessageFormat static method format, 
	 * and the message keys are looked up in the Resource Bundle path file
	 */
	public void info(Class<?> throwingClass,
					 String throwingMethod, 
					 String format,  
					 Object... objects){
		info(throwingClass.getSimpleName(), throwingMethod, format, objects);
	}


	/**
	 * The info method takes a Class, method, and then a String in the form of an format String whose placeholders 
	 * are substituted, statically or dynamically,  by the rest variableArgumentsObjectArray[]
	 * 
	 * These format String inputs are interpreted using java.util.MessageFormat static method format, 
	 * and the message keys are looked up in the Resource Bundle path file
	 */
	public void info(String throwingClass,
			 String throwingMethod, 
			 String format,  
			 Object... objects) {
		_instanceLogger.info(throwingClass + ':'+ throwingMethod + ' ' + getMessage(format, objects));
	}


	
	
	
	/**
	 * The info method takes a Class, method, and then a format String whose placeholders 
	 * are substituted, statically or dynamically,  by the rest variableArgumentsObjectArray[]
	 * 
	 * These format String inputs are interpreted using java.util.MessageFormat static method format, 
	 * and the message keys are looked up in the Resource Bundle path file
	 */
	
	public void info(Class<?> throwingClass,
					 String throwingMethod, 
					 Throwable exception, 
					 String format, 
					 Object... objects){
		info (throwingClass.getSimpleName(), throwingMethod, exception, format, objects);

	}



	/**
	 * The info method takes a Class, method, and then a format String whose placeholders 
	 * are substituted, statically or dynamically,  by the rest variableArgumentsObjectArray[]
	 * 
	 * These format String inputs are interpreted using java.util.MessageFormat static method format, 
	 * and the message keys are looked up in the Resource Bundle path file
	 */
	
	public void info(String throwingClass, String throwingMethod, Throwable exception, String format, Object... objects){
		_instanceLogger.info(throwingClass + ':'+ throwingMethod + ' ' + getMessage(format, objects), exception);
	}
	
	

	public Log getLogger() {
		return _instanceLogger;
	}


	/**
	 * This method removes and re-adds each of the handlers so changes in verbose level become effective
	 */
	public void resetHandlers() {
		// n is read once; each pass removes one handler and appends it again, so the list keeps n
		// entries.
		int n = handlers.size();
		for (int i = 0; i < n; i++) {
			Handler h = handlers.get(i);
			removeHandler(h);
			addHandler(h);
		}
	}
	
	public String getBundleName(){
		return bundleName;
	}

	/**
	 * Changes only the stored name; the Log obtained in init keeps the name it was created with.
	 */
	public void setBundleName(String bundleName){
		this.bundleName = bundleName;
	}
	

	/*
	 * ----------------------------------------------
	 * |private data members                        |
	 * ----------------------------------------------
	 */
	/** Associated handlers. */
	private List<Handler> handlers = new ArrayList<Handler>(10);

	private Log _instanceLogger = null;

	private String bundleName = null;

	
}
