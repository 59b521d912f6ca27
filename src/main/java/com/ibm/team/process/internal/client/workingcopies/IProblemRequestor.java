package com.ibm.team.process.internal.client.workingcopies;

/**
 * A problem requestor is a collector for problems.
 */
public interface IProblemRequestor {

	/**
	 * Accept a reported problem
	 */
	void acceptProblem(IProblem problem);
	
	/**
	 * Query before reporting begins.
	 */
	void beginReporting();
	
	/**
	 * Query after reporting has ended.
	 */
	void endReporting();
}
