/*
 * Builds the options for listing sync roots. It requires exactly one stream rather than one or
 * more, and sets that requirement before the shared connector options are built.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class ListSyncRootsCmdOptions extends CcConnectorCmdOptions {

	@Override
	public Options getOptions() throws ConflictingOptionException {
		setHasStreamOption(StreamsOption.ONE_STREAM);
		Options options = ccConnectorCmdOptions();
		options.setLongHelp(CliMessages.ListSyncRootsCmdOptions_LONG_HELP);
		return options;
	}

}
