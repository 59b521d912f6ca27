/*
 * Builds the option set for stopping the sync engine, which asks for one or more streams and
 * otherwise reuses the shared connector options plus its own long help.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class StopSyncEngineCmdOptions extends CcConnectorCmdOptions {

    @Override
    public Options getOptions() throws ConflictingOptionException {
        // The stream setting is made on this instance before the shared options are built in the
        // next step.
        setHasStreamOption(StreamsOption.ONE_OR_MORE_STREAMS);
        final Options options = ccConnectorCmdOptions();
        options.setLongHelp(CliMessages.StopSyncEngineCmdOptions_LONG_HELP);
        return options;
    }
}
