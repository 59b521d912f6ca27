/*
 * Server-side entry point for synchronization rules and for requests to sync items between this
 * repository and external ones. Sync rule saves, deletes and sync-info changes are wrapped in
 * operations and run through the server process of the rule's project area. Where no project area
 * is found, they fall back to direct save or delete helpers. Lookup methods delegate to a sync
 * rule finder. Manager and transformer info is built from extension registries. Incoming and
 * outgoing sync requests are advised by the process, queued as tasks, and optionally awaited
 * through a distributed signal named by the queued request.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.dto.ITransformerInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.common.internal.SyncInfo;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.IInteropExternalManager;
import com.ibm.team.interop.service.IInteropItemManager;
import com.ibm.team.interop.service.IValueTransformer;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Combines the public interop service API with internal service methods; shared helpers such as
 * itemService(), getSyncInfo() and the queue methods come from the inherited abstract service.
 */
public class InteropService extends AbstractInteropService implements IInteropService, IInternalInteropService, ICredentialStrings
{

    /**
     * 
     * @see com.ibm.team.interop.common.service.IInteropService#saveSyncRule(com.ibm.team.interop.common.ISyncRule)
     */
    public IItemsResponse saveSyncRule(ISyncRule syncRule) throws TeamRepositoryException {
        // Saving needs a working copy: a new item or a copy obtained for editing. Stored,
        // non-working items are rejected before any fetch or validation happens.
        if (syncRule == null) {
            throw new IllegalArgumentException("syncRule arg cannot be null"); //$NON-NLS-1$
        }
        if (!syncRule.isWorkingCopy()) {
            throw new IllegalArgumentException("syncRule arg must be a new item or working copy"); //$NON-NLS-1$
        }
        ((SyncRule) syncRule).validate();
        
        // A project area is required when the rule is new or when the caller explicitly set the
        // property. An existing rule whose project area was never touched passes here and gets its
        // stored area fetched below.
        if ((syncRule.isNewItem() || ((SyncRule)syncRule).isSetProjectArea()) && syncRule.getProjectArea() == null) {
            throw new IllegalArgumentException(NLS.bind(Messages.getClientString("InteropService.ERROR_SYNC_RULE_WITHOUT_PROJECT_AREA"), syncRule.getName())); //$NON-NLS-1$
        }
        IProjectArea projectArea;
        // New rules take their project area from the rule itself. Existing rules always use the
        // one stored in the repository, so the process advice runs against the area the rule
        // already belongs to.
        if (syncRule.isNewItem()) {
            projectArea = getSyncRuleProjectArea(syncRule);
        } else {
            // Only the project area property is fetched, because only the stored area is needed to
            // compare against the working copy.
            ISyncRule currentSyncRule = (ISyncRule) itemService().fetchItem(syncRule, new String[] {ISyncRule.PROJECT_AREA_PROPERTY});
            projectArea = getSyncRuleProjectArea(currentSyncRule);
            // Moving a rule is not allowed. If the working copy names an area whose item ID
            // differs from the stored one, the save fails. A null area on the working copy is
            // accepted and replaced on the next line.
            if (syncRule.getProjectArea() != null && !projectArea.sameItemId(syncRule.getProjectArea())) {
                throw new IllegalArgumentException(NLS.bind(Messages.getClientString("InteropService.ERROR_SYNC_RULE_PROJECT_AREA_CHANGE"), syncRule.getName())); //$NON-NLS-1$
            }
            // Writes the stored area back into the working copy so the saved rule keeps its
            // original project area.
            syncRule.setProjectArea(projectArea);
        }
        
        // initialize the synchronization info if the sync rule has none yet
        SyncInfo syncInfo = null;
        // syncInfo stays null when the rule already carries sync info. The operation then receives
        // null and the existing info on the rule is used unchanged.
        if (((SyncRule) syncRule).getSyncInfo() == null) {
            syncInfo = getSyncInfo(syncRule, true);
        }
        
        IOperationReport report = null;
        // The operation carries the rule, the optional new sync info and the resolved area. It
        // calls back into this service to do the actual save.
        SaveSyncRuleOperation operation = new SaveSyncRuleOperation(syncRule, syncInfo, projectArea, this);
        IServerProcess process = processServerService().getServerProcess(projectArea);
        // adviseAndExecute runs the project area's process advice and then the operation. The
        // returned report is handed back to the client in the response.
        report = process.adviseAndExecute(operation);
        ISyncRule savedSyncRule = operation.getSavedItem();
        IItemsResponse response = ProcessCommon.createItemsResponse();
        response.setOperationReport(report);
        // The saved item can be null, as this check shows. The response then carries only the
        // operation report and no client items.
        if (savedSyncRule != null) {
            response.setClientItems(new IItem[] {savedSyncRule});
        }
        return response;
    }

    /**
     * 
     * @see com.ibm.team.interop.common.service.IInteropService#deleteSyncRule(com.ibm.team.interop.common.ISyncRuleHandle)
     */
    public void deleteSyncRule(ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException {
        // Unlike saveSyncRule, this accepts any handle; the current rule is fetched here with its
        // project area and sync info properties.
        if (syncRuleHandle == null) {
            throw new IllegalArgumentException("syncRuleHandle cannot be null"); //$NON-NLS-1$
        }
        ISyncRule syncRule = (ISyncRule)itemService().fetchItem(syncRuleHandle, new String[] {ISyncRule.PROJECT_AREA_PROPERTY, ISyncRule.SYNC_INFO_PROPERTY});
        IProjectArea projectArea = null;
        try {
            // Only ItemNotFoundException is caught, so projectArea stays null when the area no
            // longer exists. Any other repository failure still propagates to the caller.
            projectArea = getSyncRuleProjectArea(syncRule);
        } catch (ItemNotFoundException ex) {
            // the projectArea may have been deleted already, leaving the sync rule
            // if so, just delete the sync rule
        }
        // With a project area, deletion goes through process advice. Without one, there is no
        // process to consult, so the rule is removed directly without advice.
        if (projectArea != null) {
            DeleteSyncRuleOperation operation = new DeleteSyncRuleOperation(syncRule, projectArea, this);
            IServerProcess process = processServerService().getServerProcess(projectArea);
            process.adviseAndExecute(operation);
        } else {
            // no project area; delete the sync rule directly
            doDeleteSyncRule(syncRule);
        }
    }
   
    // query support methods
    
    public ISyncRule findSyncRule (String name) throws TeamRepositoryException {
        // Looks a rule up by name through the finder. The result is a full ISyncRule rather than a
        // handle, unlike the other lookups.
        return syncRuleFinder().findSyncRule(name);
    }
   
	/**
	 * The finder methods below all return handles. Callers must fetch the items themselves to read
	 * rule properties.
	 */
	public ISyncRuleHandle[] findSyncRulesByExternalTypeName(String managerTypeName)
			throws TeamRepositoryException {
		return syncRuleFinder().findSyncRulesByExternalTypeName(managerTypeName);
	}
	
	public ISyncRuleHandle[] findSyncRulesByExternalRepository(
			IExternalRepositoryConnectionHandle externalRepositoryConnectionHandle)
			throws TeamRepositoryException {
		return syncRuleFinder().findSyncRulesByExternalRepository(externalRepositoryConnectionHandle);
	}

	/**
	 * Lists the rules that belong to the given project area.
	 */
	public ISyncRuleHandle[] findSyncRulesByProjectArea(
			IProjectAreaHandle projectAreaHandle)
			throws TeamRepositoryException {
		return syncRuleFinder().findSyncRulesByProjectArea(projectAreaHandle);
	}
	
	/**
	 * Applies both filters, the external type name and the project area, in a single finder call.
	 */
	public ISyncRuleHandle[] findSyncRulesByExternalTypeNameAndProjectArea(
			String managerTypeName, IProjectAreaHandle projectAreaHandle)
			throws TeamRepositoryException {
		return syncRuleFinder().findSyncRulesByExternalTypeNameAndProjectArea(managerTypeName, projectAreaHandle);
	}
	
	/**
	 * Returns handles for every sync rule the finder knows, without filtering.
	 */
	public ISyncRuleHandle[] getAllSyncRules() throws TeamRepositoryException {
		return syncRuleFinder().getAllSyncRules();
	}

    
    /**
     * getSyncInfo is called with false here, and its result can be null as the check shows. A rule
     * without sync info then reports a null last search time instead of failing.
     */
    public Timestamp getLastSearchTime(ISyncRule syncRule) throws TeamRepositoryException {
        SyncInfo syncInfo = getSyncInfo(syncRule, false);
        if (syncInfo == null) {
            return null;
        }
        return syncInfo.getLastSearchTime();
    }
    
    /**
     * getSyncInfo is called with true, and the result is used without a null check, so this path
     * relies on sync info being available for the rule.
     */
    public void setLastSearchTime(ISyncRule syncRule, Timestamp lastSearchTime) throws TeamRepositoryException {
        if (syncRule == null) {
            throw new IllegalArgumentException("syncRule arg cannot be null"); //$NON-NLS-1$
        }
        
        // get current sync info
        SyncInfo syncInfo = getSyncInfo(syncRule, true);
        syncInfo.setLastSearchTime(lastSearchTime);
        
        // save sync rule with new last search time
        IProjectArea projectArea = getSyncRuleProjectArea(syncRule);
        // Same fallback as deleteSyncRule: with no project area, the sync info is written directly
        // with no process advice. Otherwise it is saved through a SaveSyncRuleOperation advised by
        // the area's process.
        if (projectArea == null) {
            // no project area; save the sync info directly
            doSaveSyncRuleInfo(syncRule, syncInfo);
        } else {
            SaveSyncRuleOperation operation = new SaveSyncRuleOperation(syncRule, syncInfo, projectArea, this);
            IServerProcess process = processServerService().getServerProcess(projectArea);
            process.adviseAndExecute(operation);
        }
    }
    
    /**
     * The allModified flag picks the reset value. With true, the time is Timestamp(0L), the epoch
     * 1970-01-01 00:00:00 UTC. With false, the time is null. Both values are stored through
     * setLastSearchTime, so the same save path and advice apply.
     */
    public void resetLastSearchTime(ISyncRule syncRule, boolean allModified) throws TeamRepositoryException {
        if (syncRule == null) {
            throw new IllegalArgumentException("syncRule arg cannot be null"); //$NON-NLS-1$
        }
        
        // reset last search time to init state
        Timestamp lastSearchTime = null;
        // Example: resetLastSearchTime(rule, true) stores new Timestamp(0), so a later search
        // treats everything changed since the epoch as modified.
        if (allModified) {
            // set last search time to the epoch
            lastSearchTime = new Timestamp(0L);
        }
        setLastSearchTime(syncRule, lastSearchTime);
    }
    
    // Interop Managers
    
    public IManagerInfoDTO[] getItemManagerInfo()
    {
        // Each registered item manager descriptor becomes one DTO carrying only its id and name.
        // The array is sized from the collection and filled in the collection's iteration order.
        final Collection<IInteropExtensionDescriptor<IInteropItemManager>> managerDescriptors = itemManagerRegistry().getExtensionDescriptors();
        final IManagerInfoDTO[] itemManagers = new IManagerInfoDTO[managerDescriptors.size()];
        int index = 0;
        for (final IInteropExtensionDescriptor<IInteropItemManager> descriptor : managerDescriptors) {
            final IManagerInfoDTO managerInfo = InteropFactory.INSTANCE.createManagerInfoDTO();
            managerInfo.setId(descriptor.getIdAttribute());
            managerInfo.setName(descriptor.getNameAttribute());
            itemManagers[index++] = managerInfo;
        }
        return itemManagers;
    }

    
    /**
     * managerInfo must be non-null, since its id selects the manager. The access context is passed
     * through to the manager unchanged.
     */
    public ITypeInfoDTO[] getItemManagerTypeInfo(IManagerInfoDTO managerInfo, IProcessArea accessContext) throws TeamRepositoryException
    {
        IInteropItemManager itemManager = getItemManager(managerInfo.getId());
        ITypeInfoDTO[] itemTypeInfo = itemManager.getSupportedTypeInfo(accessContext);
        // A manager returning null is reported to the client as an empty array, never as null.
        if (itemTypeInfo == null)
            return new ITypeInfoDTO[0];
        
        List<ITypeInfoDTO> typeInfoList = new ArrayList<ITypeInfoDTO>(itemTypeInfo.length);
        for (ITypeInfoDTO info : itemTypeInfo) {
            // work with a copy of the info
            ITypeInfoDTO infoCopy = (ITypeInfoDTO) EcoreUtil.copy((EObject) info);
            typeInfoList.add(infoCopy);
        }
        return typeInfoList.toArray(new ITypeInfoDTO[typeInfoList.size()]);
    }
    
    /**
     * Asks the item manager to derive an item type configuration from the given external type
     * info, then returns copies of the result.
     */
    public ITypeInfoDTO[] generateItemTypeInfo(String itemManagerId, IProcessArea accessContext, ITypeInfoDTO[] externalTypeInfo) throws TeamRepositoryException
    {
        IInteropItemManager itemManager = getItemManager(itemManagerId);
        ITypeInfoDTO[] itemTypeInfo = itemManager.generateTypeConfiguration(accessContext, externalTypeInfo);
        // Unlike getItemManagerTypeInfo, a null result from the manager is returned as null and
        // not as an empty array. Callers must handle both cases.
        if (itemTypeInfo == null)
            return null;
        
        List<ITypeInfoDTO> typeInfoList = new ArrayList<ITypeInfoDTO>(itemTypeInfo.length);
        // Null entries stay in place, so the returned array has the same length and order as the
        // manager's array. For example, [a, null, b] becomes [copy of a, null, copy of b].
        for (ITypeInfoDTO info : itemTypeInfo) {
            // work with a copy of the info
            if (info == null)
                // null entries are kept as they are
                typeInfoList.add(null);
            else {
                ITypeInfoDTO infoCopy = (ITypeInfoDTO) EcoreUtil.copy((EObject) info);
                typeInfoList.add(infoCopy);
            }
        }
        return typeInfoList.toArray(new ITypeInfoDTO[typeInfoList.size()]);
    }
    
    public IManagerInfoDTO[] getExternalManagerInfo()
    {
        // Same construction as getItemManagerInfo, but reads the external manager registry
        // instead.
        final Collection<IInteropExtensionDescriptor<IInteropExternalManager>> managerDescriptors = externalManagerRegistry().getExtensionDescriptors();
        final IManagerInfoDTO[] externalManagers = new IManagerInfoDTO[managerDescriptors.size()];
        int index = 0;
        for (final IInteropExtensionDescriptor<IInteropExternalManager> descriptor : managerDescriptors) {
            final IManagerInfoDTO managerInfo = InteropFactory.INSTANCE.createManagerInfoDTO();
            managerInfo.setId(descriptor.getIdAttribute());
            managerInfo.setName(descriptor.getNameAttribute());
            externalManagers[index++] = managerInfo;
        }
        return externalManagers;
    }
    
    public ITypeInfoDTO[] getExternalManagerTypeInfo(IManagerInfoDTO managerInfo, IExternalRepositoryConnection externalConnection) throws TeamRepositoryException
    {
        // The manager is chosen by the id in managerInfo. The passed connection is not used
        // directly; it is fetched again before it is handed to the manager.
        IInteropExternalManager externalManager = getExternalManager(managerInfo.getId());
        // fetch external connection with credentials populated
        IExternalRepositoryConnection externalConnectionWithCreds = fetchExternalRepositoryConnection(externalConnection, false);
        ITypeInfoDTO[] itemTypeInfo = externalManager.getSupportedTypeInfo(externalConnectionWithCreds);
        // A null result again becomes an empty array. Each entry is then deep-copied the same way
        // as for item managers.
        if (itemTypeInfo == null)
            return new ITypeInfoDTO[0];
        
        List<ITypeInfoDTO> typeInfoList = new ArrayList<ITypeInfoDTO>(itemTypeInfo.length);
        for (ITypeInfoDTO info : itemTypeInfo) {
            // work with a copy of the info
            ITypeInfoDTO infoCopy = (ITypeInfoDTO) EcoreUtil.copy((EObject) info);
            typeInfoList.add(infoCopy);
        }
        return typeInfoList.toArray(new ITypeInfoDTO[typeInfoList.size()]);
    }
    
    public ITransformerInfoDTO[] getValueTransformerInfo()
    {
        // One DTO per registered value transformer, holding its id and name, in registry iteration
        // order.
        final Collection<IInteropExtensionDescriptor<IValueTransformer>> transformerDescriptors = valueTransformerRegistry().getExtensionDescriptors();
        final ITransformerInfoDTO[] valueTransformers = new ITransformerInfoDTO[transformerDescriptors.size()];
        int index = 0;
        for (final IInteropExtensionDescriptor<IValueTransformer> descriptor : transformerDescriptors) {
            final ITransformerInfoDTO transformerInfo = InteropFactory.INSTANCE.createTransformerInfoDTO();
            transformerInfo.setId(descriptor.getIdAttribute());
            transformerInfo.setName(descriptor.getNameAttribute());
            valueTransformers[index++] = transformerInfo;
        }
        return valueTransformers;
    }


    // sync service API

    public boolean isSynchronizationEnabled(ISyncRule syncRule) throws TeamRepositoryException {
        // get sync info of the sync rule
        SyncInfo syncInfo = getSyncInfo(syncRule, false);
        // A rule without sync info counts as enabled. Only sync info explicitly marked disabled
        // turns synchronization off.
        if (syncInfo == null) {
            return true;
        }
        return !syncInfo.isDisabled();
    }
    
    public void setSynchronizationEnabled(ISyncRule syncRule, boolean enable) throws TeamRepositoryException {
        if (syncRule == null) {
            throw new IllegalArgumentException("syncRule arg cannot be null"); //$NON-NLS-1$
        }
        
        // get sync info of the sync rule
        SyncInfo syncInfo = getSyncInfo(syncRule, true);
        // The info stores a disabled flag, so the value is inverted. Example: enable=false sets
        // disabled=true, and isSynchronizationEnabled then returns false.
        syncInfo.setDisabled(!enable);

        // save sync rule with new enabled/disabled state
        IProjectArea projectArea = getSyncRuleProjectArea(syncRule);
        // Saved the same way as in setLastSearchTime: directly when there is no project area,
        // otherwise through a SaveSyncRuleOperation advised by the process.
        if (projectArea == null) {
            // no project area; save the sync info directly
            doSaveSyncRuleInfo(syncRule, syncInfo);
        } else {
            SaveSyncRuleOperation operation = new SaveSyncRuleOperation(syncRule, syncInfo, projectArea, this);
            IServerProcess process = processServerService().getServerProcess(projectArea);
            process.adviseAndExecute(operation);
        }
    }
    
    public void synchronizeIncoming(IExternalProxyHandle proxyHandle, IExternalStateHandle xstateHandle, IAuditableHandle syncedItemStateHandle, ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException {
        // The proxy handle is required. The external state handle and the synced item state handle
        // are optional, but if given they must point at a specific state, not only an item.
        if (proxyHandle == null) {
            throw new IllegalArgumentException("proxyHandle cannot be null"); //$NON-NLS-1$
        }
        if (xstateHandle != null) {
            if (!xstateHandle.hasStateId()) {
                throw new IllegalArgumentException("xstateHandle must identify a state ID"); //$NON-NLS-1$            
            }
        }
        if (syncedItemStateHandle != null) {
            if (!syncedItemStateHandle.hasStateId()) {
                throw new IllegalArgumentException("syncedItemStateHandle must identify a state ID"); //$NON-NLS-1$            
            }
        }

        // createSynchronizeOperation may return null, and advice is then skipped. Only advise is
        // called, not adviseAndExecute. The process checks the request here, while the sync work
        // itself is queued below.
        SynchronizeOperation operation = createSynchronizeOperation(proxyHandle, syncedItemStateHandle, syncRuleHandle, SynchronizeOperation.Action.INCOMING);
        if (operation != null) {
            IServerProcess process = processServerService().getServerProcess(operation.getProcessArea());
            process.advise(operation);
        }
        
        // Queue request to synchronize incoming changes for the specified state.
        IExternalProxy proxy;
        // Without an explicit external state, the proxy is fetched complete and its current
        // external state is used. The request therefore targets whatever state the proxy records
        // at this moment.
        if (xstateHandle == null) {
            // request xstate ID if not provided
            proxy = fetchProxy(proxyHandle, IRepositoryItemService.COMPLETE);
            xstateHandle = getExternalState(proxy);
        }
        // Returns without waiting for the result; the queued request is discarded here. Compare
        // synchronizeIncomingAndWait, which keeps it to obtain the signal name.
        queueSynchronizeIncoming(proxyHandle, xstateHandle, syncedItemStateHandle, syncRuleHandle, false, false, null);
    }

    public IExternalProxy synchronizeIncomingAndWait(IExternalProxyHandle proxyHandle, IExternalStateHandle xstateHandle, IAuditableHandle syncedItemStateHandle, ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException {
        if (getLog().isDebugEnabled()) {
            getLog().debug("in synchronizeIncomingAndWait()"); //$NON-NLS-1$
        }

        if (proxyHandle == null) {
            throw new IllegalArgumentException("proxyHandle cannot be null"); //$NON-NLS-1$
        }
        if (xstateHandle != null) {
            if (!xstateHandle.hasStateId()) {
                throw new IllegalArgumentException("xstateHandle must identify a state ID"); //$NON-NLS-1$            
            }
        }
        if (syncedItemStateHandle != null) {
            if (!syncedItemStateHandle.hasStateId()) {
                throw new IllegalArgumentException("syncedItemStateHandle must identify a state ID"); //$NON-NLS-1$            
            }
        }
        // This check runs after argument validation and before any advice or queueing, so a
        // rejected call leaves nothing queued.
        if (isSyncTask()) {
            // cannot make this call if on a synchronize thread already
            throw new IllegalStateException("A sync task cannot block waiting for another sync task");  //$NON-NLS-1$
        }

        // Advice and external state resolution match synchronizeIncoming exactly. Only the
        // handling of the queued request differs.
        SynchronizeOperation operation = createSynchronizeOperation(proxyHandle, syncedItemStateHandle, syncRuleHandle, SynchronizeOperation.Action.INCOMING);
        if (operation != null) {
            IServerProcess process = processServerService().getServerProcess(operation.getProcessArea());
            process.advise(operation);
        }
		
        // Queue request to synchronize incoming changes for the specified state.
        IExternalProxy proxy;
        if (xstateHandle == null) {
            // request xstate ID if not provided
            proxy = fetchProxy(proxyHandle, IRepositoryItemService.COMPLETE);
            xstateHandle = getExternalState(proxy);
        }
        if (getLog().isDebugEnabled()) getLog().debug("queueing inc sync request since proxy has not yet been deleted"); //$NON-NLS-1$
        // The returned request supplies the name of the distributed signal that is awaited below.
        ProxySyncTask.SyncRequest syncRequest = queueSynchronizeIncoming(proxyHandle, xstateHandle, syncedItemStateHandle, syncRuleHandle, false, false, null);
        if (getLog().isDebugEnabled()) getLog().debug("done queueing inc sync request"); //$NON-NLS-1$

        boolean doneWaiting = false;
        // An interrupt does not end the wait. The catch leaves doneWaiting false, so the loop
        // looks the signal up by name again and waits again. It exits only when waitFor returns
        // normally.
        do {
	        try {
	            // In this case, wait on the generated signal as the caller has indicated they want to wait for
	            // the synchronization process to complete.
	            IDistributedOperationService.IDistributedSignal signal = distributedService().getSignal(syncRequest.getSignalName());
	            if (getLog().isDebugEnabled()) getLog().debug("waiting for signal " + syncRequest.getSignalName()); //$NON-NLS-1$
	            // Blocks the calling thread until the signal for this request fires.
	            signal.waitFor();
	            doneWaiting = true;
	        } catch (InterruptedException e) {
	        	// InterruptedException on waiting for signal
	        }
        } while (!doneWaiting);
        
        // Return updated proxy to caller, with its complete set of properties.
        return fetchProxy(proxyHandle, IRepositoryItemService.COMPLETE);
    }

    /**
     * For outgoing sync the item being pushed is required, while the synced external state handle
     * may be null.
     */
    public void synchronizeOutgoing(IItemHandle itemHandle, IExternalStateHandle syncedXstateHandle, ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException {
        if (itemHandle == null) {
            throw new IllegalArgumentException("itemHandle cannot be null"); //$NON-NLS-1$
        }
        // The working-copy test applies only to handles that carry full state. A plain handle is
        // never treated as a working copy and passes.
        if (itemHandle.hasFullState() && ((IItem) itemHandle).isWorkingCopy()) {
            throw new IllegalArgumentException("itemHandle cannot be for a working copy"); //$NON-NLS-1$            
        }

        // Outgoing requests have no proxy yet, so null is passed for it. The item handle takes the
        // slot that holds the synced item state in incoming calls.
        SynchronizeOperation operation = createSynchronizeOperation(null, itemHandle, syncRuleHandle, SynchronizeOperation.Action.OUTGOING);
        if (operation != null) {
            IServerProcess process = processServerService().getServerProcess(operation.getProcessArea());
            process.advise(operation);
        }

        // Queue request to synchronize outgoing changes for the item.
        queueSynchronizeOutgoing(itemHandle, syncedXstateHandle, syncRuleHandle, false, false);
    }

    /**
     * Same validation and advice as synchronizeOutgoing, plus the guard against blocking from
     * inside a sync task.
     */
    public IExternalProxy synchronizeOutgoingAndWait(IItemHandle itemHandle, IExternalStateHandle syncedXstateHandle, ISyncRuleHandle syncRuleHandle) throws TeamRepositoryException {
        if (getLog().isDebugEnabled()) {
            getLog().debug("in synchronizeOutgoingAndWait()"); //$NON-NLS-1$
        }

        if (itemHandle == null) {
            throw new IllegalArgumentException("itemHandle cannot be null"); //$NON-NLS-1$
        }
        if (itemHandle.hasFullState() && ((IItem) itemHandle).isWorkingCopy()) {
            throw new IllegalArgumentException("itemHandle cannot be for a working copy"); //$NON-NLS-1$            
        }
        if (isSyncTask()) {
            // cannot make this call if on a synchronize thread already
            throw new IllegalStateException("A sync task cannot block waiting for another sync task");  //$NON-NLS-1$
        }

        // Advice runs before queueing, so a request the process advice stops never reaches the
        // queue.
        SynchronizeOperation operation = createSynchronizeOperation(null, itemHandle, syncRuleHandle, SynchronizeOperation.Action.OUTGOING);
        if (operation != null) {
            IServerProcess process = processServerService().getServerProcess(operation.getProcessArea());
            process.advise(operation);
        }
        
        // Queue request to synchronize outgoing changes for the item.
        ProxySyncTask.SyncRequest syncRequest = queueSynchronizeOutgoing(itemHandle, syncedXstateHandle, syncRuleHandle, false, false);
        
        // Same retry-on-interrupt wait loop as the incoming variant, with extra debug logging
        // around each wait.
        boolean doneWaiting = false;
        do {
	        try {
	            // In this case, wait on the generated signal as the caller has indicated they want to wait for
	            // the synchronization process to complete.
	            IDistributedOperationService.IDistributedSignal signal = distributedService().getSignal(syncRequest.getSignalName());
	            if (getLog().isDebugEnabled()) getLog().debug("waiting for signal " + syncRequest.getSignalName()); //$NON-NLS-1$
	            signal.waitFor();
                if (getLog().isDebugEnabled()) getLog().debug("done waiting for signal " + syncRequest.getSignalName()); //$NON-NLS-1$
	            doneWaiting = true;
	        } catch (InterruptedException e) {
	        	// InterruptedException on waiting for signal
                if (getLog().isDebugEnabled()) getLog().debug("thread interrupted while waiting for signal " + syncRequest.getSignalName()); //$NON-NLS-1$
	        }
        } while (!doneWaiting);
        
        // There is no proxy handle for an outgoing request, so the proxy is looked up by the item
        // it targets once the signal has fired.
        return findProxybyTargetItem(itemHandle);
    }
}
