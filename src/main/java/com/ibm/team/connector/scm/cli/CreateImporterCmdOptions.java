/*
 * Builds the option set for the create-importer subcommand. It takes the shared creation options
 * from commonCreationOptions, sets the long help, and adds an import user name (-i), its password
 * (-m) and the inherited stream selector. Callers read parsed values through the public OPT_ keys,
 * whose names are also the long option names.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

/**
 * Supported options used only by the create-importer subcommand.
 *
 */
public class CreateImporterCmdOptions
	extends CcConnectorCmdOptions {

	/** i option */
	public static final String IMPORT_USER = "import-user"; //NON-NLS-1$
	/** m option */
	public static final String IMPORT_USER_PASSWORD = "import-user-password"; //NON-NLS-1$

	// -i, --import-user import-user
	public static final IOptionKey OPT_IMPORT_USER =
		new OptionKey(IMPORT_USER);

	// -m, --import-user-password import-user-password
	public static final IOptionKey OPT_IMPORT_USER_PASSWORD =
		new OptionKey(IMPORT_USER_PASSWORD);



	/**
	 * Constructor
	 */
	public CreateImporterCmdOptions() { super(); }

	/**
	 * Create and return options definitions for the Create-importer subcommand.
	 */
	@Override
	public Options getOptions()
		throws ConflictingOptionException {
		// Starts from the inherited common creation options rather than a fresh Options object, so
		// the options defined there are included and only the importer-specific ones are added
		// here.
		Options options = commonCreationOptions();
		options.setLongHelp(CliMessages.CreateImporterCmdOptions_HELP_CREATE_IMPORTER);

		options.addOption(//
				OPT_IMPORT_USER, //
				String.valueOf('i'), //
				CreateImporterCmdOptions.IMPORT_USER, //
				CliMessages.CreateImporterCmdOptions_HELP_IMPORT_USER, //
				1 //
			);
		options.addOption(//
				OPT_IMPORT_USER_PASSWORD, //
				String.valueOf('m'), //
				CreateImporterCmdOptions.IMPORT_USER_PASSWORD, //
				CliMessages.CreateImporterCmdOptions_HELP_IMPORT_USER_PASSWORD, //
				1 //
			);

		// Unlike the calls above, this overload passes only the key and help text, for a key
		// inherited from CcConnectorCmdOptions rather than declared in this class.
		options.addOption(//
				OPT_STREAM_SELECTOR, //
				CliMessages.CreateImporterCmdOptions_HELP_STREAM //
			);

		return options;
	}
}
