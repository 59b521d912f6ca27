package com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * An MalformedOptException is thrown when a command line option is mangled.
 * 
 */
public class MalformedOptException extends MalformedCommandLineException {
    private static final long serialVersionUID = 6801804162315885763L;
    /**
     * Both are bound into the message in option, problem order. The superclass gets no message, so
     * the override of getMessage is the only source of text.
     */
    private final String option, problem;
    /**
     * Create a MalformedOptException
     * 
     * @param option
     *            The option that was mangled.
     * @param problem
     *            A description of the problem.
     */
    public MalformedOptException(String option, String problem) {
        this.option = option;
        this.problem = problem;
    }

    /**
     * Returns the reason for the exception.
     */
    @Override
    public String getMessage() { return NLS.bind(Messages.MalformedOptException_0, option, problem); }

    /**
     * Return the specific option that was malformed
     * 
     * @return The option that was malformed
     */
    public String getOption() { return option; }

    /**
     * Return the reason for the exception
     * 
     * @return the reason for the exception
     */
    public String getProblem() { return problem; }
}
