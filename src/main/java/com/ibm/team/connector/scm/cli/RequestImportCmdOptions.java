/*
 * Builds the options for requesting an import: the shared connector options plus the importer
 * options and a long help text. No stream requirement or diagnose options are added.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class RequestImportCmdOptions extends CcConnectorCmdOptions {

	@Override
	public Options getOptions() throws ConflictingOptionException {
		Options options = ccConnectorCmdOptions();
		addImporterOptions(options);
		options.setLongHelp(CliMessages.RequestImportCmdOptions_LONG_HELP);
		return options;
	}

}
