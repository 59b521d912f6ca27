/*
 * Declares connection-scoped operations on contexts: membership, the public flag, context URL
 * mappings, locking and removal. Every method takes a java.sql.Connection from the caller, so the
 * caller decides which connection each call runs on. The set of operations parallels
 * IItemContextMediator, whose methods take no connection.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.permission.read.ContextMember;

import java.sql.Connection;
import java.util.List;

public interface IItemContextMediatorService {
	
	/**
	 * Only the UUID form of the single-member add appears here; there is no overload that takes a
	 * contributor handle.
	 */
	void addUserToContext(Connection connection, UUID memberID, UUID contextID) throws TeamRepositoryException;
	
	void addUsersToContext(Connection connection, IContributorHandle[] members, UUID contextID) throws TeamRepositoryException;
	
	void removeUserFromContext(Connection connection, IContributorHandle contributor, UUID contextID) throws TeamRepositoryException;
	
	void removeUsersFromContext(Connection connection, IContributorHandle[] contributors, UUID contextID) throws TeamRepositoryException;
	
	void setPublic(Connection connection, UUID contextID, boolean isPublic) throws TeamRepositoryException;
	
	boolean isUserInContext(Connection connection, UUID memberID, UUID contextID) throws TeamRepositoryException;
	
	List<String> fetchMemberContexts(Connection connection, ContextMember contextMember) throws TeamRepositoryException;
	
	List<String> fetchAllContexts(Connection connection) throws TeamRepositoryException;
	
	/**
	 * Members come back as strings here, whereas IItemContextMediator returns contributor handles
	 * for the same operation.
	 */
	List<String> fetchContextMembers(Connection connection, UUID contextID) throws TeamRepositoryException;
	
	List<String> fetchPublicContexts(Connection connection) throws TeamRepositoryException;

	List<String> fetchPubliclyVisibleContexts(Connection connection) throws TeamRepositoryException;

	void addContextURLMapping(Connection connection, String contextURL, UUID contextId) throws TeamRepositoryException;

	/**
	 * The two removeContextURLMapping overloads differ only in a String or UUID second parameter,
	 * so passing a bare null literal would not compile without a cast.
	 */
	void removeContextURLMapping(Connection connection, String contextURL) throws TeamRepositoryException;

	List<String> removeContextURLMapping(Connection connection, UUID contextId) throws TeamRepositoryException;

	/**
	 * Callers should allow for a null result, as the matching mediator method documents.
	 */
	UUID fetchContextId(Connection connection, String orgNamespaceURI) throws TeamRepositoryException;

	List<String> fetchContextURLsForID(Connection connection, UUID contextID) throws TeamRepositoryException;

	boolean isMemberInContext(Connection connection, ContextMember contextMember, UUID contextId, boolean excludeIndirect) throws TeamRepositoryException;

	ContextMember[] getContextMembers(Connection connection, UUID contextId, boolean returnInheritedMembers) throws TeamRepositoryException;

	void addMembersToContext(Connection connection, ContextMember[] members, UUID contextId) throws TeamRepositoryException;

	void removeMembersFromContext(Connection connection, ContextMember[] members, UUID contextId) throws TeamRepositoryException;

	void removeContext(Connection connection, UUID contextUUID) throws TeamRepositoryException;

	void acquireLock(Connection connection, UUID contextUUID) throws TeamRepositoryException;

	void initializeLock(Connection connection) throws TeamRepositoryException;
}
