package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.permission.read.ContextMember;

import java.util.List;

/**
 * Context, membership and URL-mapping operations without a Connection argument.
 * IItemContextMediatorService has the same names, each taking a Connection.
 */
public interface IItemContextMediator {
	
    /**
     * This overload takes a contributor handle; the next takes raw UUIDs, member first and context
     * second.
     */
    abstract void addUserToContext(IContributorHandle member, UUID id) throws TeamRepositoryException;

    abstract void addUserToContext(UUID memberID, UUID contextID) throws TeamRepositoryException;

    /**
     * The array form adds all the given contributors to the one context id.
     */
    abstract void addUsersToContext(final IContributorHandle[] members, UUID id) throws TeamRepositoryException;

    abstract void removeUserFromContext(IContributorHandle member, UUID id) throws TeamRepositoryException;

    abstract void removeUsersFromContext(final IContributorHandle[] members, final UUID id) throws TeamRepositoryException;

    /**
     * Sets the public flag of the context with this id.
     */
    abstract void setPublic(UUID id, boolean flag) throws TeamRepositoryException;

    abstract boolean isUserInContext(UUID memberID, UUID contextID) throws TeamRepositoryException;

    /**
     * The contexts are returned as strings.
     */
    abstract List<String> fetchMemberContexts(ContextMember member) throws TeamRepositoryException;

    abstract List<String> fetchAllContexts() throws TeamRepositoryException;

    abstract List<String> fetchPublicContexts() throws TeamRepositoryException;

    abstract List<String> fetchPubliclyVisibleContexts() throws TeamRepositoryException;

    /**
     * Returns contributor handles, while the service method of the same name returns strings.
     */
    abstract List<IContributorHandle> fetchContextMembers(UUID contextID) throws TeamRepositoryException;
    
	/**
	 * Add a record in CONTEXT_URL_MAPPING for a given an'org|namespace' (a.k.a
	 * contextURL) and bind it to an UUID (a.k.a ContextID)
	 * 
	 * @param orgNamespaceURL An unique reference to an 'org|namespace' or context
	 * @param contextID the UUID (a.k.a ContextID). 
	 * @throws TeamRepositoryException 
	 */
    abstract void addContextURLMapping(String orgNamespaceURL, UUID contextID) throws TeamRepositoryException;

    /**
     * Remove a specific url for this mapping
     * @param contextURL the a complete url (containing a specific context)
     * @throws TeamRepositoryException
     */
    abstract void removeContextURLMapping(String contextURL) throws TeamRepositoryException;


    /**
     * remove all url for a context
     * @param uuid
     * @return contextURLs removed 
     * @throws TeamRepositoryException
     */
    abstract List<String> removeContextURLMapping(final UUID uuid) throws TeamRepositoryException;

    /**
     * Get the contextID for a contextURL not containing a url...
     * @param orgNamespaceURI its form is: <namespace_name>|<context_name>
     * @return the contextID mapped to the contextURL or null
     * @throws TeamRepositoryException
     */
    abstract UUID fetchContextId(String orgNamespaceURI) throws TeamRepositoryException;
    
    /**
     * Find all the URLs mapped to a contextID 
     * @param contextID an unique id for a context
     * @return the list of url mapped to this contextID
     */
    abstract List<String> fetchContextURLsForID(final UUID contextID) throws TeamRepositoryException;
    

    /**
     * excludeIndirect is passed through as given; the membership rules sit with the
     * implementation.
     */
    abstract boolean isMemberInContext(ContextMember contextMember, UUID contextId, boolean excludeIndirect) throws TeamRepositoryException ;
    
    /**
     * returnInheritedMembers is passed through as given.
     */
    abstract ContextMember[] getContextMembers(UUID contextId, boolean returnInheritedMembers) throws TeamRepositoryException;

    abstract void addMembersToContext(ContextMember[] members, UUID contextId) throws TeamRepositoryException;
    
    abstract void removeMembersFromContext(ContextMember[] members, UUID contextId) throws TeamRepositoryException;
    
    /**
     * Takes the context UUID, like the UUID overload of removeContextURLMapping.
     */
    abstract void removeContext(UUID contextUUID) throws TeamRepositoryException;
    
    /**
     * Takes the UUID of a context; initializeLock takes no arguments.
     */
    abstract void acquireLock(UUID contextUUID) throws TeamRepositoryException;
    
    abstract void initializeLock() throws TeamRepositoryException;

}
