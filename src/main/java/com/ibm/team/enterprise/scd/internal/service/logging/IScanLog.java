package com.ibm.team.enterprise.scd.internal.service.logging;

/**
 * Implementations may drop levels: DefaultLog keeps only errors, and Scan2FileLog skips debug
 * unless enabled.
 */
public interface IScanLog {

	/**
	 * Log with new line at the end.
	 * 
	 * @param entry
	 */
	public void log(String entry);
	
	/**
	 * Log with new line at the end when debug is enabled.
	 * 
	 * @param entry
	 */
	public void debug(String entry);
	
	/**
	 * Log with new line at the end with error header in log.
	 * 
	 * @param entry
	 */
	public void error(String entry);

	/**
	 * Log with new line at the end with error header in log.
	 * 
	 * @param entry
	 */
	public void error(String entry, Exception e);

	/**
	 * Log with new line at the end with warn header in log.
	 * 
	 * @param entry
	 */
	public void warn(String entry);

	/**
	 * Log with new line at the end with warn header in log.
	 * 
	 * @param entry
	 */
	public void warn(String entry, Exception e);

}
