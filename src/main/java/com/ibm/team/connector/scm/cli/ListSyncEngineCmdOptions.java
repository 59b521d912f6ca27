/*
 * Builds the options for listing sync engines. It first sets the inherited stream requirement to
 * one or more streams, then takes the shared connector options and adds a long help text.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class ListSyncEngineCmdOptions extends CcConnectorCmdOptions {

	@Override
	public Options getOptions() throws ConflictingOptionException {
		setHasStreamOption(StreamsOption.ONE_OR_MORE_STREAMS);
		Options options = ccConnectorCmdOptions();
		options.setLongHelp(CliMessages.ListSyncEnginesCmdOptions_LONG_HELP);
		return options;
	}

}
