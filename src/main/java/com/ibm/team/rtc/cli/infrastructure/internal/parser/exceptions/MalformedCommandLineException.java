/*
 * Common base for the command-line parse errors, so one catch clause covers the overflow,
 * underflow, unknown-option and malformed cases.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions;

public class MalformedCommandLineException extends Exception {

    private static final long serialVersionUID = 6972721898382762915L;
    public MalformedCommandLineException() {}
    public MalformedCommandLineException(String item) { super(item);}
}
