package com.ibm.team.filesystem.cli.core;

import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.rtc.cli.infrastructure.internal.core.CLIClientException;
import com.ibm.team.rtc.cli.infrastructure.internal.core.Constants;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration;
import com.ibm.team.rtc.cli.infrastructure.internal.core.ISubcommand;

/**
 * Base of the filesystem commands: keeps the configuration the launcher runs the command with,
 * runs the command, and reports a filesystem failure to the launcher with its status (and so its
 * return code).
 */
public abstract class AbstractSubcommand implements ISubcommand {

	/**
	 * The configuration of the current run: the command line, the streams, the context.
	 */
	protected IClientConfiguration config;

	public int run(IClientConfiguration config) throws CLIClientException {
		this.config = config;
		try {
			run();
		} catch (FileSystemException e) {
			throw StatusHelper.toCLIClientException(e);
		}
		return Constants.STATUS_OK;
	}

	/**
	 * Does the work of the command; {@link #config} is set.
	 */
	public abstract void run() throws FileSystemException;
}
