/*
 * Builds the option set for the compareCCase subcommand. getOptions starts from a new Options
 * object and adds the repository location through SubcommandUtil. It then adds the shared
 * data-dir, input-root, component/folder, view-tag and baseline options from
 * CcConnectorCmdOptions, each with compare-specific help text. Last come its own two verify
 * options, the long help and the init-args-file option. Callers read parsed values through the
 * public OPT_ keys.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

/**
 * Supported options used only by the compareCCase subcommand.
 */
public class CompareCCaseCmdOptions
	extends CcConnectorCmdOptions {

	/**
	 * The same string is used as the key name and as the long option name passed to addOption, so
	 * renaming it also changes how the option is spelled on the command line.
	 */
	private static final String VERIFY_METADATA = "verifyMetadata"; //NON-NLS-1$
	private static final String VERIFY_VERSION_HISTORY = "verifyVersionHistory"; //NON-NLS-1$

	/** -verifyMetadata option */
	public static final IOptionKey OPT_VERIFY_METADATA =
		new OptionKey(VERIFY_METADATA);

	/** -verifyVersionHistory option */
	public static final IOptionKey OPT_VERIFY_VERSION_HISTORY =
		new OptionKey(VERIFY_VERSION_HISTORY);


	/**
	 * Constructor
	 */
	public CompareCCaseCmdOptions() { super(); }

	/**
	 * Create and return options definitions for the compareCCase subcommand.
	 */
	@Override
	public Options getOptions()
		throws ConflictingOptionException {
		Options options = new Options(false, true);
		SubcommandUtil.addRepoLocationToOptions(options);
		addDataDirOption(options, CliMessages.CompareCCaseCmdOptions_HELP_DATA_DIR);
		addInputRootOption(options, CliMessages.CompareCCaseCmdOptions_HELP_INPUT_ROOT);
		addComponentAndFolderOptions(options,
				CliMessages.CompareCCaseCmdOptions_HELP_COMPONENT,
				CliMessages.CompareCCaseCmdOptions_HELP_FOLDER);
		addViewTagsOption(options, CliMessages.CompareCCaseCmdOptions_HELP_VIEW_TAGS,
			CliMessages.ExportCcaseCmdOptions_VIEW_TAGS_FILE_HELP);
		addBaselinesOption(options, CliMessages.CompareCCaseCmdOptions_HELP_BASELINES,
			CliMessages.CompareCCaseCmdOptions_HELP_BASELINES_FILE);
		// Passing null as the short name gives both verify options only a long form, unlike the -i
		// and -m options of the create-importer command.
		options.addOption(OPT_VERIFY_METADATA, null, VERIFY_METADATA, CliMessages.CompareCCaseCmdOptions_HELP_VERIFY_METADATA, 1);
		options.addOption(OPT_VERIFY_VERSION_HISTORY, null, VERIFY_VERSION_HISTORY, CliMessages.CompareCCaseCmdOptions_HELP_VERIFY_VERSION_HISTORY, 1);
		options.setLongHelp(CliMessages.CompareCCaseCmdOptions_LONG_HELP);
		addInitArgsFileOption(options);
		return options;
	}
}
