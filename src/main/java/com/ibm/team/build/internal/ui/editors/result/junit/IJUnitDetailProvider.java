package com.ibm.team.build.internal.ui.editors.result.junit;

/**
 * Describes a single JUnit test: its class, its name and its time taken.
 */
public interface IJUnitDetailProvider {
	/**
	 * Get the fully qualified JUnit Class Name
	 * 
	 * @return String
	 */
	public String getJUnitClassName();

	/**
	 * Get the name of the JUnit Test
	 * 
	 * @return String
	 */
	public String getJUnitName();

	/**
	 * Return the time taken by (in this case) the JUnit Test
	 * 
	 * @return long
	 */
	public long getTimeTaken();
}
