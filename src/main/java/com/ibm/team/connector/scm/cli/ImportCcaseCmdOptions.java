/*
 * Builds the option set for the ClearCase import subcommand: repository location, data directory,
 * target stream, component and folder options, baseline name and description, and an init-args
 * file. Each call to getOptions creates a new Options object and registers everything on it
 * through SubcommandUtil and superclass helpers. Command code then reads parsed values back
 * through the public OPT_ keys.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

/**
 * <pre>
 * 
 * Description: Wrapper class for the ClearCase import subcommand arguments
 * </pre>
 * 
 */
public class ImportCcaseCmdOptions extends CcConnectorCmdOptions {
    /**
     * Each name string serves as both the OptionKey identity and the long flag, so renaming one
     * changes both.
     */
    private static final String STREAM = "stream"; //$NON-NLS-1$

    private static final String BASELINE_NAME = "baselineName"; //$NON-NLS-1$

    private static final String BASELINE_DESC = "baselineDescription"; //$NON-NLS-1$

    public static final IOptionKey OPT_STREAM = new OptionKey(STREAM);

    public static final IOptionKey OPT_BASELINE_NAME = new OptionKey(BASELINE_NAME);

    public static final IOptionKey OPT_BASELINE_DESC = new OptionKey(BASELINE_DESC);

	public Options getOptions() throws ConflictingOptionException {
		Options options = new Options(false, true);
		SubcommandUtil.addRepoLocationToOptions(options);
        addDataDirOption(options, CliMessages.ImportCcaseCmd_DATA_DIR);
        // The short flags s, N and D sit beside those the helpers add, and getOptions declares
        // ConflictingOptionException for such registrations.
        options.addOption(OPT_STREAM, String.valueOf('s'), STREAM,
                CliMessages.ImportCcaseCmd_STREAM, 1);
        addComponentAndFolderOptions(options, null, null);
        options.addOption(OPT_BASELINE_NAME, String.valueOf('N'), BASELINE_NAME,
                CliMessages.ImportCcaseCmd_BASELINE_NAME, 1);
        options.addOption(OPT_BASELINE_DESC, String.valueOf('D'), BASELINE_DESC,
                CliMessages.ImportCcaseCmd_BASELINE_DESC, 1);
        addInitArgsFileOption(options);
        options.setLongHelp(CliMessages.ImportCcaseCmd_LONG_HELP);
		return options;
	}

}
