package com.ibm.team.build.internal.java.ui.editors.result.junit;

/**
 * Details about one JUnit test, as shown in the JUnit tab.
 */
public interface IJUnitDetailProvider {
	
	/**
	 * @return The file name of the JUnit class
	 */
	public String getJUnitClassName();

	/**
	 * @return The unqualified name of the JUnit test
	 */
	public String getJUnitName();
	
	/**
	 * @return The number of milliseconds the test took
	 */
	public long getTimeTaken();
}
