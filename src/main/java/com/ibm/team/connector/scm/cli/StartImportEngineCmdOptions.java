/*
 * Builds the option set for starting the import engine by taking the shared connector options from
 * the base class, adding the importer options, and attaching this command's long help text.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class StartImportEngineCmdOptions extends CcConnectorCmdOptions {

    @Override
    public Options getOptions() throws ConflictingOptionException {
        Options options = ccConnectorCmdOptions();
        addImporterOptions(options);
        options.setLongHelp(CliMessages.StartImportEngineCmdOptions_LONG_HELP);
        return options;
    }
}
