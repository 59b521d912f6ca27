package com.ibm.team.rmm.client.common.log;

import com.ibm.team.rmm.client.common.exceptions.JfsCommonException;
import com.ibm.team.rmm.client.common.exceptions.RmpxRuntimeException;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.osgi.util.NLS;

/**
 * Provides an shim between the Rational Middleware Platform Exception library and the log4j logging interface.
 */
public class RmpxLog {

    // Holds the standard logging output to perform actions.
    private final Logger logger;

    /**
     * Returns a log instance for a class.  This should be used as follows:
     *
     *    private static final RmpxLog LOG = RmpxLog.getLog(Foo.class);
     *
     * @return Never null.
     */
    static public RmpxLog getLog(final Class<?> clazz) {
        // Each call returns a new wrapper. Log4j returns the same Logger for the same name, so all
        // wrappers for one class share its level and appenders.
        return new RmpxLog(clazz);
    }

    /**
     * Returns a log instance for a named string.  This should be used as follows:
     *
     *    private static final String LOG_NAME = "com.ibm.Foo";
     *    private static final RmpxLog LOG = RmpxLog.getLog(LOG_NAME);
     *
     * @return Never null.
     */
    static public RmpxLog getLog(final String clazzName) {
        // The same string name always maps to the same underlying log4j Logger.
        return new RmpxLog(clazzName);
    }

    /**
     * Builds a text report for an exception: an RDF report for RMPX exceptions, a stack trace otherwise.
     *
     * @param t the exception.
     * @param requestString the request string.  May be null.
     */
    static private String buildReport(final Throwable t, final String requestString) {

        // localT replaces t only when a legacy exception needs wrapping; the parameter itself is
        // left untouched.
        Throwable localT = t;

        // Fallback for legacy JfsCommonExceptions: wrap them as RMPX exceptions.
        if (t instanceof JfsCommonException) {
            // Wrapping lets legacy exceptions take the RDF report path below instead of producing
            // a bare stack trace.
            localT = new RmpxRuntimeException((JfsCommonException) t);
        }

        // If we have an RMPX exception produce a text RDF string.
        // Otherwise dump a stack trace for classic exceptions.
        String report;
        if (localT instanceof RmpxRuntimeException) {
            // requestString is passed through as given and may be null.
            report = ((RmpxRuntimeException)localT).reportRdf(requestString, null);

        } else {
            // Convert this exception into a string.
            StringWriter sw = new StringWriter();
            // Renders the full stack trace, including causes, into a string so it can be logged as
            // a single message.
            PrintWriter pw = new PrintWriter(sw);
            localT.printStackTrace(pw);
            pw.flush();

            report = sw.toString();
        }

        return report;
    }

    /**
     * See getLog as that is the builder method you should be using.
     */
    protected RmpxLog(final Class<?> clazz) {
        this.logger = Logger.getLogger(clazz);
    }

    /**
     * See getLog as that is the builder method you should be using.
     */
    protected RmpxLog(final String name) {
        this.logger = Logger.getLogger(name);
    }

    public void debug(final String message) {

        if (logger.isDebugEnabled()) {
            logger.debug(message);
        }
    }

    /**
     * The report is built only when debug is enabled, so building it costs nothing when debug
     * output is off. The report is then written through logger.error.
     */
    public void debug(final Throwable  t, final String requestString) {

        if (logger.isDebugEnabled()) {
            String report = buildReport(t,requestString);
            logger.error(report);
        }
    }

    public void error(final String message) {

        if (logger.isEnabledFor(Level.ERROR)) {
            logger.error(message);
        }
    }
    /**
     * NLS.bind fills {0}, {1}, and so on from bindings. Binding runs only when ERROR is enabled,
     * so disabled levels skip the formatting work.
     */
    public void error(final String message, final Object ... bindings) {
        if (logger.isEnabledFor(Level.ERROR)) {
            String localizedMessage = NLS.bind(message, bindings);
            logger.error(localizedMessage);
        }
    }

    public void error(final Throwable  t, final String requestString) {

        if (logger.isEnabledFor(Level.ERROR)) {
            String report = buildReport(t,requestString);
            logger.error(report);
        }
    }

    /**
     * Binding happens only after the INFO check, so unused messages are never formatted.
     */
    public void info(final String message, final Object ... bindings) {

        if (logger.isInfoEnabled()) {
            String localizedMessage = NLS.bind(message, bindings);
            logger.info(localizedMessage);
        }
    }

    /**
     * Lets callers skip building expensive messages when the level is off.
     */
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public boolean isErrorEnabled() {
        return logger.isEnabledFor(Level.ERROR);
    }

    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    public boolean isWarnEnabled() {
        return logger.isEnabledFor(Level.WARN);
    }

    /**
     * There is no guard here; log4j checks the level inside trace. The caller has already built
     * the message, though.
     */
    public void trace(final String message) {
        logger.trace(message);
    }

    public void warn(final String message) {

        if (logger.isEnabledFor(Level.WARN)) {
            logger.warn(message);
        }
    }

    public void warn(final String message, final Object ... bindings) {

        if (logger.isEnabledFor(Level.WARN)) {
            String localizedMessage = NLS.bind(message, bindings);
            logger.warn(localizedMessage);
        }
    }
}
