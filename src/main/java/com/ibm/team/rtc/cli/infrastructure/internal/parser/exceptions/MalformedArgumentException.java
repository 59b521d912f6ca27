/*
 * Carries a bad command-line argument both as the exception message, through the superclass
 * constructor, and through getArgument.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions;

public class MalformedArgumentException extends MalformedCommandLineException {
    private static final long serialVersionUID = 1L;
    private final String arg;
    public MalformedArgumentException(String item) {
        super(item);
        arg = item;
    }
    public String getArgument() { return arg; }
}
