package com.ibm.team.repository.common.serialize;

/**
 * Represents a mechanism that can make adjustments to exception stack traces.
 * 
 */

public interface IStackAdjuster {
    /**
     * Transform the passed stack trace.
     * 
     * @param stackTrace  the original stack trace from the exception
     * @param start       the first stack frame of interest in the exception
     * 
     * @return an adjusted stack trace
     */
    StackTraceElement[] adjustFrames(StackTraceElement[] stackTrace, int start);
}
