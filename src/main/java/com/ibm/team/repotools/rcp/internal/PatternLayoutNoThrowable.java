package com.ibm.team.repotools.rcp.internal;

import org.apache.log4j.PatternLayout;

/**
 * Custom layout that reports that it handles a Throwable itself, so the Log4J
 * framework does not log a Throwable passed to the log method separately.
 *
 */
public class PatternLayoutNoThrowable extends PatternLayout {

    public PatternLayoutNoThrowable() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.log4j.PatternLayout#ignoresThrowable()
     */
    @Override
    public boolean ignoresThrowable() {
        // Returning false tells Log4J this layout renders the Throwable, so appenders do not write
        // the stack trace again.
        return false;
    }

}
