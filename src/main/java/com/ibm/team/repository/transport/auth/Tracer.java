package com.ibm.team.repository.transport.auth;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Internal Tracer used to trace activity through the following methods.
 * 
 * @see debug(String, Object...)
 * @see trace(String, Object...)
 * @see enter(String, Object...)
 * @see leave(String, Object...)
 */
public class Tracer {
    /**
     * Named after this object's runtime class in every constructor, not after clazz; clazz only
     * prefixes the enter and leave lines.
     */
    private final Log _logger;
    private final int _indent;
    private final int INDENT_DEFAULT;
    private final Class<?> _class;

    public Tracer() {
        // Spaces added per nesting level, read once per instance. A non-numeric
        // jazz.trace.indentLevel makes the constructor throw NumberFormatException.
        INDENT_DEFAULT = Integer.parseInt(System.getProperty("jazz.trace.indentLevel", "2"));
        _class = null;
        _logger = LogFactory.getLog(getClass());
        _indent = INDENT_DEFAULT;
    }

    public Tracer(Class<?> clazz) {
        INDENT_DEFAULT = Integer.parseInt(System.getProperty("jazz.trace.indentLevel", "2"));
        _class = clazz;
        _logger = LogFactory.getLog(getClass());
        _indent = INDENT_DEFAULT;
    }

    public Tracer(Class<?> clazz, Log log) {
        INDENT_DEFAULT = Integer.parseInt(System.getProperty("jazz.trace.indentLevel", "2"));
        _class = clazz;
        // A null log falls back to one named after this object's runtime class.
        if (log == null) {
            _logger = LogFactory.getLog(getClass());
        } else {
            _logger = log;
        }
        _indent = INDENT_DEFAULT;
    }

    /*
     * Sets call depth indentation to the indent level (jazz.trace.indentLevel)
     * 
     * @see getCallDepth
     * @see setCallDepth
     * @see incrementCallDepth
     * @see decrementCallDepth
     */
    public void reset() {
        // Sets the current thread's depth to one indent step, not to zero, so later lines start
        // indented by that step.
        setCallDepth(_indent);
    }

    /**
     * Trace at DEBUG level
     */
    public void debug(String message, Object... args) {
        if (message == null) {
            return;
        }
        // Indent one step past the current depth, then restore it, so the depth is unchanged after
        // the call. The message is a String.format pattern, so a literal percent sign must be
        // written as %%.
        if (_logger.isDebugEnabled()) {
            StringBuffer buf = new StringBuffer(127);
            incrementCallDepth();
            buf.append(getIndentString());
            decrementCallDepth();
            buf.append(String.format(message, args));
            _logger.debug(buf.toString());
        }
    }

    /**
     * Trace at TRACE level
     */
    public void trace(String message, Object... args) {
        if (message == null) {
            return;
        }
        if (_logger.isTraceEnabled()) {
            StringBuffer buf = new StringBuffer(127);
            // Same one-step indent as debug, restored before logging.
            incrementCallDepth();
            buf.append(getIndentString());
            decrementCallDepth();
            buf.append(String.format(message, args));
            _logger.trace(buf.toString());
        }
    }

    /**
     * Trace at TRACE level an "[ENTERING]" message and increment indent for
     * trace messages.
     * 
     * @param message
     *            trace upon entrance into method
     */
    public void enter(String message, Object... args) {
        if (message == null) {
            return;
        }
        if (_logger.isTraceEnabled()) {
            // Depth grows before the line is built, so the [ENTERING] line and every debug or
            // trace line inside sit one step deeper. With indent 2 from depth 0: enter at 2
            // spaces, nested trace at 4, leave at 2, then depth 0.
            incrementCallDepth();
            StringBuffer buf = new StringBuffer(127);
            buf.append(getIndentString());
            buf.append("[ENTERING] ");
            if (_class != null) {
                buf.append(_class.getSimpleName());
                buf.append('#');
            }
            buf.append(String.format(message, args));
            _logger.trace(buf.toString());
        }
    }

    /**
     * Trace at TRACE level an "[EXITING]" message and decrement indent for
     * trace messages.
     * 
     * @param message
     *            trace upon leaving a method
     */
    public void leave(String message, Object... args) {
        if (message == null) {
            return;
        }
        if (_logger.isTraceEnabled()) {
            StringBuffer buf = new StringBuffer(127);
            buf.append(getIndentString());
            buf.append("[EXITING]  ");
            if (_class != null) {
                buf.append(_class.getSimpleName());
                buf.append('#');
            }
            buf.append(String.format(message, args));
            _logger.trace(buf.toString());
            // Decrement after logging so [EXITING] lines up with its [ENTERING]. Depth only
            // changes while TRACE is enabled, so an enter and its leave must see the same level
            // for the depth to return.
            decrementCallDepth();
        }
    }

    /*
     * The per-thread call depth of the tracer. Used to format the indentation
     * of trace messages.
     */
    private static ThreadLocal<Integer> _callDepth = new ThreadLocal<Integer>();

    /**
     * Return the call depth for the current thread and initialize it if it is
     * null. Used to track the level of indentation for trace messages.
     */
    private static Integer getCallDepth() {
        // The depth is static per thread, so all Tracer instances on one thread share it.
        Integer ndx = _callDepth.get();
        if (ndx == null) {
            ndx = Integer.valueOf(0);
            _callDepth.set(ndx);
        }
        return ndx;
    }

    /**
     * Sets the call depth of the Tracer object.
     */
    private void setCallDepth(int depth) {
        _callDepth.set(Integer.valueOf(depth));
    }

    /**
     * Increments the call depth of the Tracer object.
     */
    private void incrementCallDepth() {
        int ndx = getCallDepth();
        ndx += _indent;
        setCallDepth(ndx);
    }

    /**
     * Decrements the call depth of the Trace object. A call depth of 0 returns.
     */
    private void decrementCallDepth() {
        int ndx = getCallDepth();
        // A depth of zero stays zero, so a leave without a matching enter does not make it
        // negative.
        if (ndx == 0) {
            return;
        }
        ndx -= _indent;
        setCallDepth(ndx);
    }

    /**
     * Returns an indentation string with as many spaces as the current call
     * depth.
     */
    private String getIndentString() {
        int ndx = getCallDepth();
        char[] chars = new char[ndx];
        for (int i = 0; i < ndx; i++) {
            chars[i] = ' ';
        }
        return new String(chars);
    }
}
