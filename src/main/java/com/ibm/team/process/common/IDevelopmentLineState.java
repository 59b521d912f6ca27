package com.ibm.team.process.common;

/**
 * The state of a development line as a process specification declares it.
 */
public interface IDevelopmentLineState {

	String getId();

	String getDevelopmentLineName();

	boolean isProjectDevelopmentLine();

	/**
	 * @return the top-level iterations of the line
	 */
	IIterationState[] getIterations();
}
