package com.ibm.team.process.common;

/**
 * A role that has a name and a label of its own besides its id.
 */
public interface IRole2 extends IRole {

	String getRoleName();

	/**
	 * @return the text that shows this role to a user
	 */
	String getRoleLabel();
}
