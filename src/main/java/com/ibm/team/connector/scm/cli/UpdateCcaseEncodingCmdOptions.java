/*
 * Registers the options of the encoding-update command. These are a data directory, an encoding
 * name, and the paths to act on, which can come from a file named by -p or as positional version
 * paths, plus view tags. Base-class helpers add the data-directory and view-tag options, and this
 * class supplies their help messages.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.PositionalOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class UpdateCcaseEncodingCmdOptions extends CcConnectorCmdOptions {

    private static final String ENCODING_NAME = "encodingName";

    private static final String FILE_PATH = "filePath";

    public static final IOptionKey OPT_ENCODING_NAME = new OptionKey(ENCODING_NAME);

    public static final IOptionKey OPT_FILE_PATH = new OptionKey(FILE_PATH);

    /**
     * The minimum of zero lets a run give no positional paths, which suits supplying them through
     * the file option instead.
     */
    public static final PositionalOptionDefinition OPT_MANY_VERSION_PATHS = new PositionalOptionDefinition("version paths", 0, -1);

    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        addDataDirOption(options, CliMessages.UpdateCcaseEncodingCmd_DATA_DIR);
        // Here -e and -p each take the trailing argument 1, and their short letters must stay
        // distinct within this option set.
        options.addOption(OPT_ENCODING_NAME, String.valueOf('e'), ENCODING_NAME, CliMessages.UpdateCcaseEncodingCmd_ENCODING_NAME, 1);

        options.addOption(OPT_FILE_PATH, String.valueOf('p'), FILE_PATH, CliMessages.UpdateCcaseEncodingCmd_FILE_PATH, 1);
        options.addOption(OPT_MANY_VERSION_PATHS, CliMessages.UpdateCcaseEncodingCmd_FILE_PATH_OR_MORE_VERSION_PATHS);

        // The view-tag file help reuses the export command's message rather than a text of its
        // own.
        addViewTagsOption(options, CliMessages.UpdateCcaseEncodingCmdOptions_VIEW_TAGS, CliMessages.ExportCcaseCmdOptions_VIEW_TAGS_FILE_HELP);

        options.setLongHelp(CliMessages.UpdateCcaseEncodingCmd_LONG_HELP);
        return options;
    }
}
