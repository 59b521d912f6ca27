/*
 * Declares the operations on a user record: reading and setting its username, full name and
 * password, managing its group and role memberships, and reaching the user database it belongs to.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.tomcat;

import java.util.Iterator;

/**
 * Simulates a user
 */
public interface UserProxy {
	void addGroup(GroupProxy group);

	void addRole(RoleProxy role);

	String getFullName();

	/**
	 * Returns a raw Iterator, so callers get each element as Object and must cast it.
	 */
	Iterator getGroups();

	String getName();

	String getPassword();

	Iterator getRoles();

	UserDatabaseProxy getUserDatabase();

	String getUsername();

	boolean isInGroup(GroupProxy group);

	boolean isInRole(RoleProxy role);

	void removeGroup(GroupProxy group);

	void removeGroups();

	void removeRole(RoleProxy role);

	void removeRoles();

	void setFullName(String fullName);

	void setPassword(String password);

	void setUsername(String username);

}
