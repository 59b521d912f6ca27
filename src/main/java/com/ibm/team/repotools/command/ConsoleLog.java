package com.ibm.team.repotools.command;

import java.io.PrintStream;

/**
 * A console-based log. Output is sent to {@link System#out} or {@link System#err} depending on the type of method invoked.
 */
public class ConsoleLog implements ILog {
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.repotools.command.ILog#getName()
	 */
	@Override
	public String getName() {
		// There is no backing file, so AbstractCommand.logSeeLogFile prints nothing for this log.
		return null;
	}
	
	private void log(Object message, PrintStream stream) {
		stream.println(message);
	}
	
	private void log(Object message, Throwable throwable, PrintStream stream) {
		log(message, stream);
		if (throwable == null) {
			return;
		}
		// The stack trace follows the message on the same stream.
		throwable.printStackTrace(stream);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.repotools.command.ILog#logDebug(java.lang.Object)
	 */
	@Override
	public void logDebug(Object message) {
		log(message, System.out);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.repotools.command.ILog#logError(java.lang.Object,
	 * java.lang.Throwable)
	 */
	@Override
	public void logError(Object message, Throwable throwable) {
		// Only errors go to System.err. Warnings, debug and "to file" output all go to System.out.
		log(message, throwable, System.err);
		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.repotools.command.ILog#logInfo(java.lang.Object)
	 */
	@Override
	public void logInfo(Object message) {
		log(message, System.out);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.repotools.command.ILog#logToFile(java.lang.Object,
	 * java.lang.Throwable)
	 */
	@Override
	public void logToFile(Object message, Throwable throwable) {
		log(message, throwable, System.out);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.repotools.command.ILog#logWarning(java.lang.Object)
	 */
	@Override
	public void logWarning(Object message) {
		log(message, System.out);
	}
}
