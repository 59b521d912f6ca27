package com.ibm.team.repository.common.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A log of the repository. Besides plain messages, it logs messages by key (the
 * <code>...Msg</code> methods): the key is looked up in the <code>messages</code> bundles of the
 * package of the class the log is named after and of its parent packages, the arguments are bound
 * into the message (see {@link NLS}), and a key that no bundle holds is logged as it is.
 */
public class JazzLog {

	private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

	private final Log log;

	private final String name;

	private final ClassLoader loader;

	private JazzLog(String name, ClassLoader loader) {
		this.name = name;
		this.loader = loader;
		this.log = LogFactory.getLog(name);
	}

	public static JazzLog getLog(Class<?> clazz) {
		return new JazzLog(clazz.getName(), clazz.getClassLoader());
	}

	public static JazzLog getLog(String name) {
		return new JazzLog(name, JazzLog.class.getClassLoader());
	}

	/**
	 * A log of the given name whose message bundles are loaded through the class's loader.
	 */
	public static JazzLog getLog(String name, Class<?> clazz) {
		return new JazzLog(name, clazz.getClassLoader());
	}

	/**
	 * @return the message of the key, with the arguments bound into it
	 */
	private String message(String key, Object... args) {
		String pattern = key;
		String packageName = name;
		int dot = packageName.lastIndexOf('.');
		while (dot > 0) {
			packageName = packageName.substring(0, dot);
			try {
				ResourceBundle bundle = ResourceBundle.getBundle(packageName + '.' + BUNDLE_NAME, Locale.getDefault(), loader == null ? ClassLoader.getSystemClassLoader() : loader);
				if (bundle.containsKey(key)) {
					pattern = bundle.getString(key);
					break;
				}
			} catch (MissingResourceException e) {
				// no bundle in this package: try the parent
			}
			dot = packageName.lastIndexOf('.');
		}
		return args == null || args.length == 0 ? pattern : NLS.bind(pattern, args);
	}

	private static String format(String message, Object[] args) {
		return args == null || args.length == 0 ? message : NLS.bind(message, args);
	}

	public boolean isTraceEnabled() {
		return log.isTraceEnabled();
	}

	public boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return log.isInfoEnabled();
	}

	public boolean isWarnEnabled() {
		return log.isWarnEnabled();
	}

	public boolean isErrorEnabled() {
		return log.isErrorEnabled();
	}

	public void trace(Object message) {
		log.trace(message);
	}

	public void trace(Object message, Throwable t) {
		log.trace(message, t);
	}

	public void trace(String message, Object... args) {
		if (log.isTraceEnabled()) {
			log.trace(format(message, args));
		}
	}

	public void trace(String message, Throwable t, Object... args) {
		if (log.isTraceEnabled()) {
			log.trace(format(message, args), t);
		}
	}

	public void debug(Object message) {
		log.debug(message);
	}

	public void debug(Object message, Throwable t) {
		log.debug(message, t);
	}

	public void debug(String message, Object... args) {
		if (log.isDebugEnabled()) {
			log.debug(format(message, args));
		}
	}

	public void debug(String message, Throwable t, Object... args) {
		if (log.isDebugEnabled()) {
			log.debug(format(message, args), t);
		}
	}

	public void info(Object message) {
		log.info(message);
	}

	public void info(Object message, Throwable t) {
		log.info(message, t);
	}

	public void info(String message, Object... args) {
		if (log.isInfoEnabled()) {
			log.info(format(message, args));
		}
	}

	public void info(String message, Throwable t, Object... args) {
		if (log.isInfoEnabled()) {
			log.info(format(message, args), t);
		}
	}

	public void warn(Object message) {
		log.warn(message);
	}

	public void warn(Object message, Throwable t) {
		log.warn(message, t);
	}

	public void warn(String message, Object... args) {
		if (log.isWarnEnabled()) {
			log.warn(format(message, args));
		}
	}

	public void warn(String message, Throwable t, Object... args) {
		if (log.isWarnEnabled()) {
			log.warn(format(message, args), t);
		}
	}

	public void error(Object message) {
		log.error(message);
	}

	public void error(Object message, Throwable t) {
		log.error(message, t);
	}

	public void error(Throwable t, String message) {
		log.error(message, t);
	}

	public void error(String message, Object... args) {
		if (log.isErrorEnabled()) {
			log.error(format(message, args));
		}
	}

	public void error(String message, Throwable t, Object... args) {
		if (log.isErrorEnabled()) {
			log.error(format(message, args), t);
		}
	}

	public void fatal(Object message) {
		log.fatal(message);
	}

	public void fatal(Object message, Throwable t) {
		log.fatal(message, t);
	}

	public void debugMsg(String key, Object... args) {
		if (log.isDebugEnabled()) {
			log.debug(message(key, args));
		}
	}

	public void debugMsg(String key, Throwable t, Object... args) {
		if (log.isDebugEnabled()) {
			log.debug(message(key, args), t);
		}
	}

	public void infoMsg(String key, Object... args) {
		if (log.isInfoEnabled()) {
			log.info(message(key, args));
		}
	}

	public void infoMsg(String key, Throwable t, Object... args) {
		if (log.isInfoEnabled()) {
			log.info(message(key, args), t);
		}
	}

	public void warnMsg(String key, Object... args) {
		if (log.isWarnEnabled()) {
			log.warn(message(key, args));
		}
	}

	public void warnMsg(String key, Throwable t, Object... args) {
		if (log.isWarnEnabled()) {
			log.warn(message(key, args), t);
		}
	}

	public void errorMsg(String key, Object... args) {
		if (log.isErrorEnabled()) {
			log.error(message(key, args));
		}
	}

	public void errorMsg(String key, Throwable t, Object... args) {
		if (log.isErrorEnabled()) {
			log.error(message(key, args), t);
		}
	}

	/**
	 * @return the java.util.logging logger of the same name
	 */
	public Logger toJavaLogger() {
		return Logger.getLogger(name);
	}
}
