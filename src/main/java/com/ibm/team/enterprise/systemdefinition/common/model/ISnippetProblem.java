package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A problem found while parsing the Ant snippet of a translator: its message and the place in the
 * snippet text it applies to.
 */
public interface ISnippetProblem {

	String getMessage();

	/**
	 * @return the line of the problem, counted from 0.
	 */
	int getLineNumber();

	/**
	 * @return the offset in the snippet text where the problem starts.
	 */
	int getOffset();

	/**
	 * @return the length of the snippet text the problem covers.
	 */
	int getLength();
}
