package com.ibm.team.repository.common;

import java.util.List;

/**
 * The roles that the members of a group of an external user registry get.
 */
public interface IExternalGroupToRoleMapping {

	/**
	 * @return the name of the group
	 */
	String getGroupName();

	/**
	 * @return the names of the roles
	 */
	List<String> getRoles();
}
