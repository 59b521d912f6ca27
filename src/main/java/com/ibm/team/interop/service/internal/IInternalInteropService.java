/*
 * Declares the internal operations of the interop service that server-side code calls on its
 * behalf. It covers processing incoming and outgoing changes and deletions for external proxies,
 * bulk outgoing synchronization for all rules or for one, sync task bookkeeping, suspending and
 * resuming synchronization for lists of items, and helpers for connections, credentials, type info
 * and linked process areas. Each method that can fail against the repository declares
 * TeamRepositoryException.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;
import java.util.List;

/**
 * Internal client interface to InteropService.
 *
 */
public interface IInternalInteropService {

    /**
     * Takes handles, not fetched items, for the proxy, external state, owner item and sync rule,
     * and returns the resulting proxy.
     */
    public IExternalProxy processIncoming(IExternalProxyHandle proxyHandle,
            IExternalStateHandle xstatusHandle, IItemHandle ownerHandle, ISyncRuleHandle woruleHandle, boolean limitedSync,
            boolean isBatch) throws TeamRepositoryException;

    /**
     * Mirrors processIncoming, but takes the repository item reference first and no owner handle.
     */
    public IExternalProxy processOutgoing(IItemHandle reference, IExternalProxyHandle proxyHandle,
            IExternalStateHandle xstatusHandle, ISyncRuleHandle woruleHandle, boolean limitedSync,
            boolean isBatch) throws TeamRepositoryException;

    public void processDeletion(IExternalProxyHandle externalproxyHandle) throws TeamRepositoryException;

    /**
     * These bulk calls declare no checked exception, unlike the per-proxy methods above.
     */
    public void synchronizeOutgoingAll();

    public void synchronizeOutgoingAllSyncRule(ISyncRuleHandle wr);

    public void setIsSyncTask();

    public void notifySyncTaskEnd();
    
    /**
     * The rule is passed as a full item together with the timestamp to record for it.
     */
    public void setLastSearchTime(ISyncRule rule, Timestamp searchStart) throws TeamRepositoryException;

	public IExternalRepositoryConnection fetchExternalRepositoryConnection(IExternalRepositoryConnectionHandle handle)
			throws TeamRepositoryException;

	public ITypeInfoDTO[] generateItemTypeInfo(String itemManagerName, IProcessArea processArea, ITypeInfoDTO[] typeInfoDTOs)
			throws TeamRepositoryException;
	public IItemType getSyncInfoItemType();
    
    public IProcessArea getLinkedItemProcessArea(ISyncRule syncRule, IItemHandle itemHandle) throws TeamRepositoryException;

    /**
     * Both methods take the items as plain item handles together with a reason string.
     */
    public void suspendSynchronization(List<IItemHandle> externalProxies, String reason) throws TeamRepositoryException;
    public void resumeSynchronization(List<IItemHandle> externalProxies, String reason) throws TeamRepositoryException;
    public String getJazzServerCredentials(IExternalRepositoryConnection externalRepositoryConnection) throws TeamRepositoryException;
    /**
     * The signal is one of the ProxySyncTask.SyncRequest values.
     */
    public void triggerSignal(ProxySyncTask.SyncRequest signalEnum) throws TeamRepositoryException;
	
}
