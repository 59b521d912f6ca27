/*
 * Builds CLIClientException values that wrap an Eclipse ERROR status under one plugin id, with a
 * numeric code: 1 for argument syntax, 3 for general failure and 7 for internal errors. Most
 * factories go through createException. The collection form of internalError instead gathers each
 * exception into a MultiStatus child. showStatusException prints such a status to an error stream
 * and walks nested MultiStatus trees through writeChildStatuses.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.util;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;
import com.ibm.team.rtc.cli.infrastructure.internal.core.CLIClientException;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration;

import java.io.PrintStream;
import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class StatusHelper {
	 
	   /**
     * Construct a {@link CLIClientException} that represents an argument syntax error.
     *
     * @param message The error message
     * @param config The client config (used to determine command help)
     * @return the exception
     */
    public static CLIClientException argSyntax(String message, IClientConfiguration config) {
        CharSequence cmdName = SubcommandUtil.getExecutionString(config.getSubcommandDefinition());
        // If the running command's execution string is exactly "help", the appended hint is bound
        // with only the app name. Any other command gets a hint bound with both the app name and
        // the command name.
        if (cmdName.toString().equals("help")) //$NON-NLS-1$
        {
            return createException(NLS.bind(Messages.Application_CONCATENATE, message, 
                    NLS.bind(Messages.Application_1, config.getContext().getAppName())), 1, null);
        }
        return createException(NLS.bind(Messages.Application_CONCATENATE, message, NLS.bind(Messages.Application_2, config.getContext().getAppName(), cmdName)), 1, null);
    }

    /**
     * Create an exception that represents a general failure.
     *
     * @param message the error message
     * @param t the cause, may be null
     * @return the exception
     */
    public static CLIClientException failure(String message, Throwable t) {
        // Create the appropriate status representing the error
        return createException(message, 3, t);
    }

    public static CLIClientException internalError(String message)
    {
        return createException(message, 7, null);
    }

    public static CLIClientException internalError(String message, Exception e)
    {
        return createException(message, 7, e);
    }

    public static CLIClientException internalError(String message, Collection<CLIClientException> exs)
    {
        // Each child is an ERROR status with code 7, carrying the exception's message and the
        // exception itself as cause. An empty collection gives a MultiStatus with no children.
        MultiStatus multi = new MultiStatus("com.ibm.team.rtc.cli.infrastructure", 7, message, null); //$NON-NLS-1$
        for(CLIClientException ex : exs)
        {
            multi.add(new Status(IStatus.ERROR, "com.ibm.team.rtc.cli.infrastructure", 7, ex.getMessage(), ex)); //$NON-NLS-1$
        }
        return new CLIClientException(multi);
    }

    /**
     * Severity is always ERROR; t may be null, as argSyntax and the one-argument internalError
     * pass it.
     */
    public static CLIClientException createException(String message, int errorCode, Throwable t)
    {
        return new CLIClientException(new Status(IStatus.ERROR, "com.ibm.team.rtc.cli.infrastructure", errorCode, message, t)); //$NON-NLS-1$
    }

    public static void showStatusException(IStatus status, PrintStream err)
    {
        // Only a MultiStatus prints its message. A plain status writes nothing unless it carries
        // an exception, and then only the stack trace.
        if (status.isMultiStatus())
        {
            if (status.getException() != null)
            {
                err.println(Messages.Application_24);
                status.getException().printStackTrace(err);
            }
            MultiStatus multi = (MultiStatus) status;
            // The prefix is printed only when there are at least two children, on the same line as
            // the top message.
            if (multi.getChildren().length > 1) {
                err.print(Messages.Application_25);
            }
            err.println(status.getMessage());
            if (multi.getException() != null)
            {
                multi.getException().printStackTrace(err);
            }
            writeChildStatuses(multi, err);
        }
        else
        {
            if (status.getException() != null)
            {
                status.getException().printStackTrace(err);
            }
        }
    }


    /**
     * Works depth-first. A child without an exception prints its message; otherwise it prints its
     * stack trace. Two blank lines follow each child, then any nested children.
     */
    private static void writeChildStatuses(MultiStatus multi, PrintStream err)
    {
        for (IStatus child : multi.getChildren())
        {
            if (child.getException() == null) {
                err.println(NLS.bind(Messages.Application_26,child.getMessage()));
            } else {
                child.getException().printStackTrace(err);
            }
            err.println();
            err.println();
            if (child.isMultiStatus())
            {
                writeChildStatuses((MultiStatus) child, err);
            }
        }
    }

	
}
