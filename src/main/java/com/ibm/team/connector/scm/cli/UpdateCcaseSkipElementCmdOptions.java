/*
 * Registers the options of the skip-element command. These are a data directory, the element paths
 * to act on, which can come from a file named by -p or as positional paths, and view tags.
 * Base-class helpers add the data-directory and view-tag options, and this class supplies the help
 * messages.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.PositionalOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class UpdateCcaseSkipElementCmdOptions extends CcConnectorCmdOptions {

    private static final String FILE_PATH = "filePath";

    public static final IOptionKey OPT_FILE_PATH = new OptionKey(FILE_PATH);

    /**
     * The minimum of zero lets a run give no positional element paths, which suits supplying them
     * through the file option instead.
     */
    public static final PositionalOptionDefinition OPT_MANY_ELEMENT_PATHS = new PositionalOptionDefinition("element paths", 0, -1);

    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        addDataDirOption(options, CliMessages.UpdateCcaseSkipElementCmd_DATA_DIR);

        options.addOption(OPT_FILE_PATH, String.valueOf('p'), FILE_PATH, CliMessages.UpdateCcaseSkipElementCmd_FILE_PATH, 1);
        options.addOption(OPT_MANY_ELEMENT_PATHS, CliMessages.UpdateCcaseSkipElementCmd_FILE_PATH_OR_MORE_ELEMENT_PATHS);

        // The view-tag file help reuses the export command's message rather than a text of its
        // own.
        addViewTagsOption(options, CliMessages.UpdateCcaseSkipElementCmdOptions_VIEW_TAGS, CliMessages.ExportCcaseCmdOptions_VIEW_TAGS_FILE_HELP);

        options.setLongHelp(CliMessages.UpdateCcaseSkipElementCmd_LONG_HELP);
        return options;
    }
}
