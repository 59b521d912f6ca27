/*
 * Builds the options for listing clones: the shared connector options, a long help text and a
 * component option. It sets no stream requirement, so the inherited setting is left as it is.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class ListClonesOptions extends CcConnectorCmdOptions {	
	private static final String COMPONENT = "component"; //$NON-NLS-1$
	public static final IOptionKey OPT_COMPONENT = new OptionKey(COMPONENT);

	
	@Override
	public Options getOptions() throws ConflictingOptionException {
		Options options = ccConnectorCmdOptions();
		options.setLongHelp(CliMessages.ListClonesOptions_HELP_LIST_CLONES);
		// The trailing 1 means -c/--component takes exactly one value.
		options.addOption(OPT_COMPONENT, String.valueOf('c'), COMPONENT, CliMessages.ListClonesOptions_HELP_LIST_CLONES_COMPONENT, 1);
		return options;
	}
}
