package com.ibm.team.process.common;

/**
 * A role of a process: members of a process area are given roles, and the process grants
 * permissions to roles.
 */
public interface IRole {

	String getId();

	String getDescription();

	/**
	 * @return how many members may hold this role
	 */
	int getCardinality();
}
