/*
 * Declares the options for the workspace compare command. These are the directory option shared
 * with other commands and an exclude option with short name x and long name exclude.
 */
package com.ibm.team.filesystem.cli.tools.verify;

import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IOptionSource;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class EclipseWorkspaceCompareCmdOptions implements IOptionSource {

    /**
     * Public so EclipseWorkspaceCompareCmd can read every value given for it through getOptions.
     */
    public static IOptionKey OPT_EXCLUDES = new OptionKey("exclude");

    @Override
    public Options getOptions() throws ConflictingOptionException {
        Options options= new Options(false);
        options.setLongHelp("TOOLS: Verify that a CFA is in sync with a remote workspace.");
        options.addOption(CommonOptions.OPT_DIRECTORY, CommonOptions.OPT_DIRECTORY_HELP);
        options.addOption(OPT_EXCLUDES, "x", "exclude", "List of resources to exclude from verification.", -1);
        return options;
    }
}
