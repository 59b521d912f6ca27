/*
 * Holds an unrecognized option; no message is passed to the superclass, so getMessage returns null
 * and the option is read through getOption.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions;

public class UnknownOptionException extends MalformedCommandLineException {
    private static final long serialVersionUID = -4628666385843743833L;
    private final String option;
    
    public UnknownOptionException(String item) { this.option = item; }
    
    public String getOption() { return option; }
}
