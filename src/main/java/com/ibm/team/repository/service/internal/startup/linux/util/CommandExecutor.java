/*
 * Runs an external command directly from its argument array, waits for it to finish, and returns
 * its standard output as one string. Start failures, interruption, read errors and a non-zero exit
 * code all become a CommandExecutionFailedException. readStream gathers output, and
 * assembleCommand only builds the debug log text.
 */
package com.ibm.team.repository.service.internal.startup.linux.util;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.startup.linux.nls.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommandExecutor {
	
	private static final String ERROR_RUNNING_CMD_MSG = "CommandExecutor.errorRunningCommand"; //$NON-NLS-1$
	
	private static Log LOGGER = LogFactory.getLog(CommandExecutor.class);
	
	/**
	 * Executes the given command by running it with with the given arguments.
	 * @param cmd The command to execute along with the arguments.
	 * @return  The output of the executed command if the command executed successfully.
	 * @throws CommandExecutionFailedException
	 */
	public String execute(String ...cmd) throws CommandExecutionFailedException {
		LOGGER.debug(String.format("Running command: %s", assembleCommand(cmd)));
		ProcessBuilder builder = new ProcessBuilder(cmd);
		Process p = null;
	    try {
			try {
				p = builder.start();
			} catch (IOException e) {
				throw new CommandExecutionFailedException(e);
			}
			int rc;
			try {
				rc = p.waitFor();
			} catch (InterruptedException e) {
				throw new CommandExecutionFailedException(e);
			}
			// On a non-zero exit the error stream, not standard output, is read, and its text and
			// the exit code go into the exception message.
			if (rc != 0) {
				InputStream errorStream = p.getErrorStream();
				String errorMsg = readStream(errorStream);
				throw new CommandExecutionFailedException(NLS.bind(Messages.getServerString(ERROR_RUNNING_CMD_MSG), errorMsg, rc));
			}
			
			InputStream is = p.getInputStream();
			return readStream(is);
		} finally {
			// Destroy runs on every path once the process has started, whether output was returned
			// or an exception thrown.
			if (p != null) {
				p.destroy();
			}
		}
	}
	
	private String readStream(InputStream is) throws CommandExecutionFailedException {
		BufferedReader reader = new BufferedReader( new InputStreamReader(is) );
		StringBuilder buffer = new StringBuilder( "" );
		String line = null;
		try {
			// Lines are appended without separators, so output of two lines a and b comes back as
			// ab; a single-line value such as a ulimit number is unaffected.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			throw new CommandExecutionFailedException(e);
		}
		return buffer.toString();
	}
	
	private String assembleCommand(String ...cmd) {
		StringBuffer sb = new StringBuffer("");
		for (String c : cmd) {
			sb.append(c + " ");
		}
		return sb.toString().trim();
	}
}
