package com.ibm.team.rtc.cli.infrastructure.internal.core;

/**
 * An execution context is the environment used during execution of a subcommand. It provides things like the command
 * line input, the streams where output, error, and input are attached, and the current working directory
 */
public abstract class AbstractExecutionContext implements IExecutionContext {
    /**
     * Start time in epoch milliseconds, supplied by the subclass. This base class never reads the
     * clock itself.
     */
    private final long startTime;

    protected AbstractExecutionContext(final long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }
}
