/*
 * Pushes one repository item out to an external object under a sync rule. doSynchronizeOutgoing
 * reads the item edition being synced, the edition last synced out (the merge base) and the
 * current external state. It computes the new external properties, then creates the external
 * object or merges into the existing one, and stores what the external manager returns as a new
 * external state. Outcomes go into an OutgoingSyncResults record rather than being thrown. The
 * working proxy is changed in place (direction, rule, cycle count, status, last synced ids). Other
 * members delete a proxy and its dependents in one transaction, trigger distributed signals, and
 * derive property lists from the rule's mappings.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.SyncDirection;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.IInteropExternalManager;
import com.ibm.team.interop.service.IInteropItemManager;
import com.ibm.team.interop.service.internal.utils.ServerQueryResult;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Server-side interop service; the methods below reach the repository through helpers such as
 * itemService(), linkService(), changeEventService() and runInTransaction, and look up item and
 * external managers by the names stored in a sync rule.
 */
public class InteropService extends AbstractInteropService
                            implements IInteropService, IInternalInteropService, ICredentialStrings {

    /**
     * Mutable record returned by doSynchronizeOutgoing; when a sync stops early, the fields not
     * yet reached keep their defaults, so callers tell outcomes apart by blocked,
     * concurrentModification, error and changeEvent.
     */
    private static class OutgoingSyncResults {
        ExternalProxy proxy;
        /**
         * Starts as the uri argument and is replaced when findObject or createObject yields one;
         * it can remain null when no external object exists.
         */
        URI externalURI;
        ExternalState externalState;
        /**
         * Modifier of the proxy's stored external state, filled only when the proxy already
         * references one.
         */
        IContributorHandle lastExternalStateModifier;
        IItem syncedItem;
        IProcessArea processArea;
        IChangeEvent changeEvent;
        /**
         * True when saving the new external state threw TeamRepositoryException; externalState
         * then stays null and the last synced ids are not advanced.
         */
        boolean concurrentModification;
        Throwable error;
        /**
         * Set together with a BLOCKED change event when other proxies must sync first; nothing
         * external is created or updated in that case.
         */
        boolean blocked;
    }

    /**
     * Never throws: every Throwable is caught into results.error. syncedXstateHandle, when given,
     * overrides the base external state that would otherwise be derived from the item's synced
     * state. itemHandle is dereferenced once the rule has external properties.
     */
    private OutgoingSyncResults doSynchronizeOutgoing(ExternalProxy workingProxy, URI uri, IItemHandle itemHandle, 
                                                      SyncRule syncRule, IExternalStateHandle syncedXstateHandle) {
        Log log = getLog();
        OutgoingSyncResults results = new OutgoingSyncResults();
        results.externalURI = uri;
        try {
            // The previous direction is captured before being overwritten, because the cycle check
            // below needs to know how the last sync ran.
            SyncDirection lastSyncDirection = workingProxy.getLastSyncDirection();
            workingProxy.setLastSyncDirection(SyncDirection.OUTGOING_LITERAL);
            IInteropItemManager itemManager = getItemManager(syncRule.getItemManager());
            IInteropExternalManager externalManager = getExternalManager(syncRule.getExternalManager());
            IExternalRepositoryConnection externalConnection = getSyncRuleExternalRepositoryConnection(syncRule);
            Map<String, ?> itemManagerPreferences = null;
            Map<String, ?> externalManagerPreferences = null;
            IProcessArea syncRuleProcessArea = getSyncRuleProjectArea(syncRule);
            IProcessArea itemProcessArea = null;
            if (itemHandle != null) {
                itemProcessArea = itemManager.getProcessArea(itemHandle);
            }
            // The item's own process area wins; the rule's project area is used when itemHandle is
            // null or the item manager returns null.
            IProcessArea processArea = itemProcessArea != null ? itemProcessArea : syncRuleProcessArea;
            results.processArea = processArea;
            // Evaluated before the rule is set on the proxy; it compares the proxy's last recorded
            // rule state id with the rule's current one.
            boolean syncRuleModified = syncRuleModifiedSinceLastSync(syncRule, workingProxy);
            // The rule is only replaced when the proxy has none or holds a different rule item, so
            // an unchanged rule reference is left alone.
            if (workingProxy.getSyncRule() == null || !workingProxy.getSyncRule().sameItemId(syncRule)) {
                workingProxy.setSyncRule(syncRule);
            }
            
            // get list of synced properties to retrieve
            List<String> itemPropNames = new ArrayList<String>();
            List<String> externalPropNames = new ArrayList<String>();
            getSyncPropertyNames(syncRule, itemPropNames, externalPropNames);
            // With no external properties there is nothing to write, so the result carries only
            // externalURI and processArea and the proxy status is untouched.
            if (externalPropNames.size() == 0) {
                if (log.isDebugEnabled()) {
                    log.debug(logPrefix(workingProxy) + "No external properties defined in sync rule");
                }
                return results;
            }
            
            // fetch item state
            String[] propsToFetch = getItemPropertiesToFetch(itemPropNames, itemHandle.getItemType(), itemManager);
            IItem itemLatestState = itemService().fetchItem(itemHandle, propsToFetch);
            IItem itemStateToSync;
            // For auditable items fetchState returns the edition named by the handle's state id,
            // which can be older than the latest edition fetched above; non-auditable items have
            // only the latest.
            if (itemHandle.isAuditable()) {
                itemStateToSync = itemService().fetchState((IAuditableHandle)itemHandle, propsToFetch);
            } else {
                itemStateToSync = itemLatestState;
            }
            results.syncedItem = itemStateToSync;
            if (log.isDebugEnabled()) {
                log.debug(logPrefix(workingProxy) + "Syncing out item state " + itemStateToSync.getStateId().getUuidValue());
            }
            
            // check for sync cycles
            UUID lastSyncedInStateId = workingProxy.getLastSyncedInItemStateId();
            // Cycle guard: the edition being pushed out is the one last synced in, and the
            // previous direction had value 1. Each such pass increments the counter until it
            // exceeds the maximum. With a maximum of 3, passes at counts 0 to 3 increment, and the
            // fifth pass (count 4 > 3) marks CYCLE, resets the count to 0 and returns a CYCLE
            // event.
            if (itemHandle.getStateId().equals(lastSyncedInStateId) && lastSyncDirection.getValue() == 1) {
                if (workingProxy.getCycleCount() > syncRule.getMaxCycleCount()) {
                    workingProxy.setSynchronizationStatus(IExternalProxy.SynchronizationStatus.CYCLE);
                    workingProxy.setCycleCount(0);
                    results.changeEvent = genChangeEvent(InteropChangeEventGenerator.EventType.CYCLE, workingProxy, syncRule, null, itemStateToSync, processArea);
                    return results;
                } else {
                    workingProxy.setCycleCount(workingProxy.getCycleCount() + 1);
                }
            }

            // Calculate the new item state, replacing properties without history with their
            // values in the latest item state edition.
            Map<String, ?> newItemState = itemManager.getState(itemStateToSync, itemPropNames, itemManagerPreferences);
            // When an older edition is synced, properties the item manager reports as having no
            // history take their values from the latest edition, while historied ones keep the
            // synced edition's values; the map returned by getState is changed in place, and null
            // keys are skipped.
            if (!itemStateToSync.sameStateId(itemLatestState)) {
                Map<String, ?> latestItemState = itemManager.getState(itemLatestState, itemPropNames, itemManagerPreferences);
                for (@SuppressWarnings("rawtypes") Map.Entry entry : newItemState.entrySet()) {
                    if (entry.getKey() != null && !itemManager.propertyHasHistory(entry.getKey().toString())) {
                        entry.setValue(latestItemState.get(entry.getKey()));
                    }
                }
            }
            
            // fetch base item if one exists
            Map<String, ?> baseItemState = null;
            // The base is the item edition last synced out, rebuilt from the item id and the
            // stored state id; it stays null when no id was recorded, the item is not auditable,
            // or no edition comes back.
            UUID lastSyncedOutStateId = workingProxy.getLastSyncedOutItemStateId();
            if (lastSyncedOutStateId != null && itemHandle.isAuditable()) {
                IAuditableHandle baseItemHandle = (IAuditableHandle)itemHandle.getItemType().createItemHandle(itemHandle.getItemId(), lastSyncedOutStateId);
                IItem baseItem = fetchItemStateIfExists(baseItemHandle, propsToFetch);
                if (baseItem != null) {
                    baseItemState = itemManager.getState(baseItem, itemPropNames, itemManagerPreferences);
                }
            }
            if (log.isDebugEnabled()) {
                log.debug(logPrefix(workingProxy) + "Base item state id: " +
                            (lastSyncedOutStateId == null ? "<unknown>" : lastSyncedOutStateId.getUuidValue()));
            }
            
            // fetch the external object
            Map currentExternalState = null;
            // The live external object is only read when its URI is already known.
            if (uri != null) {
                currentExternalState = externalManager.getState(uri, externalPropNames, externalConnection,
                        syncRule.getProjectArea());
            }
            
            // Fall back to the latest stored external state when the external object was not fetched
            ExternalState latestExternalState = null;
            // The stored external state also supplies the last modifier, and stands in for the
            // current external state when nothing was fetched live (no URI, or getState returned
            // null).
            if (workingProxy.getExternalState() != null) {
                latestExternalState = (ExternalState) getExternalState(workingProxy);
                results.lastExternalStateModifier = latestExternalState.getModifiedBy();
                if (currentExternalState == null) {
                    currentExternalState = latestExternalState.getState();
                }
            }

            // remove the item state as a blocker so it doesn't affect dependency calculations
            unlinkBlockedProxy(workingProxy, false);
            
            Map<String, Object> newExternalState = new HashMap<String,Object>();
            // Fills newExternalState from the item, base and current external states and reports
            // whether any property is to be synced; this runs before the blocking check, after
            // this proxy was removed as a blocker.
            boolean hasSyncedProperties = computeNewState(false, syncRule, syncRuleModified, workingProxy, 
                                                          processArea, itemManager, itemManagerPreferences, externalManager, 
                                                          externalManagerPreferences, newItemState, baseItemState, 
                                                          currentExternalState, newExternalState);
            // A non-null set means dependencies are unresolved; the method returns before any
            // lookup, creation or update, leaving the external object untouched.
            Set<IExternalProxyHandle> blockingProxies = findBlockingProxies(workingProxy, false);
            if (blockingProxies != null) {
                if (log.isDebugEnabled()) {
                    log.debug(logPrefix(workingProxy) + "Outgoing sync blocked waiting for dependencies");
                }
                results.changeEvent = genChangeEvent(InteropChangeEventGenerator.EventType.BLOCKED, workingProxy, syncRule, latestExternalState, itemStateToSync, processArea);
                results.blocked = true;
                return results;
            }
            
            // Look up an existing external object
            if (uri == null) {
                currentExternalState = new HashMap<String, Object>();
                IPropertyMapping idPropMapping = syncRule.getExternalIdentifierPropertyMapping();
                uri = externalManager.findObject(syncRule.getExternalTypeName(),
                                                 idPropMapping == null ? null : idPropMapping.getExternalPropertyName(),
                                                 newExternalState, currentExternalState, externalPropNames,
                                                 externalConnection);
                results.externalURI = uri;
            }
            
            // Create new external state or modify existing external state
            Map<String, Object> savedState = new HashMap<String, Object>();
            boolean externalStateCreated = false;
            boolean externalStateModified = false;
            boolean shouldSave = false;
            // When no property is to be synced, creation and update are skipped, but an existing
            // current external state is still recorded below.
            if (hasSyncedProperties) {
                if (uri == null) {
                    // external object is to be created
                    if (!externalManager.canCreateObject(syncRule.getExternalTypeName())) {
                        workingProxy.setSynchronizationStatus(IExternalProxy.SynchronizationStatus.OUTGOING_ERROR);
                        workingProxy.setLastErrorString(NLS.bind(
                                Messages.getServerString("InteropService.ERROR_EXTERNAL_OBJECT_CREATION_NOT_SUPPORTED"),
                                syncRule.getExternalTypeName()));
                    } else {
                        if (log.isDebugEnabled()) {
                            getLog().debug(logPrefix(workingProxy) + NLS.bind("Creating external object with properties:\n  {0}", 
                                    newExternalState.toString()));
                        }
                        // Status stays PENDING unless creation reports an error; if createObject
                        // returns null, uri stays null and externalStateCreated stays false, yet
                        // the status is still set to PENDING.
                        IExternalProxy.SynchronizationStatus status = IExternalProxy.SynchronizationStatus.PENDING;
                        IInteropExternalManager.CreationInfo creationInfo = externalManager.createObject(syncRule.getExternalTypeName(), newExternalState, savedState, 
                                                                                 externalPropNames, externalConnection, processArea);
                        if (creationInfo != null) {
                            uri = creationInfo.uri;
                            results.externalURI = uri;
                            externalStateCreated = true;
                            if (creationInfo.error != null) {
                                workingProxy.setLastErrorString(getErrorString(creationInfo.error));
                                status = IExternalProxy.SynchronizationStatus.OUTGOING_ERROR;
                            }
                        }
                        workingProxy.setSynchronizationStatus(status);
                    }
                } else {
                    // external object already exists
                    
                    // Fetch the latest external state that has been synced with the item.  This state
                    // will be used as base state when merging the changes into the current 
                    // external state when it has changed.
                    IExternalStateHandle baseExternalStateHandle = syncedXstateHandle;
                    // An explicit synced state handle wins; otherwise the base external state id
                    // is derived from the item edition and paired with the item id of the proxy's
                    // stored external state.
                    if (baseExternalStateHandle == null && itemStateToSync.isAuditable()) {
                         UUID baseExternalStateId = getBaseSyncStateId(workingProxy, (IAuditable)itemStateToSync);
                         if (baseExternalStateId != null) {
                             baseExternalStateHandle = (IExternalStateHandle)IExternalState.ITEM_TYPE.createItemHandle(
                                     latestExternalState.getItemId(), baseExternalStateId);
                         }
                    }
                    if (log.isDebugEnabled()) {
                        log.debug(logPrefix(workingProxy) + "Last synced external state id: " +
                                  (baseExternalStateHandle == null ? "<unknown>" : baseExternalStateHandle.getStateId().getUuidValue()));
                    }
                    IExternalState xstate = baseExternalStateHandle == null ? null : getFullExternalState(baseExternalStateHandle);
                    Map<String, Object> baseExternalState = xstate == null ? null : xstate.getState();
                    // Merges newExternalState against the base and current external states and
                    // decides whether the external object must be written; for a just-created
                    // object shouldSave stays false.
                    shouldSave = applyNewState(false, syncRule, newExternalState, baseExternalState,
                                               currentExternalState, workingProxy, externalManager,
                                               externalManagerPreferences);
                }
                // Read after creation or merge, so it reflects any status those steps set on the
                // proxy.
                IExternalProxy.SynchronizationStatus status = workingProxy.getSynchronizationStatus();
                if (shouldSave) {
                    // external object modified
                    if (externalManager.updateState(syncRule.getExternalTypeName(), uri, newExternalState,
                                                    currentExternalState, savedState, externalPropNames,
                                                    externalConnection, processArea)) {
                        externalStateModified = true;                       
                    } else {
                        // no external changes - nothing to save
                        workingProxy.setCycleCount(0);
                        savedState.clear();
                    }
                } else if ((status == IExternalProxy.SynchronizationStatus.OK ||
                            status == IExternalProxy.SynchronizationStatus.CONFLICT) && currentExternalState != null) {
                    savedState.putAll(currentExternalState);
                }
            } else if (savedState.isEmpty() && currentExternalState != null) {
                savedState.putAll(currentExternalState);
            }
            
            // If new external state has been created or an update occured, save the external state
            ExternalState savedExternalState = null;
            // Only a non-empty savedState is persisted; after a creation it holds whatever
            // createObject returned.
            if (!savedState.isEmpty()) {
                // create the new external state
                ExternalState workingState;
                // Using a working copy of the stored state makes the saved state the next edition
                // of the same external state item; a fresh item is created only when the proxy had
                // none.
                if (latestExternalState != null) {
                    workingState = (ExternalState) latestExternalState.getWorkingCopy();
                } else {
                    workingState = (ExternalState)InteropFactory.INSTANCE.createExternalState();
                }
                if (log.isDebugEnabled()) {
                    if (externalStateCreated) {
                        log.debug(logPrefix(workingProxy) + "Saving external state returned after creation");
                    } else {
                        log.debug(logPrefix(workingProxy) + "Saving external state returned after update");
                    }
                }
                try {
                    workingState.setState(savedState);
                    // The proxy's context id is passed along with the state to the save.
                    savedExternalState = (ExternalState) doSaveExternalStateWithRetry(workingState,
                                                    workingProxy.getContextId());
                    results.externalState = savedExternalState;
                } catch (TeamRepositoryException e) {
                    // state was modified again by another user or sync operation
                    if (log.isDebugEnabled()) {
                        // A failed save is not rethrown; it is reported through
                        // concurrentModification and leaves savedExternalState null.
                        log.debug(Messages.getServerString("InteropService.ERROR_STATE_SAVE_AFTER_UPDATE"), e);                        
                    }
                    results.concurrentModification = true;
                }
                if (savedExternalState != null) {
                    // save the external state ids
                    if (externalStateCreated || externalStateModified || 
                            workingProxy.getSynchronizationStatus() == IExternalProxy.SynchronizationStatus.OK) {
                        setLastSyncedStates(workingProxy, syncRule, savedExternalState, itemHandle, false);
                    }
                }
            }
        } catch (Throwable t) {
            // Proxy changes made before the failure remain on the working copy, so callers must
            // decide whether to save it.
            results.error = t;
        }
        return results;
    }
    
    /**
     * Delegates the sweep over all items of a rule to SynchronizeOutgoingAllItems, configured
     * before synchronize() is called.
     */
    private void doSynchronizeOutgoingAllItems(ISyncRuleHandle syncRuleHandle, boolean checkSleepTime)
            throws TeamRepositoryException {
        SynchronizeOutgoingAllItems outgoing = new SynchronizeOutgoingAllItems(this);
        outgoing.syncRuleHandle(syncRuleHandle);
        outgoing.checkSleepTime(checkSleepTime);
        outgoing.synchronize();
    }
    
    @Override
    public void triggerSignal(ProxySyncTask.SyncRequest request) throws TeamRepositoryException {
        IDistributedOperationService.IDistributedSignal signal = distributedService().getSignal(request.getSignalName());
        if (getLog().isDebugEnabled()) {
            getLog().debug("trigger single signal " + request.getSignalName());
        }
        signal.trigger();
    }
    
    /**
     * The links are found and the proxy is read before anything is deleted; the external state and
     * change events are removed before the proxy itself, all inside one runInTransaction call.
     */
    private void doSynchronizeDeletion(final IExternalProxyHandle proxyHandle) throws TeamRepositoryException {
        runInTransaction(false, new ITransactionRunnable() {
            @Override
            public Object run() throws TeamRepositoryException {
                IReference proxyReference = linkService().referenceFactory().createReferenceToItem(proxyHandle);
                Collection sourceLinks = linkService().findLinksBySource(SOURCE_LINK_TYPES, proxyReference).getAllLinksFromHereOn();
                Collection targetLinks = linkService().findLinksByTarget(TARGET_LINK_TYPES, proxyReference).getAllLinksFromHereOn();
                ExternalProxy proxy = getFullProxyState(proxyHandle);
                IExternalStateHandle xstateHandle = proxy.getExternalState();
                if (sourceLinks != null && sourceLinks.size()>0)
                    linkService().deleteLinks(sourceLinks);
                if (targetLinks!= null && targetLinks.size() > 0)
                    linkService().deleteLinks(targetLinks);
                if (xstateHandle != null) {
                    itemService().deleteItemInTxn(xstateHandle);
                }
                deleteChangeEvents(proxyHandle);
                itemService().deleteItemInTxn(proxyHandle);
                return null;
            }
        });
    }

    /**
     * The query result is closed in finally so it is released even when a delete throws; it stays
     * null if findChangeEvents itself fails.
     */
    private void deleteChangeEvents(IExternalProxyHandle proxyHandle) throws TeamRepositoryException {
        ServerQueryResult<IChangeEventHandle> changeEventHandles = null;
        try {
            changeEventHandles = findChangeEvents(proxyHandle);
            while (changeEventHandles.hasNext()) {
                changeEventService().delete(changeEventHandles.next());
            }
        } finally {
            if (changeEventHandles != null) {
                changeEventHandles.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void getSyncPropertyNames(ISyncRule syncRule, List<String> itemPropNames, List<String> externalPropNames) {
        for (Iterator i = syncRule.getPropertyMappings().iterator(); i.hasNext();) {
            IPropertyMapping fm = (IPropertyMapping)i.next();
            String itemPropName = fm.getItemPropertyName();
            if (itemPropName != null && itemPropName.length() != 0) {
                itemPropNames.add(itemPropName);
            }
            String externalPropName = fm.getExternalPropertyName();
            if (externalPropName != null && externalPropName.length() != 0) {
                externalPropNames.add(externalPropName);
            }
        }
    }

    /**
     * A null answer from the item manager means fetch every property (COMPLETE). Otherwise names
     * are deduplicated and the type's id property and the modified property are added. For
     * example, summary and summary give summary, the id property and MODIFIED in set order.
     */
    private String[] getItemPropertiesToFetch(List itemPropNames, IItemType itemType, IInteropItemManager itemManager) {
        List actualPropNames = itemManager.getItemPropertyNames(itemPropNames);
        if (actualPropNames == null) {
            return IRepositoryItemService.COMPLETE;
        }
        Set propNamesSet = new HashSet(actualPropNames);
        if (itemType != null) {
            String itemNameProperty = ((ItemType)itemType).idPropertyName();
            if (itemNameProperty != null) {
                propNamesSet.add(itemNameProperty);
            }
        }
        propNamesSet.add(IItem.MODIFIED_PROPERTY);
        String[] propsToFetch = (String[])propNamesSet.toArray(new String[0]);
        return propsToFetch;
    }

    /**
     * The incoming flag selects the last-synced-in or last-synced-out fields; the rule handle is
     * always set, and the item state id only when the handle carries one.
     */
    private void setLastSyncedStates (ExternalProxy workingProxy, ISyncRule syncRule, IExternalStateHandle xstateHandle, IItemHandle itemHandle, boolean incoming) { 
        // save the external state ids
        workingProxy.setSyncRuleHandle(syncRule);
        if (incoming) {
            workingProxy.setLastSyncedInExternalStateHandle(xstateHandle);
            if (itemHandle != null && itemHandle.hasStateId()) {
                workingProxy.setLastSyncedInItemStateId(itemHandle.getStateId());
            }
        } else {
            workingProxy.setLastSyncedOutExternalStateHandle(xstateHandle);
            if (itemHandle != null && itemHandle.hasStateId()) {
                workingProxy.setLastSyncedOutItemStateId(itemHandle.getStateId());
            }
        }
    }

    /**
     * False when the proxy has no recorded rule state id; true only when one is recorded and
     * differs from the rule's current state id.
     */
    private boolean syncRuleModifiedSinceLastSync(ISyncRule syncRule, ExternalProxy proxy) {
        UUID lastSyncRuleStateId = proxy.getLastSyncRuleStateId();
        boolean syncRuleModified = lastSyncRuleStateId != null &&
                                   !lastSyncRuleStateId.equals(syncRule.getStateId());
        return syncRuleModified;
    }
}
