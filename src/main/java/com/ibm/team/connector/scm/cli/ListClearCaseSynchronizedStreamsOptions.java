/*
 * Builds the command-line options for listing synchronized streams. It sets the inherited stream
 * requirement to one or more streams, takes the shared connector options, and then adds a long
 * help text, a property-display flag and the diagnose options.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class ListClearCaseSynchronizedStreamsOptions extends CcConnectorCmdOptions {

	private static final String SHOW_PROPS = "showProperties"; //$NON-NLS-1$
    public static final IOptionKey OPT_SHOW_PROPS = new OptionKey(SHOW_PROPS);

    @Override
	public Options getOptions() throws ConflictingOptionException {
		this.setHasStreamOption(StreamsOption.ONE_OR_MORE_STREAMS);
		Options options = ccConnectorCmdOptions();
		options.setLongHelp(CliMessages.ListClearCaseSynchronizedStreamsOptionsLONG_HELP);
		// The trailing 0 means -s/--showProperties takes no value, so it acts as a plain on/off
		// flag.
		options.addOption(OPT_SHOW_PROPS, String.valueOf('s'), SHOW_PROPS, "show ClearCase and Jazz properties", 0);
		addDiagnoseOptions(options);
		return options;
	}
}
