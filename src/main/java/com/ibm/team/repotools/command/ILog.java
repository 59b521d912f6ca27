package com.ibm.team.repotools.command;

/**
 * An interface to abstract out the destination of log messages.
 */
public interface ILog {
	
	/**
	 * Returns the log's name (i.e., its filename, a file path, a URL, or null)
	 * if this log maintains a local file. Indicates where log info can be
	 * viewed.
	 * 
	 * @return A filename, a file path, a URL, or null if this ILog does not
	 *         maintain a local file. Indicates where log info can be viewed.
	 * @see {@link ConsoleLog#getName()}
	 */
	public String getName();
	
	/**
	 * Logs a debug-level message.
	 * 
	 * @param object
	 *            A debug-level message.
	 */
	public void logDebug(Object object);
	
	/**
	 * Logs an error obtained from both a given object and {@link Throwable}.
	 * 
	 * @param object
	 *            The error.
	 * @param throwable
	 *            The associated {@link Throwable}. Can be null.
	 */
	public void logError(Object object, Throwable throwable);
	
	/**
	 * Logs an informational message.
	 * 
	 * @param object
	 *            An informational message.
	 */
	public void logInfo(Object object);
	
	/**
	 * Logs additional, underlying information to the log. A log of type
	 * {@link ConsoleLog} displays this output to the console, so be
	 * mindful.
	 * 
	 * @param object
	 *            The additional, underlying information.
	 * @param throwable
	 *            An associated {@link Throwable}. Can be null.
	 */
	public void logToFile(Object object, Throwable throwable);
	
	/**
	 * Logs a warning-level message.
	 * 
	 * @param object
	 *            A warning-level message.
	 */
	public void logWarning(Object object);
}
