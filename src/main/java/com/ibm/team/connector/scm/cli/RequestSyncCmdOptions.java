/*
 * Builds the options for requesting a sync. The inherited stream requirement is set to one or more
 * streams before the shared connector options are built, and then the long help and the wait
 * options are added.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class RequestSyncCmdOptions extends CcConnectorCmdOptions {

	@Override
	public Options getOptions() throws ConflictingOptionException {
		setHasStreamOption(StreamsOption.ONE_OR_MORE_STREAMS);
		Options options = ccConnectorCmdOptions();
		options.setLongHelp(CliMessages.RequestSyncCmdOptions_HELP_REQUEST_SYNC);
		addWaitOptions(options);
		return options;
	}

}
