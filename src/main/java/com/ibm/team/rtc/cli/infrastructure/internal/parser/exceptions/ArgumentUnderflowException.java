/*
 * Reports a command line with too few arguments. It carries the expected count, the received count
 * and the option definitions left unfilled, so callers can print a count-based message and also
 * list what is missing.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionDefinition;

import java.util.List;

import org.eclipse.osgi.util.NLS;

public class ArgumentUnderflowException extends MalformedCommandLineException {
    int expected;
    int received;
    List<? extends IOptionDefinition> missing;
    private static final long serialVersionUID = 5286443201016806658L;

    public ArgumentUnderflowException(int expectedArgCount, int receivedArgCount, List<? extends IOptionDefinition> missing) {
        expected = expectedArgCount;
        received = receivedArgCount;
        // The list is kept by reference, so any later change the caller makes to it shows through
        // getMissingArguments.
        this.missing = missing;
    }
    
    public int getExpectedArgCount() { return expected; }
    public int getReceivedArgCount() { return received; }
    @Override
    public String getMessage() { return NLS.bind(Messages.ArgumentUnderflowException_0, Integer.valueOf(getReceivedArgCount()), Integer.valueOf(getExpectedArgCount())); }
    public List<? extends IOptionDefinition> getMissingArguments(){ return missing; }
}
