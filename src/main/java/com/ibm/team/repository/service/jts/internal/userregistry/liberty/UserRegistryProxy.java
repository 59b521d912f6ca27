/*
 * Declares the registry methods this package calls. RegistryHelperProxy wraps the server's
 * registry object so it can be used through this interface, and search results come back as
 * ResultProxy.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.liberty;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Proxy for com.ibm.websphere.security.UserRegistry
 */
public interface UserRegistryProxy {

	String checkPassword(String userId, String password) throws Exception, RemoteException;

	String getUniqueUserId(String userId);

	List<String> getGroupsForUser(String userId);

	String getUserDisplayName(String user);

	ResultProxy getUsers(String pattern, int limit);

	ResultProxy getUsersForGroup(String group, int max);

	String getUniqueGroupId(String group);

}
