/*
 * Builds the command-line option set for a sync-roots command. It chooses a single-stream setting,
 * takes the shared connector options, then adds an append flag, one or more sync-root paths, the
 * wait options and the long help.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class AddSyncRootsCmdOptions extends CcConnectorCmdOptions {
	private static final String APPEND = "append"; //$NON-NLS-1$
	
    /**
     * Public key shared with command code; the same object is registered as the append option in
     * getOptions.
     */
    public static final IOptionKey OPT_APPEND = new OptionKey(APPEND);

	@Override
	public Options getOptions() throws ConflictingOptionException {
		// Set before ccConnectorCmdOptions() runs, so the stream setting already holds when the
		// shared options are gathered.
		setHasStreamOption(StreamsOption.ONE_STREAM);
		Options options = ccConnectorCmdOptions();
		
        options.addOption(OPT_APPEND, String.valueOf('a'), 
               	APPEND, 
        		CliMessages.AddSyncRootsCmdOptions_DONT_REPLACE , 
        		0);

        options.addOption(OPT_MANY_PATHS, CliMessages.CcConnectorCmdOptions_HELP_ONE_OR_MORE_SYNC_ROOTS);
        addWaitOptions(options);
		options.setLongHelp(CliMessages.AddSyncRootsCmdOptions_LONG_HELP);
        
		return options;
	}

}
