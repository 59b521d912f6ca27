package com.ibm.team.process.common;

/**
 * The configuration a process specification gives an iteration.
 */
public interface IIterationConfiguration {

	String getId();

	IIterationConfiguration[] getChildIterations();

	/**
	 * @return the parent iteration's configuration, or null for a top-level one
	 */
	IIterationConfiguration getParentIteration();

	IDevelopmentLineConfiguration getDevelopmentLine();
}
