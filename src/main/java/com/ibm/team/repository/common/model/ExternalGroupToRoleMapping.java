package com.ibm.team.repository.common.model;

import java.util.List;

import com.ibm.team.repository.common.IExternalGroupToRoleMapping;

/**
 * The roles that the members of a group of an external user registry get.
 */
public interface ExternalGroupToRoleMapping extends Virtual, IExternalGroupToRoleMapping {
	String getGroupName();

	void setGroupName(String value);

	void unsetGroupName();

	boolean isSetGroupName();

	List<String> getRoles();

	void unsetRoles();

	boolean isSetRoles();

}
