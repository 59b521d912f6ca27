/*
 * Exposes log4j loggers over REST: it lists the current loggers sorted by name, returns one
 * logger, and changes a logger's level through a PUT with a LogLevel body or a POST from an HTML
 * edit form. Each lookup by name goes through findLogger, and each response wraps a log4j Logger
 * in a LoggerEntry. The entry's URIs point back to the per-logger path, and its level is the
 * effective level translated through LogLevel. Level changes act at once on the live log4j logger,
 * and the methods that write run only past JazzDebugGuard.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.server.ReaderResource;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.Param;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Queryable;
import com.ibm.juno.server.converters.Traversable;
import com.ibm.team.repository.service.rest.JazzDebugGuard;

import java.net.URI;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Provides REST interface for viewing and modifying log4j logger levels.
 */
@RestResource(
path="/loggers",
messages="nls/messages",
properties={
	@Property(name="HtmlSerializer.uriAnchorText", value="lastToken")
},
converters={Traversable.class,Queryable.class}
)
public class LogLoggerService extends DebugRestServlet {

	private static final String NLS_loggerNotFound = "loggerNotFound";

	// Wraps the log4j levels in an enum so request content and parameters can name a level, with
	// innerLevel holding the log4j object that the setters apply.
	public static enum LogLevel{
		OFF(Level.OFF), FATAL(Level.FATAL), ERROR(Level.ERROR), WARN(Level.WARN), INFO(Level.INFO), DEBUG(Level.DEBUG), TRACE(Level.TRACE), ALL(Level.ALL);

		private Level innerLevel;

		LogLevel(Level innerLevel){
			this.innerLevel=innerLevel;
		}

		/**
		 * Matches by identity against the standard log4j constants, so any other Level instance
		 * yields null, and a LoggerEntry for such a logger then has a null level.
		 */
		private static LogLevel fromLevel(Level l){
			if(l==Level.OFF) return OFF;
			if(l==Level.FATAL) return FATAL;
			if(l==Level.ERROR) return ERROR;
			if(l==Level.WARN) return WARN;
			if(l==Level.INFO) return INFO;
			if(l==Level.DEBUG) return DEBUG;
			if(l==Level.TRACE) return TRACE;
			if(l==Level.ALL) return ALL;
			return null;
		}

	};

	/**
	 * GET /log/loggers
	 *
	 * @return A list of loggers.
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@RestMethod(name="GET", path="/")
	public Set<LoggerEntry> getAllLoggers() throws Exception {
		// Ordering by the name URI sorts entries by their encoded logger name, and two entries
		// with equal URIs would collapse into one.
		Set<LoggerEntry> l = new TreeSet<LoggerEntry>(new Comparator<LoggerEntry>() {
			public int compare(LoggerEntry o1, LoggerEntry o2) {
				return o1.name.compareTo(o2.name);
			}
		});
		// Each current logger becomes a LoggerEntry, and building its URIs can throw, which is why
		// the method declares Exception.
		for (Enumeration<Logger> e = LogManager.getCurrentLoggers(); e.hasMoreElements();) {
			l.add(new LoggerEntry(e.nextElement()));
		}
		return l;
	}

	/**
	 * GET /log/loggers/{name}
	 *
	 * @param name The logger name.
	 * @return The logger entry.
	 * @throws Exception
	 */
	@RestMethod(
		name="GET",
		path="/{name}/*",
		properties={
			@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}', options:'?method=OPTIONS', editLevel:'$R{servletURI}/editLevel?logger=$A{name}'}")
		}
	)
	public LoggerEntry getLogger(RestRequest req,
			@Attr String name) throws Exception {
		return new LoggerEntry(findLogger(req, name));
	}

	/**
	 * GET /log/loggers/editLevel
	 *
	 * @param logger Optional specifies the logger to edit in the form of a query parameter.
	 * @return A page for updating the level on a logger with the specified name.
	 *
	 * @throws Exception
	 */
	@RestMethod(name="GET", path="/editLevel")
	public ReaderResource getEditLevelPage(RestRequest req,
			@Param("logger") String logger) throws Exception {
		// With no logger parameter the page is returned without a "level" attribute; otherwise the
		// attribute carries the logger's effective, possibly inherited, level for the HTML
		// template.
		if (logger != null)
			req.setAttribute("level", findLogger(req, logger).getEffectiveLevel());
		return req.getReaderResource("LogLoggerEditLevel.html", true);
	}

	/**
	 * PUT /log/loggers/{name}/level
	 *
	 * @param name
	 * @param level
	 * @return The new logger level.
	 * @throws Exception
	 */
	@RestMethod(name="PUT", path="/{name}/level", guards={JazzDebugGuard.class})
	public LoggerEntry setLoggerLevel(RestRequest req,
			@Attr String name,
			@Content LogLevel level) throws Exception {
		Logger l = findLogger(req, name);
		// Sets the explicit level, so the effective level in the returned entry now matches it.
		l.setLevel(level.innerLevel);
		return new LoggerEntry(l);
	}

	private Logger findLogger(RestRequest req, String name){
		Logger l = LogManager.getLogger(name);
		// A missing logger becomes a 404 with a localized message that names it.
		if (l == null)
			throw new RestException(404, req.getMessage(NLS_loggerNotFound, name));
		return l;
	}

	/**
	 * POST /log/loggers/editLevel
	 *
	 * @param logger
	 * @param level
	 * @return OK
	 * @throws Exception
	 */
	@RestMethod(name="POST", path="/editLevel", guards={JazzDebugGuard.class})
	public String setLoggerLevel2(RestRequest req,
			@Param("logger") String logger,
			@Param("level") LogLevel level) throws Exception {
		// Unlike setLoggerLevel, this form handler returns the plain string "OK" rather than the
		// updated entry.
		findLogger(req, logger).setLevel(level.innerLevel);
		return "OK";
	}

	public static class LoggerEntry {
		public URI name;
		public LogLevel level;
		public URI parent;

		@SuppressWarnings("deprecation")
		public LoggerEntry(Logger logger) throws Exception {
			// The logger name is form-encoded so that it forms one path segment, e.g. "a.b c"
			// gives "repodebug/log/loggers/a.b+c".
			this.name = new URI("repodebug/log/loggers/" + URLEncoder.encode(logger.getName(), "UTF-8"));
			Logger p = (Logger) logger.getParent();
			// The parent stays null when there is no parent or when the parent's name equals the
			// logger's own.
			if (p != null && !p.getName().equals(logger.getName()))
				this.parent = new URI("repodebug/log/loggers/" + URLEncoder.encode(p.getName(), "UTF-8"));
			// Reports the effective level, inherited from the nearest ancestor with a level set,
			// not only a level set on this logger.
			this.level = LogLevel.fromLevel(logger.getEffectiveLevel());
		}
	}
}
