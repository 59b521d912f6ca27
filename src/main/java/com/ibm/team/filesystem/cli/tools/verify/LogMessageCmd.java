/*
 * Subcommand that takes one positional text argument and writes it to the log at four severities,
 * fatal, error, info and debug, each prefixed with its level name; getOptions declares the
 * argument for the parser, and run reads it back from the parsed subcommand command line.
 */
package com.ibm.team.filesystem.cli.tools.verify;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IOptionSource;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.PositionalOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class LogMessageCmd extends AbstractSubcommand implements IOptionSource {
    private static final PositionalOptionDefinition OPT_MESSAGE = new PositionalOptionDefinition("changes", 1, 1);

    @Override
    public Options getOptions() throws ConflictingOptionException {
        Options opts = new Options(false);
        // The description given here is the help text shown for the positional message argument.
        opts.addOption(OPT_MESSAGE, "Text to write to the log");
        return opts;
    }

    @Override
    public void run() throws FileSystemException {
        // The same text is written at four descending levels, so the output shows which severities
        // the current log setup passes; the logger and option are looked up again on each line.
        LogFactory.getLog(LogMessageCmd.class.getName()).fatal("Fatal: " + config.getSubcommandCommandLine().getOption(OPT_MESSAGE));
        LogFactory.getLog(LogMessageCmd.class.getName()).error("Error: " + config.getSubcommandCommandLine().getOption(OPT_MESSAGE));
        LogFactory.getLog(LogMessageCmd.class.getName()).info("Info: " + config.getSubcommandCommandLine().getOption(OPT_MESSAGE));
        LogFactory.getLog(LogMessageCmd.class.getName()).debug("Debug: " + config.getSubcommandCommandLine().getOption(OPT_MESSAGE));
    }
}
