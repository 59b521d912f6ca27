/*
 * Looks up a per-process resource limit by running shell commands: ulimit with a switch in sh,
 * bash or ksh, falling back to csh's limit command parsed for a named row. The first shell that
 * answers wins, and the text unlimited maps to Long.MAX_VALUE. Any other answer must parse as a
 * long, or a CommandExecutionFailedException is thrown.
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

public class UnixCommand extends AbstractUnixCommand {
	public static final Log LOGGER = LogFactory.getLog(UnixCommand.class);
    
	/**
	 * @return The maximum number of open file handles that can be opened by a new process.
	 * @throws CommandExecutionFailedException 
	 */
	public static long openFileHandleLimit() throws CommandExecutionFailedException {
	    return ulimit("descriptors", "n");
	}
	
	/**
	 * @return The maximum number of processes that a new process can start.
	 * @throws CommandExecutionFailedException 
	 */
	public static long maxProcesses() throws CommandExecutionFailedException {
		return ulimit("maxproc", "u");
	}
	
	private static long ulimit(String cShellOutputIdentifier, String cmdSwitch) throws CommandExecutionFailedException {
        String ulimit = null;
        List<String> shells = new ArrayList<String>();
        // Only shells present under /bin are tried, in the order sh, bash, ksh.
        if (shExist()) {
            shells.add("sh");
        }
        if (bashExist()) {
            shells.add("bash");
        }
        if (kshExist()) {
            shells.add("ksh");
        }
        if (!shells.isEmpty()) {
            // Start with sh shell
            Iterator<String> shellIter = shells.iterator();
            // Stops at the first shell whose command succeeds; a failure is logged at debug level
            // and the next shell is tried.
            while (shellIter.hasNext() && ulimit == null) {
                String shell = shellIter.next();
                try {
                    ulimit = runUlimit(shell, cmdSwitch);
                } catch (CommandExecutionFailedException ex) {
                    LOGGER.debug(NLS.bind("Could not execute the ulimit command with option \"{0}\" on shell: \"{1}\"", cmdSwitch, shell), ex);
                }
            }
        }
        
        // Reached only when no Bourne-style shell produced output; an exception from the csh run
        // is not caught here and reaches the caller.
        if (ulimit == null && cshExist()) {
            // try to use csh if available
            ulimit = runLimit(cShellOutputIdentifier);
        }
        
        if (ulimit == null) {
            throw new CommandExecutionFailedException("The output could not be determined by running either the ulimit or limit command."); //$NON-NLS-1$
        } else if (ulimit.equalsIgnoreCase("unlimited")) {
            return Long.MAX_VALUE;
        }
        
        try {
            return Long.parseLong(ulimit);
        } catch (NumberFormatException e) {
            throw new CommandExecutionFailedException(String.format("The value from the output of ulimit command could not be converted to long.  The output: %s", ulimit));
        }
	}
	
	private static String runUlimit(String shell, String option) throws CommandExecutionFailedException {
		return run(shell, String.format("ulimit -%s", option));
	}
	
	private static String runLimit(String identifier) throws CommandExecutionFailedException {
		String output = run("csh", "limit");
		// Matches the identifier followed by whitespace and captures the next run of word
		// characters, so a line such as descriptors 1024 yields 1024. No match leaves the result
		// null.
		Pattern p = Pattern.compile(String.format("%s[\\s]*(([\\w]*))", identifier));
		Matcher m = p.matcher(output);
		String limit = null;
		if (m.find() && m.groupCount() == 2) {
			limit = m.group(1);
		}
		return limit;
	}
	
	private static String run(String shell, String commandWithArgs) throws CommandExecutionFailedException {
		// Each call uses a new CommandExecutor and passes the command string through the shell's
		// -c option.
		CommandExecutor executor = new CommandExecutor();
		return executor.execute(shell, "-c", commandWithArgs);
	}
}
