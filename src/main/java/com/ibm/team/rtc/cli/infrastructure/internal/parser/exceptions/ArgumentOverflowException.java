/*
 * Reports a command line that supplies more arguments than the parser allows, keeping the surplus
 * argument for the message and for callers.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;

import org.eclipse.osgi.util.NLS;

public class ArgumentOverflowException extends MalformedCommandLineException {
    final int expected;
    String extraArgument;

    /**
     * The expected value is the count the parser allowed, and the extra value is the argument that
     * went past it.
     */
    public ArgumentOverflowException(int expected, String extra) {
        this.expected = expected;
        this.extraArgument = extra;
    }
    @Override
    public String getMessage() { return NLS.bind(Messages.ArgumentOverflowException_0, extraArgument); }
    public String getExtraArgument() { return extraArgument; }
}
