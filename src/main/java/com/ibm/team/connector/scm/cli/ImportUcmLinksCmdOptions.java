/*
 * Builds the option set for the UCM links import subcommand: repository location, data directory,
 * project area and an init-args file, registered on a new Options object on each call.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

/**
 * <pre>
 * 
 * Description: Wrapper class for the UCM links import subcommand arguments
 * </pre>
 * 
 * 
 */
public class ImportUcmLinksCmdOptions extends CcConnectorCmdOptions {
    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        SubcommandUtil.addRepoLocationToOptions(options);
        addDataDirOption(options, CliMessages.ImportCcaseCmd_DATA_DIR);
        // OPT_PROJECT_AREA is inherited from CcConnectorCmdOptions; the data-directory help reuses
        // the ClearCase import message.
        options.addOption(OPT_PROJECT_AREA, String.valueOf('p'),
        		"project-area", CliMessages.CreateImporterCmdOptions_HELP_PROJECT_AREA, 1); //$NON-NLS-1$
        addInitArgsFileOption(options);
        options.setLongHelp(CliMessages.ImportUcmLinksCmdOption_LONG_HELP);
        return options;
    }
}
