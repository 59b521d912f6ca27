package com.ibm.team.process.common;

/**
 * The configuration a process specification gives a development line.
 */
public interface IDevelopmentLineConfiguration {

	String getId();

	/**
	 * @return the configurations of the top-level iterations of the line
	 */
	IIterationConfiguration[] getIterations();
}
