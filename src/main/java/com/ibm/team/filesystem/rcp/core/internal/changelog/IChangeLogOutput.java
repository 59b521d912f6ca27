package com.ibm.team.filesystem.rcp.core.internal.changelog;

/**
 * Where a change log is written, one line at a time.
 */
public interface IChangeLogOutput {

	/**
	 * Sets the indent of the next line written, in levels.
	 * 
	 * @param count the number of levels
	 */
	public void setIndent(int count);

	/**
	 * Writes one line of the change log.
	 * 
	 * @param text the line, without its line separator
	 */
	public void writeLine(String text);
}
