package com.ibm.team.build.internal;

/**
 * It is used to listen to build log messages.
 * 
 */
public interface IBuildLogListener {
    /**
     * Invoked with a log message.
     * @param message the log message
     */
    public void log(String message);
}
