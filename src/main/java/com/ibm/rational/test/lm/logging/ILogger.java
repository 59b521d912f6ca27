package com.ibm.rational.test.lm.logging;

import com.ibm.logging.icl.Level;

import java.util.Enumeration;
import java.util.Locale;

public interface ILogger {

	
	/*
	 * ERROR interface, using RLM Loging API (Localized)
	 */	
	
	/*
	 * ERROR interface, using java.lang.Exception as container
	 * Class, String Arguments
	 * Uses LogMessages.properties to obtain localized logging 
	 * messages (see <pathToBundle>.messages.LogMessages resource file for details)
	 */
	
	void error(Class<?> throwingClass, String throwingMethod, String messageId, Throwable exception);
	
	
	/*
	 * ERROR interface, using java.lang.Exception as container
	 * String, String Arguments
	 * Uses LogMessages.properties to obtain localized logging 
	 * messages (see <pathToBundle>.messages.LogMessages resource file for details)
	 */
	
	void error(String throwingClass, String throwingMethod, String messageId, Throwable exception);
	
	
	
	/*
	 * ERROR interface, using format String specifier as container
	 * SubstitutionVariables Arguments
	 * Class, String Arguments
	 * Uses LogMessages.properties to obtain localized logging 
	 * messages (see <pathToBundle>.messages.LogMessages resource file for details)
	 */
	
	void error(Class<?> throwingClass, String throwingMethod, String messageId, Object...objects);
	
	
	/*
	 * ERROR interface, using format String specifier as container
	 * SubstitutionVariables Arguments
	 * String, String Arguments
	 * Uses LogMessages.properties to obtain localized logging 
	 * messages (see <pathToBundle>.messages.LogMessages resource file for details)
	 */
	
	void error(String throwingClass, String throwingMethod, String messageId, Object...objects);
	
	
	/*
	 * ERROR interface, using format String specifier, localized, and java.lang.Exception 
	 * as container
	 * SubstitutionVariables Arguments, and
	 * java.lang.Exception Argument
	 * Class, String Arguments
	 * Uses LogMessages.properties to obtain localized logging 
	 * messages (see <pathToBundle>.messages.LogMessages resource file for details)
	 */
	
	void error(Class<?> throwingClass, String throwingMethod, Throwable exception, String format, Object...objects);
	
	
	/*
	 * ERROR interface, using format String specifier, localized, and java.lang.Exception 
	 * as container
	 * SubstitutionVariables Arguments, and
	 * java.lang.Exception Argument
	 * String, String Arguments
	 * Uses LogMessages.properties to obtain localized logging 
	 * messages (see <pathToBundle>.messages.LogMessages resource file for details)
	 */
	
	void error(String throwingClass, String throwingMethod, Throwable exception, String format, Object...objects);
	
	
	
	
	/*
	 * WARNING interface, using RLM Loging API (Localized)
	 */	
	
	
	/*
	 * WARNING interface, using format String specifier as container
	 * SubstitutionVariables Arguments
	 * Class, String Arguments
	 * Uses LogMessages.properties to obtain localized logging 
	 * messages (see <pathToBundle>.messages.LogMessages resource file for details)
	 */
	
	void warning(Class<?> throwingClass, String throwingMethod, String format, Object...objects);
	
	
	
	/*
	 * WARNING interface, using format String specifier as container
	 * SubstitutionVariables Arguments
	 * String, String Arguments
	 * Uses LogMessages.properties to obtain localized logging 
	 * messages (see <pathToBundle>.messages.LogMessages resource file for details)
	 */
	
	void warning(String throwingClass, String throwingMethod, String format, Object...objects);
	
	
	
	
	/*
	 * WARNING interface, using format String specifier, localized, and java.lang.Exception 
	 * as container
	 * SubstitutionVariables Arguments, and
	 * java.lang.Exception Argument
	 * Class, String Arguments
	 * Uses LogMessages.properties to obtain localized logging 
	 * messages (see <pathToBundle>.messages.LogMessages resource file for details)
	 */
	
	void warning(Class<?> throwingClass, String throwingMethod, Throwable exception, String format, Object...objects);
	
	
	/*
	 * WARNING interface, using format String specifier, localized, and java.lang.Exception 
	 * as container
	 * SubstitutionVariables Arguments, and
	 * java.lang.Exception Argument
	 * String, String Arguments
	 * Uses LogMessages.properties to obtain localized logging 
	 * messages (see <pathToBundle>.messages.LogMessages resource file for details)
	 */
	
	void warning(String throwingClass, String throwingMethod, Throwable exception, String format, Object...objects);
	
	
	
	
	
	
	/*
	 * INFO interface, using RLM Loging API (Localized)
	 */	
	
	
	
	/*
	 * INFO interface, using format String specifier as container
	 * SubstitutionVariables Arguments
	 * Class, String Arguments
	 * Uses LogMessages.properties to obtain localized logging 
	 * messages (see <pathToBundle>.messages.LogMessages resource file for details)
	 */
	
	void info(Class<?> throwingClass, String throwingMethod, String format, Object...objects);
	

	/*
	 * INFO interface, using format String specifier as container
	 * SubstitutionVariables Arguments
	 * String, String Arguments
	 * Uses LogMessages.properties to obtain localized logging 
	 * messages (see <pathToBundle>.messages.LogMessages resource file for details)
	 */
	
	void info(String throwingClass, String throwingMethod, String format, Object...objects);
	
	
	
	/*
	 * INFO interface, using format String specifier, localized, and java.lang.Exception 
	 * as container
	 * SubstitutionVariables Arguments, and
	 * java.lang.Exception Argument
	 * Class, String Arguments
	 * Uses LogMessages.properties to obtain localized logging 
	 * messages (see <pathToBundle>.messages.LogMessages resource file for details)
	 */
	
	void info(Class<?> throwingClass, String throwingMethod, Throwable exception, String format, Object...objects);
	
	
	/*
	 * INFO interface, using format String specifier, localized, and java.lang.Exception 
	 * as container
	 * SubstitutionVariables Arguments, and
	 * java.lang.Exception Argument
	 * String, String Arguments
	 * Uses LogMessages.properties to obtain localized logging 
	 * messages (see <pathToBundle>.messages.LogMessages resource file for details)
	 */
	
	void info(String throwingClass, String throwingMethod, Throwable exception, String format, Object...objects);
	
	
	
	
	
	/* 
	 * serves to provide the user to determine in some condition whether or
	 * not to execute some code based on whether or not the trace level should be printed out
	 */
	
	boolean isEnabled(Level level);
	
	/*
	 * This method reads the localized messages bundle, by default, and substitutes provided
	 * into the supplied keyed String to be localized 
	 */
	
	String getMessage(String key, Object...objects);
	
	
	
	/*
	 * This method reads the localized messages bundle provided by the user using the locale and
	 * a key with placeholders for the substitution Objects (dynamic arguments).
	 */
	
	String getMessage(String key, Locale candidateLocale, Object...objects);
	
	
	
	/*
	 * This method reads the localized messages bundle provided by the user using the locale and
	 * a key with placeholders for the substitution Objects (dynamic arguments). This method iterates through the 
	 * preffered locale order until it finds a non-null bundle
	 */
	
	String getMessage(String key, Enumeration<Locale> locales, Object...objects);
	
}
