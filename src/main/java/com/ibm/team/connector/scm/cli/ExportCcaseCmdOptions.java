/*
 * Declares the command-line options of an export command: option name strings, the option keys
 * built from them, and getOptions, which registers them all on a new Options set. Inherited
 * helpers add the shared input root, data directory, view tag and init-args options around the
 * command's own ones. The calls run in a fixed order, and that order is the order in which the set
 * receives its options. Each name string is used both to build its key and as the long name passed
 * to addOption.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class ExportCcaseCmdOptions extends CcConnectorCmdOptions {

    
    /**
     * These three names are private, so only this class uses them directly, while the filter names
     * below are public.
     */
    private static final String CHANGE_SET_COMMENT_FORMAT = "changeSetCommentFormat"; //$NON-NLS-1$

    private static final String PREV_DIRS = "prevDirs"; //$NON-NLS-1$

    private static final String PREV_DIRS_FILE = "prevDirsFile"; //$NON-NLS-1$

    public static final String NO_HISTORY = "noHistory"; //$NON-NLS-1$

    public static final String NO_MERGE_PREDECESSORS = "noMergePredecessors"; //$NON-NLS-1$

    public static final String NO_OBSOLETE_BRANCHES = "noObsoleteBranches"; //$NON-NLS-1$

    public static final String ONLY_PREDECESSORS = "onlyPredecessors"; //$NON-NLS-1$

    public static final String SINCE = "since"; //$NON-NLS-1$
    
    /**
     * Each key wraps its matching name string, so a key and the long option name it is registered
     * under always match.
     */
    public static final IOptionKey OPT_CHANGE_SET_COMMENT_FORMAT = new OptionKey(CHANGE_SET_COMMENT_FORMAT);

    public static final IOptionKey OPT_PREV_DIRS = new OptionKey(PREV_DIRS);

    public static final IOptionKey OPT_PREV_DIRS_FILE = new OptionKey(PREV_DIRS_FILE);

    public static final IOptionKey OPT_NO_HISTORY = new OptionKey(NO_HISTORY);

    public static final IOptionKey OPT_NO_MERGE_PREDECESSORS = new OptionKey(NO_MERGE_PREDECESSORS);

    public static final IOptionKey OPT_ONLY_PREDECESSORS = new OptionKey(ONLY_PREDECESSORS);

    public static final IOptionKey OPT_NO_OBSOLETE_BRANCHES = new OptionKey(NO_OBSOLETE_BRANCHES);
    
    public static final IOptionKey OPT_SINCE = new OptionKey(SINCE);

    @Override
    public Options getOptions() throws ConflictingOptionException {
        // A new Options object is built on every call, so separate calls share no option state.
        Options options = new Options(false, true);

        // Here null is passed where the next helper passes a help message.
        addInputRootOption(options, null);
        addDataDirOption(options, CliMessages.ExportCcaseCmd_DATA_DIR);
        // Only this option gets a short name, the letter F; every other addOption call passes null
        // in that place.
        options.addOption(OPT_CHANGE_SET_COMMENT_FORMAT, Character.toString('F'),
                CHANGE_SET_COMMENT_FORMAT,
                CliMessages.ExportCcaseCmd_CHANGE_SET_COMMENT_FORMAT,
                1);
        // Both prev-dirs options pass -1 as the last argument, while the comment-format and since
        // options pass 1.
        options.addOption(OPT_PREV_DIRS, null, PREV_DIRS,
                CliMessages.ExportCcaseCmdOptions_PREV_DIRS_HELP,
                -1);
        options.addOption(OPT_PREV_DIRS_FILE, null, PREV_DIRS_FILE,
                CliMessages.ExportCcaseCmdOptions_PREV_DIRS_FILE_HELP,
                -1);
        addViewTagsOption(options, CliMessages.ExportCcaseCmdOptions_VIEW_TAGS_HELP, CliMessages.ExportCcaseCmdOptions_VIEW_TAGS_FILE_HELP);
        // filters:
        options.addOption(OPT_NO_HISTORY, null, NO_HISTORY,
                CliMessages.ExportCcaseCmdOptions_NO_HISTORY,
                0);
        options.addOption(OPT_NO_MERGE_PREDECESSORS, null, NO_MERGE_PREDECESSORS,
                CliMessages.ExportCcaseCmdOptions_NO_MERGE_PREDS,
                0);
        options.addOption(OPT_ONLY_PREDECESSORS, null, ONLY_PREDECESSORS,
                CliMessages.ExportCcaseCmdOptions_ONLY_PREDS,
                0);
        options.addOption(OPT_NO_OBSOLETE_BRANCHES, null, NO_OBSOLETE_BRANCHES,
                CliMessages.ExportCcaseCmdOptions_NO_OBSOLETE_BRANCHES,
                0);
        options.addOption(OPT_SINCE, null, SINCE,
                CliMessages.ExportCcaseCmdOptions_SINCE,
                1);
        // general options:
        addInitArgsFileOption(options);
        // The long help is set after every option has been added, just before the set is returned.
        options.setLongHelp(CliMessages.ExportCcaseCmd_LONG_HELP);
        return options;
    }
}
