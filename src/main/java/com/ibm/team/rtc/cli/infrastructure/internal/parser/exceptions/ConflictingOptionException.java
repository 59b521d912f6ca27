/*
 * Signals that an option definition clashes with one already installed on some field. It keeps
 * both definitions, the field and the value. It extends Exception directly, so a catch for
 * MalformedCommandLineException does not catch it.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionDefinition;

import org.eclipse.osgi.util.NLS;

public class ConflictingOptionException extends Exception {
    private static final long serialVersionUID = 1L;
    final IOptionDefinition candidate;
    final IOptionDefinition alreadyInstalled;
    final String field;
    final String value;
    public ConflictingOptionException(IOptionDefinition candidate, IOptionDefinition alreadyInstalled, String field, String value) {
        this.candidate = candidate;
        this.alreadyInstalled = alreadyInstalled;
        this.field = field;
        this.value = value;
    }
    @Override
    public String getMessage() { return NLS.bind(Messages.ConflictingOptionException_0, new Object[] { field, candidate, value}); }
    
    public String getField() { return field; }
    public String getValue() { return value; }
    public IOptionDefinition getCandidate() { return candidate; }
    public IOptionDefinition getAlreadyInstalled() { return alreadyInstalled; }
}
