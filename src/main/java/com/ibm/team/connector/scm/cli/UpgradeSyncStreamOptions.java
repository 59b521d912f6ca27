package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

/**
 * Option parser for the connector command that upgrades synchronized streams.
 *
 * The command takes one or more streams.
 */
public class UpgradeSyncStreamOptions extends CcConnectorCmdOptions {
	public UpgradeSyncStreamOptions() {
		super();
	}

    @Override
	public Options getOptions() throws ConflictingOptionException {
		// This is set before the base options are built, so they take the one-or-more-streams
		// rule.
		setHasStreamOption(StreamsOption.ONE_OR_MORE_STREAMS);
		Options options = ccConnectorCmdOptions();
		options.setLongHelp(CliMessages.UpgradeSyncStreamOptions_UpgradeSynchronizedStreamsOptionsLONG_HELP);
		return options;
	}
}
