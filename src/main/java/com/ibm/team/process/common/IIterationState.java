package com.ibm.team.process.common;

/**
 * The state of an iteration as a process specification declares it.
 */
public interface IIterationState {

	String getId();

	String getIterationName();

	String getIterationTypeId();

	boolean isCurrent();

	/**
	 * @return the start date as the specification writes it, or null
	 */
	String getStartDateData();

	/**
	 * @return the end date as the specification writes it, or null
	 */
	String getEndDateData();

	IIterationState[] getChildIterations();

	/**
	 * @return the parent iteration, or null for a top-level one
	 */
	IIterationState getParentIteration();

	IDevelopmentLineState getDevelopmentLine();
}
