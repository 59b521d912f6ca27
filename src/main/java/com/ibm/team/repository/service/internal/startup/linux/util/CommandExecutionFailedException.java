package com.ibm.team.repository.service.internal.startup.linux.util;

/**
 * An operating system command could not be run, or its output could not be read or understood.
 */
public class CommandExecutionFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommandExecutionFailedException(String message) {
		super(message);
	}

	public CommandExecutionFailedException(Throwable cause) {
		super(cause);
	}
}
