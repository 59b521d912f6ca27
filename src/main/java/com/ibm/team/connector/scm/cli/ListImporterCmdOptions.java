/*
 * Builds the options for listing importers from the shared connector options, the importer options
 * and a long help text, and then adds the diagnose options on top.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class ListImporterCmdOptions extends CcConnectorCmdOptions {

	@Override
	public Options getOptions() throws ConflictingOptionException {
		Options options = ccConnectorCmdOptions();
		addImporterOptions(options);
		options.setLongHelp(CliMessages.ListImporterCmdOptions_LONG_HELP);
		addDiagnoseOptions(options);
		return options;
	}

}
