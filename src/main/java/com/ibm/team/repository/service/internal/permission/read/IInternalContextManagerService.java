package com.ibm.team.repository.service.internal.permission.read;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * The internal {@link IInternalContextManagerService} that should be used by other 
 * components that need the ability to maintain their context values.
 * 
 * Clients of this service should NOT use query API for any of the methods of this
 * service because the enablement of query filtering will make these methods return
 * undesirable values.  Use DB row compare APIs.
 */
public interface IInternalContextManagerService extends IInternalReadOnlyContextManagerService 
{	
	/**
	 * Use this method to set an override value for the default read permission
	 * configuration parameter.
	 * 
	 * @param isEnable - {@code true} if permission checking should be enabled.
	 *                              {@code false} otherwise.
	 *                              If {@code null} is passed the original
	 *                              value that was specified in the configuration
	 *                              file will be used.
	 * @return - {@code true} if the method call succeeded
	 */
	public boolean overrideReadPermissionConfiguration(Boolean isEnable);

	/**
	 * Use this method to set an override value for the default read permission
	 * configuration parameter for the current thread.
	 * 
	 * @param isEnable - {@code true} if permission checking should be enabled.
	 *                              {@code false} otherwise.
	 *                              If {@code null} is passed the original
	 *                              value that was specified in the configuration
	 *                              file will be used.
	 */
	public Boolean overrideReadPermissionConfigurationForThisThread(Boolean isEnable);

	/**
	 * Test to see if the specified user (contributor) is in a particular context.  Note that this does not consider whether the context is public or publicly visible.  
	 * Publicly visible contexts allow certain users (and unauthenticated users) to see the items in the context, even when the user is not a member.
	 * 
	 * Clients of this service should NOT use query API for this method because the enablement of query
	 * filtering will make this method return undesirable values.  Use DB row compare APIs.
	 * 
	 * @param user - The userId whose membership we are testing for a particular context.  The user must be a valid contributor registered with the repository.
	 * @param contextId - The contextID tested
	 * @return {@code true} if the user is a member of the context, {@code false} otherwise.
	 */
	public boolean isUserInContext2(UUID user, UUID contextId) throws TeamRepositoryException;

	/**
	 * Test to see if the user is in a particular context where the contextId param is 
	 * a user or another context -- if the latter, a check is made to see if the user
	 * has a membership in the context, if the former, a check is made to see if the 
	 * users have equal UUIDS.  The IContext.PUBLIC context 
	 * is also checked at this point.  Note that this does not consider whether the context is public or publicly visible.
	 * Publicly visible contexts allow certain users (and unauthenticated users) to see the items in the context, even when the user is not a member.
	 * 
	 * Clients of this service should NOT use query API for the {@code contextId} as this 
	 * method makes DB row compare.  
	 * 
	 * @param user that is tested for membership in the particular context
	 * @param contextId - The contextID tested
	 * @param checkTransitiveMembership {@code true} if traversal of the context tree is to take place to check for the 
	 *                  transitive membership of the context.  {@code false} otherwise.
	 * @return {@code true} if the user is known to be in the context or in 
	 *                      a sub-context that is known to be in the parent context.
	 *         {@code false} otherwise.
	 */
	public boolean isMemberInContext(ContextMember user, UUID contextId, boolean checkTransitiveMembership) throws TeamRepositoryException;
	
	/**
	 * Attempts to create a context membership record and associate contributors (users) and contexts as 
	 * members of said context.
	 * 
	 * Clients of this service should NOT use query API for the {@code members} as this 
	 * method makes DB row compare.  
	 * 
	 * @param members - The contributors and contexts to be added to the new context.  
	 *                  May be {@code null}.
	 * @return A context UUID if it was able to create a context membership successfully.
	 *         {@code null} if context membership was not created.
	 * @throws TeamRepositoryException if members contains any contexts that contain contributor cycles.
	 * 
	 */
	public UUID createContextWithMembers(ContextMember[] members) throws TeamRepositoryException;
	
	/**
	 * Returns the members of the context represented by {@code contextId} uuid
	 * 
	 * Clients of this service should NOT use query API for the {@code contextId} as this 
	 * method makes DB row compare.
	 * 
	 * @param contextId - The context to retrieve the members from
	 * @param traverseContextTree- {@code true} means that the method will perform a traversal through the 
	 *                  context tree (given the specified contextId is a context).  If 
	 *                  {@code contextId} is not a valid context contextId or it is 
	 *                  a context id that only has contributor members, this parameter's
	 *                  value will not affect the traversal, but will be respected.
	 *             {@code false} the context tree will not be traversed.
	 * @return An array of context members.  The array will be of zero length if no members were found.
	 */
	public ContextMember[] getContextMembers(UUID contextId, boolean traverseContextTree) throws TeamRepositoryException;

	/**
	 * Adds the {@code contributor} to the context specified by {@code contextId}.  If {@code contributor} is
	 * already a member of the context, nothing will be done with this call.  If {@code contributor} is already a member
	 * of the context by means of a membership of a sub-context, the sub-context will be cracked to add the user to the
	 * parent context.
	 * 
	 * This method does require that the context as well as the contributor is already registered with the repository. 
	 * 
	 * Clients of this service should NOT use query API for the {@code contributor} as this 
	 * method makes DB row compare.
	 * 
	 * @param contributor The contributor to add to specified context
	 * @param contextId The context to which the {@code contributor} is to be added.
	 * @throws TeamRepositoryException 
	 */
	public void addUserToContext(IContributorHandle contributor, UUID contextId) throws TeamRepositoryException;

	/**
	 * Adds the {@code contributors} to the context specified by {@code contextId}.  If a contributor in {@code contributors} is
	 * already a member of the context, that contributor will be skipped.  If a contributor is already a member
	 * of the context by means of a membership of a sub-context, the sub-context will be cracked to add the user to the
	 * parent context.
	 * 
	 * This method does require that the {@code contributors} as well as the context is already registered with the repository. 
	 * 
	 * Clients of this service should NOT use query API for the {@code contributors} as this 
	 * method makes DB row compare.
	 * 
	 * @param contributors The contributors to add to specified context
	 * @param contextId The context to which the {@code contributors} are to be added.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void addUsersToContext(IContributorHandle[] contributors, UUID contextId) throws TeamRepositoryException;

	/**
	 * Adds the specified context members to the context represented by the {@code contextId}.
	 * 
	 * Clients of this service should NOT use query API for the {@code members} as this 
	 * method makes DB row compare.
	 * 
	 * @param members - An array of {@link ContextMember}s to be added to the specified {@code contextId}.
	 * @param contextId - The context to which the Members should be added.
	 * @throws TeamRepositoryException
	 */
	public void addMembersToContext(ContextMember[] members, UUID contextId) throws TeamRepositoryException;

	/**
	 * Removes the specified user from the context represented by {@code contextId}.
	 *  
	 * Clients of this service should NOT use query API for the {@code contributor} as this 
	 * method makes DB row compare.
	 * 
	 * @param contributor - The contributor to be removed.
	 * @param contextId - The context from which the {@code contributor} should be removed.
	 * @throws TeamRepositoryException
	 */
	public void removeUserFromContext(IContributorHandle contributor, UUID contextId) throws TeamRepositoryException;

	/**
	 * Removes the specified {@code contributors} from the context represented by {@code contextId}.
	 *  
	 * Clients of this service should NOT use query API for the {@code contributors} as this 
	 * method makes DB row compare.
	 *   
	 * @param contributors - The contributors to be removed. 
	 * @param contextId - The context from which the Contributors should be removed.
	 * @throws TeamRepositoryException
	 */
	public void removeUsersFromContext(IContributorHandle[] contributors, UUID contextId) throws TeamRepositoryException;

	/**
	 * Removes the specified {@link ContextMember}s from the context represented by {@code contextId}
	 *  
	 * Clients of this service should NOT use query API for the {@code members} as this 
	 * method makes DB row compare.
	 * 
	 * @param members - the context members to be removed.
	 * @param contextId - the context id
	 * @throws TeamRepositoryException
	 */
	public void removeMembersFromContext(ContextMember[] members, UUID contextId) throws TeamRepositoryException;

	/**
	 * Removes context {contextId} and all of its members.  The context id
	 * may not be a publicly available context UUID such as that specified 
	 * by the IContext#PUBLIC constant.
	 * 
	 * Clients of this service should NOT use query API for the {@code contextId} as this 
	 * method makes DB row compare.
	 * 
	 * @param contextId - the context to be removed.
	 * @throws TeamRepositoryException
	 */
	public void removeContext(UUID contextId) throws TeamRepositoryException;

	/**
	 * Marks a context as either public or private.
	 * 
	 * Note - all contexts are set private by default 
	 * 
	 * @param contextId 
	 * @param isPublic - {@code true} if set to public context
	 *                   {@code false} if set to private context
	 */
	public void setPublic(UUID contextId, boolean isPublic) throws TeamRepositoryException;
	
	/**
	 * Returns all contexts that are registered as public contexts.  This
	 * includes the Public context.
	 * 
	 * @return an array of context id UUIDs.  This may be of zero length
	 * or null if no public contexts exist.
	 * @throws TeamRepositoryException
	 */
	public UUID[] getPublicContexts() throws TeamRepositoryException;

	/**
	 * Returns all contexts that are registered as publicly visible contexts.  
	 * This
	 * includes the Public context.
	 * 
	 * Publicly visible contexts allow certain users (and unauthenticated users) to see the items in the context, even when the user is not a member.
	 * 
	 * @return an array of context id UUIDs.  This may be of zero length
	 * or null if no publicly visible contexts exist.
	 * @throws TeamRepositoryException
	 */
	public UUID[] getPubliclyVisibleContexts() throws TeamRepositoryException;

	/**
	 * This method will associate the provided {@code contextId} with the provided{@code serverURI}.  
	 * The provided server URI must be a unique name for the specified {@code contextId}, and it should be resolvable, allowing it to be used as a URI token for linking.
	 * @param serverURI - the path segment in a URI, and must correspond to a context that has unique name.  The implementors of this interface MAY perform some validation to ensure this.
	 * @param contextId - the unique id.  The implementors of this interface MAY perform some validation to ensure this.
	 * @throws TeamRepositoryException - Thrown if an error occurs while interacting with the server.
	 */
	public void addContextURLMapping(String serverURI, UUID contextId) throws TeamRepositoryException;

	/**
	 * This method will remove the specified {@code serverURI} from the list of known
	 * server URIs.
	 * 
	 * @param serverURI - must be a single path segment in a URI 
	 * @throws TeamRepositoryException - Thrown if an error occurs while interacting with the server.
	 */
	public void removeContextURLMapping(String serverURI) throws TeamRepositoryException;

	/**
	 * Get the context id given a specified server URI.
	 * 
	 * @param serverURI -  must be a single path segment in a URI 
	 * @return the context uuid
	 * @throws TeamRepositoryException - Thrown if an error occurs while interacting with the server.
	 * @throws IllegalArgumentException - if the provided serverURI uri does not already
	 * exist in the list of known URIs
	 */
	public UUID getContextIDFor(String serverURI) throws TeamRepositoryException;
	
	/**
	 * Interface constants are implicitly public static final. These element and attribute names
	 * are not referenced by any method declared in this interface.
	 */
	public static final String UPDATED_ELEMENT_NAME = "updated"; //$NON-NLS-1$
	public static final String CONTEXT_ELEMENT_NAME = "context"; //$NON-NLS-1$
	public static final String CONTEXT_USER_ELEMENT_NAME = "contextUser"; //$NON-NLS-1$
	public static final String URI_ATTRIBUTE_NAME = "uri"; //$NON-NLS-1$
	public static final String PUBLIC_ATTRIBUTE_NAME = "public"; //$NON-NLS-1$

	/**
	 * Get the server URIs for the specified context uuid.  This includes all 
	 * registered URI (aliased). 
	 * 
	 * @param contextID - the context uuid 
	 * @return a list of known aliases maintained by the server for the
	 * specified {@code contextID}.  If {@code contextID} is not mapped to
	 * a URI, a list of zero length is returned.
	 * 
	 * @throws TeamRepositoryException - Thrown if an error occurs while interacting with the server.
	 */
	public List<String> getContextURLsForID(UUID contextID)	throws TeamRepositoryException;

}
