package com.ibm.team.server.monitoring.resources.expressions;

/**
 * Thrown when a rule doesn't properly parse and hence is invalid
 */
public class InvalidRuleException extends Exception {

    /**
     * Thrown by validateRule when a rule key has too few or too many segments or lacks the problem
     * prefix.
     */
    public InvalidRuleException() {
        super();
    }

    /**
     * @param arg0 the detail message
     */
    public InvalidRuleException(String arg0) {
        super(arg0);
    }

    /**
     * @param arg0 the cause
     */
    public InvalidRuleException(Throwable arg0) {
        super(arg0);
    }

    /**
     * @param arg0 the detail message
     * @param arg1 the cause
     */
    public InvalidRuleException(String arg0, Throwable arg1) {
        super(arg0, arg1);
    }

}
