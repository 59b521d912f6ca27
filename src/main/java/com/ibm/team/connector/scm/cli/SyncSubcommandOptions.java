/*
 * Registers the sync subcommand's options: the common server URI and user name, a password file, a
 * location, and an optional properties file. The public keys let command code read parsed values
 * back through the same objects used to register them.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.connector.scm.operations.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IOptionSource;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class SyncSubcommandOptions implements IOptionSource {

    public static final String PASSWORD_FILE = "passwordFile";

    public static final String LOCATION = "location";

    public static final String PROPS_FILE = "propertiesFile";

    /**
     * Each key wraps the same string that serves as the option's long name, so the command-line
     * spelling and the lookup key cannot drift apart.
     */
    public static final IOptionKey OPT_PASSWORD_FILE = new OptionKey(PASSWORD_FILE);

    public static final IOptionKey OPT_LOC_STRING = new OptionKey(LOCATION);

    public static final IOptionKey OPT_PROPS_FILE = new OptionKey(PROPS_FILE);

    public Options getOptions() throws ConflictingOptionException {

        Options options = new Options(true);
        options.setLongHelp(Messages.SyncSubcommandOptions_HELP_SYNC);

        options.addOption(CommonOptions.OPT_URI, CommonOptions.OPT_URI_HELP);
        options.addOption(CommonOptions.OPT_USERNAME, CommonOptions.OPT_USERNAME_HELP);

        /* Required Options */
        options.addOption(OPT_PASSWORD_FILE, String.valueOf('w'), PASSWORD_FILE, PASSWORD_FILE, 1);
        // The final argument is 1 here and for the password file but -1 for the properties file;
        // the short letters w, l and p each name one option in this set.
        options.addOption(OPT_LOC_STRING, String.valueOf('l'), LOCATION, LOCATION, 1);

        /* Optional Options */
        options.addOption(OPT_PROPS_FILE, String.valueOf('p'), PROPS_FILE, PROPS_FILE, -1);

        return options;
    }

}
