/*
 * Builds the option set for the update-importer connector command. It starts from the shared
 * connector options, adds two provider options with short flags c and j, adds the importer
 * options, and attaches the long help text.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class UpdateImporterCmdOptions extends CcConnectorCmdOptions {
    public static final String CC_PROVIDER= "ccprovider"; //$NON-NLS-1$
    public static final String JZ_PROVIDER= "jzprovider"; //$NON-NLS-1$
    
    /**
     * Each key wraps the same string that getOptions also passes as the option's long name.
     */
    public static final IOptionKey OPT_CC_PROVIDER= new OptionKey(CC_PROVIDER);
    public static final IOptionKey OPT_JZ_PROVIDER= new OptionKey(JZ_PROVIDER);

    @Override
    public Options getOptions() throws ConflictingOptionException {
        // The shared options are created first, so the options added below extend that set.
        Options options = ccConnectorCmdOptions();
		options.addOption(OPT_CC_PROVIDER, String.valueOf('c'), CC_PROVIDER, CliMessages.UpdateImporterCmdOptions_HELP_CCPROVIDER, 1);
		options.addOption(OPT_JZ_PROVIDER, String.valueOf('j'), JZ_PROVIDER, CliMessages.UpdateImporterCmdOptions_HELP_JZPROVIDER, 1);
		addImporterOptions(options);

        options.setLongHelp(CliMessages.UpdateImporterCmdOptions_LONG_HELP);
        return options;
    }
}
