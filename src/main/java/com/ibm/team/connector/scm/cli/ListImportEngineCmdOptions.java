/*
 * Builds the options for listing import engines by combining the shared connector options with the
 * importer options and a long help text. It sets no stream requirement and adds no diagnose
 * options.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class ListImportEngineCmdOptions extends CcConnectorCmdOptions {

	@Override
	public Options getOptions() throws ConflictingOptionException {
		Options options = ccConnectorCmdOptions();
		addImporterOptions(options);
		options.setLongHelp(CliMessages.ListImportEngineCmdOptions_LONG_HELP);
		return options;
	}

}
