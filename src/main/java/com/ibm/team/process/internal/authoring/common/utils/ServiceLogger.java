package com.ibm.team.process.internal.authoring.common.utils;

import org.apache.commons.logging.Log;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Logger wrapper around a commons-logging {@link Log} that can also log
 * HttpMessage objects.
 * 
 */
public class ServiceLogger {

	private Log logger = null;

	/**
	 * Internal codes that tell log() which Log method to call; they are not Log's own levels.
	 */
	private static final int TRACE = 1;
	private static final int DEBUG = 2;
	private static final int INFO = 3;
	private static final int WARN = 4;
	private static final int ERROR = 5;
	private static final int FATAL = 6;

	public ServiceLogger(Log logger) {

		this.logger = logger;
	}

	/**
	 * Logs an message object with the TRACE level. Supports HttpMessage by
	 * deconstructing it to see basic request info (url, method, headers).
	 * 
	 * @param message
	 */
	public void trace(Object message) {

		trace(message, null);
	}

	/**
	 * Logs an message object and throwable with the TRACE level. Supports
	 * HttpMessage by deconstructing it to see basic request info (url, method,
	 * headers).
	 * 
	 * @param message
	 * @param t
	 */
	public void trace(Object message, Throwable t) {

		// Only HttpMessage output is guarded by the level check, because building it reads every
		// header and possibly the body. Other messages go straight to Log, which filters by
		// itself.
		if (message != null && message instanceof HttpMessage) {
			if (logger.isTraceEnabled()) {
				logHttpMessage(TRACE, (HttpMessage) message, t);
			}
		} else {
			logger.trace(message, t);
		}
	}

	/**
	 * Logs an message object with the DEBUG level. Supports HttpMessage by
	 * deconstructing it to see basic request info (url, method, headers).
	 * 
	 * @param message
	 */
	public void debug(Object message) {

		debug(message, null);
	}

	/**
	 * Logs an message object and throwable with the DEBUG level. Supports
	 * HttpMessage by deconstructing it to see basic request info (url, method,
	 * headers).
	 * 
	 * @param message
	 * @param t
	 */
	public void debug(Object message, Throwable t) {

		if (message != null && message instanceof HttpMessage) {
			if (logger.isDebugEnabled()) {
				logHttpMessage(DEBUG, (HttpMessage) message, t);
			}
		} else {
			logger.debug(message, t);
		}
	}

	/**
	 * Logs an message object with the INFO level. Supports HttpMessage by
	 * deconstructing it to see basic request info (url, method, headers).
	 * 
	 * @param message
	 */
	public void info(Object message) {

		info(message, null);
	}

	/**
	 * Logs an message object and throwable with the INFO level. Supports
	 * HttpMessage by deconstructing it to see basic request info (url, method,
	 * headers).
	 * 
	 * @param message
	 * @param t
	 */
	public void info(Object message, Throwable t) {

		if (message != null && message instanceof HttpMessage) {
			if (logger.isInfoEnabled()) {
				logHttpMessage(INFO, (HttpMessage) message, t);
			}
		} else {
			logger.info(message, t);
		}
	}

	/**
	 * Logs an message object with the WARN level. Supports HttpMessage by
	 * deconstructing it to see basic request info (url, method, headers).
	 * 
	 * @param message
	 */
	public void warn(Object message) {

		warn(message, null);
	}

	/**
	 * Logs an message object and throwable with the WARN level. Supports
	 * HttpMessage by deconstructing it to see basic request info (url, method,
	 * headers).
	 * 
	 * @param message
	 * @param t
	 */
	public void warn(Object message, Throwable t) {

		if (message != null && message instanceof HttpMessage) {
			if (logger.isWarnEnabled()) {
				logHttpMessage(WARN, (HttpMessage) message, t);
			}
		} else {
			logger.warn(message, t);
		}
	}

	/**
	 * Logs an message object with the ERROR level. Supports HttpMessage by
	 * deconstructing it to see basic request info (url, method, headers).
	 * 
	 * @param message
	 */
	public void error(Object message) {

		error(message, null);
	}

	/**
	 * Logs an message object and throwable with the ERROR level. Supports
	 * HttpMessage by deconstructing it to see basic request info (url, method,
	 * headers).
	 * 
	 * @param message
	 * @param t
	 */
	public void error(Object message, Throwable t) {

		if (message != null && message instanceof HttpMessage) {
			if (logger.isErrorEnabled()) {
				logHttpMessage(ERROR, (HttpMessage) message, t);
			}
		} else {
			logger.error(message, t);
		}
	}

	/**
	 * Logs an message object with the FATAL level. Supports HttpMessage by
	 * deconstructing it to see basic request info (url, method, headers).
	 * 
	 * @param message
	 */
	public void fatal(Object message) {

		fatal(message, null);
	}

	/**
	 * Logs an message object and throwable with the FATAL level. Supports
	 * HttpMessage by deconstructing it to see basic request info (url, method,
	 * headers).
	 * 
	 * @param message
	 * @param t
	 */
	public void fatal(Object message, Throwable t) {

		if (message != null && message instanceof HttpMessage) {
			if (logger.isFatalEnabled()) {
				logHttpMessage(FATAL, (HttpMessage) message, t);
			}
		} else {
			logger.fatal(message, t);
		}
	}

	/**
	 * Logs request/response info include RequestLine, headers, & request
	 * entity.
	 * 
	 * @param level
	 * @param message
	 * @param t
	 */
	private void logHttpMessage(int level, HttpMessage message, Throwable t) {

		if (message != null) {
			// Stays null for a message that is neither a request nor a response, so only its
			// headers are logged.
			HttpEntity entity = null;
			if (message instanceof HttpRequest) {
				HttpRequest request = (HttpRequest) message;
				log(level, request.getRequestLine().toString(), t);
				if (request instanceof HttpEntityEnclosingRequest) {
					entity = ((HttpEntityEnclosingRequest) request).getEntity();
				}
			} else if (message instanceof HttpResponse) {
				HttpResponse response = (HttpResponse) message;
				log(level, response.getStatusLine().toString(), t);
				entity = response.getEntity();
			}
			// Each header becomes its own line, indented five spaces, for example "
			// Content-Type: text/plain".
			if (message.getAllHeaders().length > 0) {
				for (Header header : message.getAllHeaders()) {
					log(level,
							String.format("     %s: %s", header.getName(), header.getValue()), t); //$NON-NLS-1$
				}
			} else {
				// This line always goes through debug(), whatever level was requested.
				debug("     <no headers>");
			}
			// Only repeatable entities are read, because reading a non-repeatable body would
			// consume it before it is sent or processed.
			if (entity != null && entity.isRepeatable()) {
				try {
					// A failure while reading the body is dropped, and the body line is left out.
					log(level, EntityUtils.toString(entity), t);
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	private void log(int level, String message, Throwable t) {

		// Unknown codes fall back to debug.
		switch (level) {
		case TRACE:
			logger.trace(message, t);
			break;
		case DEBUG:
			logger.debug(message, t);
			break;
		case INFO:
			logger.info(message, t);
			break;
		case WARN:
			logger.warn(message, t);
			break;
		case ERROR:
			logger.error(message, t);
			break;
		case FATAL:
			logger.fatal(message, t);
			break;
		default:
			logger.debug(message, t);
		}
	}
}
