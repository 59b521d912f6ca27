/*
 * Reads the calling process's resource limits (maximum user processes and open file descriptors)
 * by running shell commands and parsing their output as a long. ulimit first runs "ulimit
 * -<switch>" through sh, bash and ksh in that order and takes the first output any of them yields.
 * If none does, it falls back to parsing the csh limit listing. Every command goes through run,
 * which starts the shell with -c through a new CommandExecutor.
 */
package com.ibm.team.repository.service.internal.startup.linux.util;

import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UnixCommand
    extends AbstractUnixCommand
{

    public static final Log LOGGER = LogFactory.getLog(UnixCommand.class);

    private static long ulimit(String cShellOutputIdentifier, String cmdSwitch) throws CommandExecutionFailedException
    {
        String ulimit = null;

        List<String> shells = new ArrayList<String>();
        // Only shells that the inherited exist checks report are tried; if none is present the
        // list stays empty and the loop is skipped.
        if (shExist()) shells.add("sh");
        if (bashExist()) shells.add("bash");
        if (kshExist()) shells.add("ksh");

        if (!shells.isEmpty()) {
            Iterator<String> shellIter = shells.iterator();
            // Stops at the first shell whose command succeeds; a failure is logged at debug level
            // and the next shell is tried.
            while (shellIter.hasNext() && ulimit == null) {
                String shell = shellIter.next();
                try {
                    ulimit = runUlimit(shell, cmdSwitch); 
                } catch (CommandExecutionFailedException e) {
                    // could not run on this shell but can try with the next shell
                    LOGGER.debug(NLS.bind("Could not execute the ulimit command with option \"{0}\" on shell: \"{1}\"", cmdSwitch,
                        new Object[] { shell }), e);
                }
            }
        }

        if (ulimit == null && cshExist()) {
            // The C shell has no ulimit builtin, so its limit listing is searched for the
            // identifier instead; runLimit may still return null, which leads to the exception
            // below.
            ulimit = runLimit(cShellOutputIdentifier); 
        }

        if (ulimit == null) {
            throw new CommandExecutionFailedException(
                "The output could not be determined by running either the ulimit or limit command.");
        }

        // The comparison ignores case, so "Unlimited" also maps to Long.MAX_VALUE.
        if (ulimit.equalsIgnoreCase("unlimited")) {
            return Long.MAX_VALUE;
        }

        try {
            // For example, output "1024" gives 1024. Any text that is not a plain decimal long,
            // including an empty match from runLimit, ends in CommandExecutionFailedException.
            return Long.parseLong(ulimit);
        } catch (NumberFormatException ex) {
            throw new CommandExecutionFailedException(String.format(
                "The value from the output of ulimit command could not be converted to long.  The output: %s", ulimit));
        }
    }

    public static long maxProcesses() throws CommandExecutionFailedException
    {
        // "u" is the ulimit switch for user processes, and "maxproc" is the label csh prints for
        // the same limit.
        return ulimit("maxproc", "u");
    }

    public static long openFileHandleLimit() throws CommandExecutionFailedException
    {
        // "n" selects open descriptors in ulimit; csh labels that row "descriptors".
        return ulimit("descriptors", "n");
    }

    private static String runUlimit(String shell, String option) throws CommandExecutionFailedException
    {
        return run(shell, String.format("ulimit -%s", option));
    }

    private static String runLimit(String identifier) throws CommandExecutionFailedException
    {
        String output = run("csh", "limit");
        // Captures the run of word characters after the identifier and any whitespace, so a line
        // "descriptors   1024" yields "1024" and "maxproc unlimited" yields "unlimited"; only the
        // first match is used.
        Pattern p = Pattern.compile(String.format("%s[\\s]*(([\\w]*))", identifier));
        Matcher m = p.matcher(output);
        String limit = null;

        if (m.find() && m.groupCount() == 2) {
            limit = m.group(1);
        }

        return limit;
    }


    private static String run(String shell, String commandWithArgs) throws CommandExecutionFailedException
    {
        CommandExecutor executor = new CommandExecutor();
        return executor.execute(shell, "-c", commandWithArgs);
    }

}
