/*
 * Builds the option set for a clones command on top of the shared connector options. It sets the
 * long help, then registers four more options with short forms X, s, D and c under the public keys
 * below, so code that reads parsed options can use the same key objects. Unlike the sync-roots
 * options, it sets no stream mode and adds no wait options.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class CcConnectorClonesCmdOptions extends CcConnectorCmdOptions 
{
    private static final String CHECK_DEPENDENCIES = "check-dependencies"; //$NON-NLS-1$
    private static final String SYNC = "sync"; //$NON-NLS-1$
    private static final String REMOVE_LINKS = "remove-links"; //$NON-NLS-1$
    private static final String COMPONENT = "component"; //$NON-NLS-1$
    
    /**
     * Each key wraps its long option name, so a key and the long form it is registered under
     * always match.
     */
    public static final IOptionKey OPT_REMOVE_LINKS = new OptionKey(REMOVE_LINKS);
    public static final IOptionKey OPT_SYNC = new OptionKey(SYNC);
    public static final IOptionKey OPT_CHECK_DEPENDENCIES = new OptionKey(CHECK_DEPENDENCIES);
    public static final IOptionKey OPT_COMPONENT = new OptionKey(COMPONENT);

	@Override
	public Options getOptions() throws ConflictingOptionException {		
		// Extra options are added on top of the shared set; a ConflictingOptionException is not
		// caught here but passed to the caller.
		Options options = ccConnectorCmdOptions();		
		
		options.setLongHelp(CliMessages.CcConnectorClonesCmdOptions_HELP_CLONES);
		
		// list or remove clones
		options.addOption(
				OPT_REMOVE_LINKS, 
				String.valueOf('X'), 
				REMOVE_LINKS, 
				CliMessages.CcConnectorClonesCmdOptions_HELP_CLONES_REMOVE_LINKS, 
				0);

		// sync a sync stream
		options.addOption(
				OPT_SYNC, 
				String.valueOf('s'), 
				SYNC, 
				CliMessages.CcConnectorClonesCmdOptions_HELP_SYNC, 
				1);
		
		// check dependencies
		options.addOption(
				OPT_CHECK_DEPENDENCIES, 
				String.valueOf('D'), 
				CHECK_DEPENDENCIES, 
				CliMessages.CcConnectorClonesCmdOptions_HELP_CHECK_DEPENDENCIES, 
				0);
		
		// list or remove clones for a component
		options
			.addOption(
					OPT_COMPONENT, 
					String.valueOf('c'), 
					COMPONENT, 
					CliMessages.CcConnectorClonesCmdOptions_HELP_CLONES_COMPONENT, 
					1);
		
		// The result holds the shared options plus remove-links, sync, check-dependencies and
		// component.
		return options;
	}

}
