package com.ibm.adrenaline.core;

/**
 * All of the informative and error logging in an Adrenaline run is handled
 * by this interface hides the details of the implementation from the
 * Adrenaline framework.  Multiple loggers may be registered with a single
 * running Adrenaline engine.
 */
public interface ILogger {

	/** Basic information to be logged */
	public static final int INFO = 0;
	/** A status update */
	public static final int STATUS = 1;
	/** Progress to be reported */
	public static final int PROGRESS = 2;
	/** A warning message */
	public static final int WARNING = 3;
	/** An error message */
	public static final int ERROR = 4;
	
	/**
	 * Logs a message to the ILogger
	 * 
	 * @param type    one of the constants INFO, STATUS, PROGRESS, WARNING, or
	 *                ERROR that defines the level of the message to be displayed
	 * @param message a message to be displayed
	 */

	public void log(int type, String message);
}
