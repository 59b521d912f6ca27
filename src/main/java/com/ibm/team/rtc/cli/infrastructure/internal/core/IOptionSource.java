package com.ibm.team.rtc.cli.infrastructure.internal.core;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

/**
 * An extra interface to allow for an ISubcommandDefinition or an
 * ISubcommand to return options
 */
public interface IOptionSource {
    /**
     * Throws when two option definitions conflict while the option set is being assembled.
     */
    public Options getOptions() throws ConflictingOptionException;
}
