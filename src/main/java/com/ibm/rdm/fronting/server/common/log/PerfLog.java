package com.ibm.rdm.fronting.server.common.log;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;

/**
 * Timing of an operation, written to a log at debug level: how long the operation (or each
 * phase of it, started with {@link #startTiming(String)}) took, with what it worked on and what
 * came of it. Nothing is written, and little work is done, when the log does not write debug
 * messages. Also the loggers that the server's classes log through.
 */
public class PerfLog {

	/**
	 * A log with messages formatted as by {@link String#format(String, Object...)}.
	 */
	public static class Logger implements Log {

		private final Log log;

		Logger(Log log) {
			this.log = log;
		}

		private static String format(String format, Object... args) {
			return args == null || args.length == 0 ? format : String.format(Locale.ROOT, format, args);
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

		public boolean isFatalEnabled() {
			return log.isFatalEnabled();
		}

		public void trace(Object message) {
			log.trace(message);
		}

		public void trace(Object message, Throwable t) {
			log.trace(message, t);
		}

		public void debug(Object message) {
			log.debug(message);
		}

		public void debug(Object message, Throwable t) {
			log.debug(message, t);
		}

		public void info(Object message) {
			log.info(message);
		}

		public void info(Object message, Throwable t) {
			log.info(message, t);
		}

		public void warn(Object message) {
			log.warn(message);
		}

		public void warn(Object message, Throwable t) {
			log.warn(message, t);
		}

		public void error(Object message) {
			log.error(message);
		}

		public void error(Object message, Throwable t) {
			log.error(message, t);
		}

		public void fatal(Object message) {
			log.fatal(message);
		}

		public void fatal(Object message, Throwable t) {
			log.fatal(message, t);
		}

		/** Logs the exception, with its message as the log message. */
		public void warn(Throwable t) {
			log.warn(getExceptionMsg(t), t);
		}

		/** Logs the exception, with its message as the log message. */
		public void error(Throwable t) {
			log.error(getExceptionMsg(t), t);
		}

		public void tracef(String format, Object... args) {
			if (log.isTraceEnabled()) {
				log.trace(format(format, args));
			}
		}

		public void debugf(String format, Object... args) {
			if (log.isDebugEnabled()) {
				log.debug(format(format, args));
			}
		}

		public void infof(String format, Object... args) {
			if (log.isInfoEnabled()) {
				log.info(format(format, args));
			}
		}

		public void warnf(String format, Object... args) {
			if (log.isWarnEnabled()) {
				log.warn(format(format, args));
			}
		}

		public void warnf(Throwable t, String format, Object... args) {
			if (log.isWarnEnabled()) {
				log.warn(format(format, args), t);
			}
		}

		public void errorf(String format, Object... args) {
			if (log.isErrorEnabled()) {
				log.error(format(format, args));
			}
		}

		public void errorf(Throwable t, String format, Object... args) {
			if (log.isErrorEnabled()) {
				log.error(format(format, args), t);
			}
		}
	}

	/**
	 * A logger for profiling: it can also write whole models (at debug level).
	 */
	public static class ProfilingLogger extends Logger {

		ProfilingLogger(Log log) {
			super(log);
		}

		/**
		 * Writes the model as RDF/XML, after the message, when debug messages are written.
		 */
		public void logModel(Model model, String message) {
			if (isDebugEnabled()) {
				debug(message + "\n" + RDFWriterUtil.serializeModelToString(model)); //$NON-NLS-1$
			}
		}
	}

	/** The log of the timings of mappings between resources and their versions. */
	public static final ProfilingLogger mappingLogger = getPerfLogger("com.ibm.rdm.perf.mapping"); //$NON-NLS-1$

	/** The log of the timings of requests to other servers. */
	public static final ProfilingLogger commsPerfContextLogger = getPerfLogger("com.ibm.rdm.perf.comms"); //$NON-NLS-1$

	private static final String PERF_PREFIX = "perf."; //$NON-NLS-1$

	private final Log log;
	private final String name;
	private final boolean enabled;
	private String uriOrDetailedContext;
	private String extraMsg;
	private String phase;
	private long startNanos;
	private long slowTaskThresholdMs = -1;
	private long msNonCommsThreshold = -1;
	private boolean showMemoryUsage;
	private boolean profiling;

	private PerfLog(Log log, Object context, String operation, String detail, boolean startTiming) {
		this.log = log == null ? LogFactory.getLog(PerfLog.class) : log;
		this.enabled = this.log.isDebugEnabled();
		String contextName = null;
		if (context instanceof Class) {
			contextName = ((Class<?>) context).getSimpleName();
		} else if (context != null) {
			contextName = context.getClass().getSimpleName();
		}
		this.name = contextName == null ? operation : contextName + "." + operation; //$NON-NLS-1$
		this.uriOrDetailedContext = detail;
		if (startTiming) {
			startTiming();
		}
	}

	// Loggers

	/** @return the logger of the class */
	public static Logger getLogger(Class<?> c) {
		return new Logger(LogFactory.getLog(c));
	}

	/** @return the logger of the name */
	public static Logger getLogger(String name) {
		return new Logger(LogFactory.getLog(name));
	}

	/** @return the timing logger of the class (the class's name after "perf.") */
	public static ProfilingLogger getPerfLogger(Class<?> c) {
		return new ProfilingLogger(LogFactory.getLog(PERF_PREFIX + c.getName()));
	}

	/** @return the timing logger of the name */
	public static ProfilingLogger getPerfLogger(String name) {
		return new ProfilingLogger(LogFactory.getLog(name));
	}

	// Instances

	/** Times the operation, from now. */
	public static PerfLog getInstanceForLogger(Log log, String operation) {
		return new PerfLog(log, null, operation, null, true);
	}

	/** Times the operation on the resource (or other detail), from now. */
	public static PerfLog getInstanceForLogger(Log log, String operation, String detail) {
		return new PerfLog(log, null, operation, detail, true);
	}

	/** Times the operation on the resource that the request names, from now. */
	public static PerfLog getInstanceForLogger(Log log, String operation, HttpRequest request) {
		PerfLog perf = new PerfLog(log, null, operation, null, true);
		perf.setRequest(request);
		return perf;
	}

	/**
	 * Times the operation.
	 * 
	 * @param startTiming
	 *            whether timing starts now (otherwise at {@link #startTiming()})
	 * @param showMemoryUsage
	 *            whether the memory in use is logged with each timing
	 */
	public static PerfLog getInstanceForLogger(Log log, String operation, boolean startTiming, boolean showMemoryUsage) {
		PerfLog perf = new PerfLog(log, null, operation, null, startTiming);
		perf.setShowMemoryUsage(showMemoryUsage);
		return perf;
	}

	/** Times the operation of the object (or class), from now. */
	public static PerfLog getInstanceForLogger(Log log, Object context, String operation) {
		return new PerfLog(log, context, operation, null, true);
	}

	/**
	 * Times the operation of the object (or class).
	 * 
	 * @param startTiming
	 *            whether timing starts now (otherwise at {@link #startTiming()})
	 */
	public static PerfLog getInstanceForLogger(Log log, Object context, String operation, boolean startTiming) {
		return new PerfLog(log, context, operation, null, startTiming);
	}

	/**
	 * Times the operation of the object (or class) on the resource (or other detail).
	 * 
	 * @param startTiming
	 *            whether timing starts now (otherwise at {@link #startTiming()})
	 */
	public static PerfLog getInstanceForLogger(Log log, Object context, String operation, String detail, boolean startTiming) {
		return new PerfLog(log, context, operation, detail, startTiming);
	}

	/** Times the operation, from now, and profiles it: every timing is logged, however short. */
	public static PerfLog getInstanceWithProfiling(ProfilingLogger log, String operation) {
		PerfLog perf = new PerfLog(log, null, operation, null, true);
		perf.profiling = true;
		return perf;
	}

	/** Times a request to another server, from now. */
	public static PerfLog getInstanceForCommsPerf(String operation, HttpRequest request) {
		return getInstanceForLogger(commsPerfContextLogger, operation, request);
	}

	// Settings

	/** @return whether timings are logged */
	public boolean isEnabled() {
		return enabled;
	}

	/** Logs, with each timing, the memory that is in use. */
	public void setShowMemoryUsage(boolean showMemoryUsage) {
		this.showMemoryUsage = showMemoryUsage;
	}

	/** A timing that reaches the threshold (ms) is logged at info level too; negative for none. */
	public void setSlowTaskThreshold(long thresholdMs) {
		this.slowTaskThresholdMs = thresholdMs;
	}

	/**
	 * A timing shorter than the threshold (ms) is not logged, unless profiling; negative for
	 * none. It keeps quick work that makes no requests out of the log.
	 */
	public void setMsNonCommsThreshold(long thresholdMs) {
		this.msNonCommsThreshold = thresholdMs;
	}

	/** Sets what the operation works on (such as a resource URI), logged with each timing. */
	public void setUriOrDetailedContext(String uriOrDetailedContext) {
		this.uriOrDetailedContext = uriOrDetailedContext;
	}

	/** Sets what the operation works on to the request's method and URI. */
	public void setRequest(HttpRequest request) {
		if (request != null && request.getRequestLine() != null) {
			this.uriOrDetailedContext = request.getRequestLine().getMethod() + " " + request.getRequestLine().getUri(); //$NON-NLS-1$
		}
	}

	/** Sets a message logged with the next timing. */
	public void setExtraMsg(Object extraMsg) {
		this.extraMsg = extraMsg == null ? null : String.valueOf(extraMsg);
	}

	/** Sets the status of the response as the message logged with the next timing. */
	public void setExtraMsg(HttpResponse response) {
		setExtraMsg(response == null ? null : response.getStatusLine());
	}

	// Timing

	/** Starts (again) timing the operation. */
	public void startTiming() {
		startTiming(null);
	}

	/** Starts timing a phase of the operation. */
	public void startTiming(String phase) {
		this.phase = phase;
		this.extraMsg = null;
		this.startNanos = System.nanoTime();
	}

	/** Starts timing a phase of the operation, the phase's name and its number. */
	public void startTiming(String phase, int number) {
		startTiming(phase == null ? String.valueOf(number) : phase + " " + number); //$NON-NLS-1$
	}

	/** Starts timing a phase of the operation, named by the format and arguments. */
	public void startTimingf(String format, Object... args) {
		startTiming(enabled ? Logger.format(format, args) : format);
	}

	/** Logs the time since timing started. */
	public void endTiming() {
		end(null, null, null);
	}

	/** Logs the time since timing started, with the result (a count, a status, a message). */
	public void endTiming(Object result) {
		end(result == null ? null : String.valueOf(result), null, null);
	}

	/** Logs the time since timing started, with the result and what goes with it. */
	public void endTiming(String result, Object detail) {
		end(result + " " + detail, null, null); //$NON-NLS-1$
	}

	/** Logs the time since timing started, with the status of the response. */
	public void endTiming(HttpResponse response) {
		end(response == null ? null : String.valueOf(response.getStatusLine()), null, null);
	}

	/**
	 * Logs the time since timing started, and that the operation failed.
	 * 
	 * @return the failure, for the caller to throw
	 */
	public Throwable endTiming(Throwable failure) {
		end("failed: " + getExceptionMsg(failure), null, null); //$NON-NLS-1$
		return failure;
	}

	/**
	 * Logs the time since timing started and that the operation failed; the failure goes to the
	 * logger at error level as well.
	 * 
	 * @return the failure, for the caller to throw
	 */
	public Throwable endTiming(Log errorLog, Throwable failure) {
		end("failed: " + getExceptionMsg(failure), errorLog, failure); //$NON-NLS-1$
		return failure;
	}

	/**
	 * Logs the time since timing started and that the operation failed, with the message made of
	 * the format and arguments; that message and the failure go to the logger at error level as
	 * well.
	 * 
	 * @return the failure, for the caller to throw
	 */
	public Throwable endTiming(Log errorLog, Throwable failure, String format, Object... args) {
		end(Logger.format(format, args) + ": " + getExceptionMsg(failure), errorLog, failure); //$NON-NLS-1$
		return failure;
	}

	/**
	 * Logs the time since timing started, and the error message made of the format and
	 * arguments, at error level.
	 */
	public void endTimingOnError(String format, Object... args) {
		end(Logger.format(format, args), log, null);
	}

	private void end(String result, Log errorLog, Throwable failure) {
		long elapsedMs = (System.nanoTime() - startNanos) / 1000000L;
		boolean slow = slowTaskThresholdMs >= 0 && elapsedMs >= slowTaskThresholdMs;
		if (errorLog != null) {
			errorLog.error(message(elapsedMs, result), failure);
		} else if (slow && log.isInfoEnabled()) {
			log.info(message(elapsedMs, result));
		} else if (enabled && (profiling || msNonCommsThreshold < 0 || elapsedMs >= msNonCommsThreshold)) {
			log.debug(message(elapsedMs, result));
		}
		extraMsg = null;
	}

	private String message(long elapsedMs, String result) {
		StringBuilder sb = new StringBuilder(name);
		if (phase != null) {
			sb.append(" [").append(phase).append(']'); //$NON-NLS-1$
		}
		if (uriOrDetailedContext != null) {
			sb.append(" (").append(uriOrDetailedContext).append(')'); //$NON-NLS-1$
		}
		sb.append(' ').append(elapsedMs).append(" ms"); //$NON-NLS-1$
		if (result != null) {
			sb.append(": ").append(result); //$NON-NLS-1$
		}
		if (extraMsg != null) {
			sb.append(" - ").append(extraMsg); //$NON-NLS-1$
		}
		if (showMemoryUsage) {
			Runtime runtime = Runtime.getRuntime();
			sb.append(" mem=").append((runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024)).append("MB"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.toString();
	}

	// Messages

	/** Logs the message (at debug level), after the operation's name. */
	public void log(String message) {
		if (enabled) {
			log.debug(name + ": " + message); //$NON-NLS-1$
		}
	}

	/** Logs the message made of the format and arguments (at debug level), after the operation's name. */
	public void log(String format, Object... args) {
		if (enabled) {
			log.debug(name + ": " + Logger.format(format, args)); //$NON-NLS-1$
		}
	}

	/**
	 * Logs the message made of the format and arguments at error level, to the given log (to this
	 * one where it is null).
	 */
	public void logError(Log errorLog, String format, Object... args) {
		(errorLog == null ? log : errorLog).error(name + ": " + Logger.format(format, args)); //$NON-NLS-1$
	}

	/**
	 * Logs the message made of the format and arguments at warning level, to the given log (to
	 * this one where it is null).
	 */
	public void logWarn(Log warnLog, String format, Object... args) {
		(warnLog == null ? log : warnLog).warn(name + ": " + Logger.format(format, args)); //$NON-NLS-1$
	}

	/** Logs the failure at error level. */
	public void logError(Throwable failure) {
		log.error(name + ": " + getExceptionMsg(failure), failure); //$NON-NLS-1$
	}

	// Helpers

	/**
	 * @return the kind of the exception and its message, and those of its causes, for a log line
	 */
	public static String getExceptionMsg(Throwable t) {
		if (t == null) {
			return "null"; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder();
		for (Throwable cause = t; cause != null; cause = cause.getCause() == cause ? null : cause.getCause()) {
			if (sb.length() > 0) {
				sb.append(" <- "); //$NON-NLS-1$
			}
			sb.append(cause.getClass().getSimpleName());
			if (cause.getMessage() != null) {
				sb.append(": ").append(cause.getMessage()); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}

	/**
	 * @return the URI shortened for a log line: with a length of 0 its last path segment, else its
	 *         last characters, at most that many, after "..."; null for null
	 */
	public static String abbreviateUri(String uri, int length) {
		if (uri == null) {
			return null;
		}
		if (length <= 0) {
			String trimmed = uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri; //$NON-NLS-1$
			return trimmed.substring(trimmed.lastIndexOf('/') + 1);
		}
		return uri.length() <= length ? uri : "..." + uri.substring(uri.length() - length); //$NON-NLS-1$
	}
}
