package com.ibm.team.interop.common.service;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.dto.ITransformerInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;

/**
 * This interface provides the Interoperability services available 
 * through the Interop plugin of the IBM Rational Team Concert(TM) Server. These services operate on the 
 * interoperability persistent item information of the system. 
 * <p>
 * This class is NOT intended to be extended by clients.
 */
public interface IInteropService {
	
	/**
	 * Save the given external Proxy.
	 * @param proxy The external Proxy to be saved
	 * @throws TeamRepositoryException
	 */
	
	public abstract IExternalProxy saveProxy(IExternalProxy proxy)
        throws TeamRepositoryException;
	
	public abstract IExternalProxy saveProxyWithTargetItem(IExternalProxy proxy, IItemHandle targetItem)
    throws TeamRepositoryException;

	public abstract IExternalProxy saveProxyWithUri(IExternalProxy proxy, String uri)
    	throws TeamRepositoryException ;

	/**
	 * Fetches a external Proxy from the Interop Service.
	 * @param proxyHandle The external Proxy handle to be fetched
	 * @throws TeamRepositoryException
	 */
	
	public abstract IExternalProxy fetchProxy(IExternalProxyHandle proxyHandle, String[] propertiesToFetch)
        throws TeamRepositoryException;
	
	public abstract IExternalProxy findProxybyUri(String uri)
	    throws TeamRepositoryException;
	
	public abstract IExternalProxy findProxybyTargetItem(IItemHandle targetItem)
	    throws TeamRepositoryException;
	
	/**
	 * Returns handles rather than full proxies, unlike the single-result findProxyby methods.
	 */
	public abstract IExternalProxyHandle[] findProxiesByTargetItemType(IItemType targetItemType)
	    throws TeamRepositoryException;
	
	public IExternalProxy findProxybyExternalState(IExternalStateHandle externalState)
	    throws TeamRepositoryException;
	
	public IExternalState findExternalStatebyUri(String uri) throws TeamRepositoryException;
	
	/**
	 * Return the URI of the external proxy
	 */
	
	public abstract String getUri(IExternalProxyHandle proxyHandle) throws TeamRepositoryException;
	
	public abstract IItemHandle getTargetItem(IExternalProxyHandle proxyHandle) throws TeamRepositoryException;
	
	public IExternalState getTargetItemState(IExternalProxyHandle proxyHandle) throws TeamRepositoryException;
	
	/**
	 * These three take a full IExternalProxy rather than a handle, unlike getUri and
	 * getTargetItem, so the caller needs a proxy object and not just its handle.
	 */
	public IExternalState getLastSyncedInExternalState(IExternalProxy externalItemHandle) throws TeamRepositoryException;
	
	public IExternalState getLastSyncedOutExternalState(IExternalProxy externalItemHandle) throws TeamRepositoryException;
	
	public IExternalState getExternalState(IExternalProxy externalItemHandle) throws TeamRepositoryException;
	
	/**
	 * Saves an external state for an item.
	 * @param state
	 * @throws TeamRepositoryException
	 */
	public abstract IExternalState saveExternalState(IExternalState state) throws TeamRepositoryException;
	
	/**
	 * Fetches an external state 
	 * @param externalStateHandle
	 * @return the external state
	 * @throws TeamRepositoryException
	 */
	public abstract IExternalState fetchExternalState(IExternalStateHandle externalStateHandle) throws TeamRepositoryException;
	
	/**
	 * The same incomingBlocking flag is taken by getBlockingProxies, so reading back the links
	 * added here needs the same flag value.
	 */
	public void addBlockingProxy(IExternalProxyHandle proxy, IExternalProxyHandle blockingProxy, boolean incomingBlocking) 
	    throws TeamRepositoryException;
	
	public void addDependsOnProxy(IExternalProxyHandle proxy, IExternalProxyHandle dependsOnProxy) 
	    throws TeamRepositoryException;
	
	public IExternalProxyHandle[] getBlockingProxies(IExternalProxyHandle proxy, boolean incomingBlocking) 
	    throws TeamRepositoryException;
	
	public IExternalProxyHandle[] getDependsOnProxies(IExternalProxyHandle proxy)
	    throws TeamRepositoryException;
	
	
	/**
	 * Returns an IItemsResponse rather than the saved connection, unlike saveProxy and
	 * saveExternalState, which return the item itself. saveSyncRule follows the same pattern.
	 */
	public abstract IItemsResponse saveExternalRepositoryConnection(
        IExternalRepositoryConnection connection) throws TeamRepositoryException;
	
	/**
	 * @param handle Delete the the external repository 
	 */
	public abstract void deleteExternalRepositoryConnection(
			IExternalRepositoryConnectionHandle handle) throws TeamRepositoryException;

	/**
	 * @param name
	 * @return the external repository connection whose name matches name
	 */
	public abstract IExternalRepositoryConnection findExternalRepositoryConnection(
			String name) throws TeamRepositoryException;
	
	/**
	 * Retrieve all external repositories
	 */
	public abstract IExternalRepositoryConnection[] getAllExternalRepositoryConnections()
			throws TeamRepositoryException;

    /**
     * @param rule
     */
    public abstract IItemsResponse saveSyncRule(ISyncRule rule) throws TeamRepositoryException;

    /**
	 * Delete the Sync Rule
	 */
	public abstract void deleteSyncRule(ISyncRuleHandle rule) throws TeamRepositoryException;

	/**
	 * Find sync rule by name
	 */
	public abstract ISyncRule findSyncRule(String name)
			throws TeamRepositoryException;

	/**
	 * Find sync rules by external type name
	 */
	public abstract ISyncRuleHandle[] findSyncRulesByExternalTypeName(String externalTypeName)
			throws TeamRepositoryException;
	
	/**
	 * Find by external repository connection
	 */
	public abstract ISyncRuleHandle[] findSyncRulesByExternalRepository(IExternalRepositoryConnectionHandle externalRepository)
			throws TeamRepositoryException;
	
	/**
	 * Find by project area
	 */
	public abstract ISyncRuleHandle[] findSyncRulesByProjectArea(IProjectAreaHandle projectArea)
			throws TeamRepositoryException;
	
	public abstract ISyncRuleHandle[] findSyncRulesByExternalTypeNameAndProjectArea(String externalTypeName, IProjectAreaHandle projectArea)
			throws TeamRepositoryException;

	/**
	 * Return all sync rules
	 */
	public abstract ISyncRuleHandle[] getAllSyncRules() throws TeamRepositoryException;
	
	/**
	 * Takes the full ISyncRule rather than a handle, as does setSynchronizationEnabled.
	 */
	public abstract boolean isSynchronizationEnabled(ISyncRule syncRule) throws TeamRepositoryException;
	
	public abstract void setSynchronizationEnabled(ISyncRule syncRule, boolean enable) throws TeamRepositoryException;
	
	/**
	 * Get the last search time
	 */
	public abstract java.sql.Timestamp getLastSearchTime(ISyncRule rule) throws TeamRepositoryException;
	
	/**
	 * Reset the last search time of the given sync rule.
	 * @param rule
	 * @param performFullSearch This flag is true respecting previous behaviour of Interop, i.e. ignoring lastSearchTime during search for external items. 
	 * @throws TeamRepositoryException
	 */
	public abstract void resetLastSearchTime(ISyncRule rule, boolean performFullSearch) throws TeamRepositoryException;
	
	/**
	 * Get list of item manager info from the item manager info list
	 */
	public abstract IManagerInfoDTO[] getItemManagerInfo() throws TeamRepositoryException;
	
	/**
	 * Get list of item type info from the item type info list
	 */
	public abstract ITypeInfoDTO[] getItemManagerTypeInfo(IManagerInfoDTO itemManagerInfo, IProcessArea processArea) throws TeamRepositoryException;

	public abstract IManagerInfoDTO[] getExternalManagerInfo() throws TeamRepositoryException ;

	
	/**
	 * Scoped by an external repository connection, where getItemManagerTypeInfo is scoped by a
	 * process area.
	 */
	public abstract ITypeInfoDTO[] getExternalManagerTypeInfo(IManagerInfoDTO externalManagerInfo, IExternalRepositoryConnection connection) throws TeamRepositoryException ;

	
	public abstract ITransformerInfoDTO[] getValueTransformerInfo() 
	    throws TeamRepositoryException;
	
	/**
	 * Synchronize a item on the remote server and an external system
	 * @param proxyHandle Proxy of the external item
	 * @param extStateHandle External state to synchronize
	 * @param targetItemHandle Target item
	 * @param syncRuleHandle Sync rule used 
	 * @throws TeamRepositoryException
	 */
	public abstract void synchronizeIncoming(IExternalProxyHandle proxyHandle, 
											 IExternalStateHandle extStateHandle, 
											 IAuditableHandle targetItemHandle, 
							                 ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException;
	
	/**
	 * Takes the same arguments as synchronizeIncoming but returns an IExternalProxy instead of
	 * nothing.
	 */
	public abstract IExternalProxy synchronizeIncomingAndWait(IExternalProxyHandle proxyHandle, 
	        IExternalStateHandle extStateHandle, 
			IAuditableHandle targetItemHandle, 
			ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException;
	
	/**
	 * Synchronize
	 * @param itemHandle
	 * @param extStateHandle
	 * @param syncRuleHandle
	 * @throws TeamRepositoryException
	 */
	public abstract void synchronizeOutgoing(IItemHandle itemHandle, 
			IExternalStateHandle extStateHandle,
			ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException;
	
	/**
	 * Takes the same arguments as synchronizeOutgoing but returns an IExternalProxy instead of
	 * nothing.
	 */
	public abstract IExternalProxy synchronizeOutgoingAndWait(IItemHandle itemHandle, 
			IExternalStateHandle extStateHandle,
			ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException;
	
	/**
	 * Takes only a sync rule handle, with no item or external state, unlike synchronizeOutgoing.
	 */
	public abstract void synchronizeOutgoingAllItems(ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException;
	
	public abstract void synchronizeDeletion(IExternalProxyHandle proxyHandle) throws TeamRepositoryException;
	
	public abstract void synchronizeDeletionAndWait(IExternalProxyHandle proxyHandle) throws TeamRepositoryException;
	
	
	
	/**
	 * Sets the outgoing sync job processing state 
	 */
	public void setOutgoingSyncJobState(boolean suspended);
	
	/**
	 * Set whether the OutgoingSyncJob should synchronize new contributors 
	 */
	public void setSynchronizeAllNewContributors(boolean syncNewContributors);
	
	/*
	 * Various String constants defined for use in Interop
	 */
	
	/**
	 * Change event category constants for reporting errors and information related to sync kickoffs
	 */
	public static final String CHANGE_EVENT_CATEGORY_PREFIX = "com.ibm.team.interop.event.";
	/**
	 * Resolves to "com.ibm.team.interop.event.info". The three categories differ only in the
	 * suffix after the shared prefix, so changing the prefix renames all of them at once.
	 */
	public static final String INFO_CHANGE_EVENT_CATEGORY = CHANGE_EVENT_CATEGORY_PREFIX + "info";
	public static final String CONFLICT_CHANGE_EVENT_CATEGORY = CHANGE_EVENT_CATEGORY_PREFIX + "conflict";
	public static final String ERROR_CHANGE_EVENT_CATEGORY = CHANGE_EVENT_CATEGORY_PREFIX + "error";
	/**
	 * Holds the three categories in the order info, conflict, error, built from the constants
	 * above. A new category constant is not part of this list unless it is added here too.
	 */
	public static final String[] CHANGE_EVENT_CATEGORIES = {INFO_CHANGE_EVENT_CATEGORY, CONFLICT_CHANGE_EVENT_CATEGORY, ERROR_CHANGE_EVENT_CATEGORY};

}
