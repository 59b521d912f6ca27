/*
 * Pulls an external record's state into a repository item for one sync rule and proxy, reporting
 * the outcome in a small result holder rather than by throwing. The incoming path resolves the
 * rule's item and external managers, and fetches and stores a fresh external state when none is
 * given or the rule changed. It then merges new, base and current states through computeNewState
 * and applyNewState before saving the item. The save may run as a contributor named by the
 * external modifier mapping. The proxy passed in is a working copy that is changed throughout
 * (sync rule, external state, status, last synced states), so those changes live on that copy.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.IInteropExternalManager;
import com.ibm.team.interop.service.IInteropItemManager;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;

public class InteropService extends AbstractInteropService implements IInteropService, IInternalInteropService,
        ICredentialStrings {

    /**
     * Collects what one incoming sync produced; error holds any Throwable caught, so callers check
     * it instead of catching, and blocked is true only when blocking proxies stopped the sync.
     */
    private static class IncomingSyncResults {
        IItem syncedItem;
        IProcessArea processArea;
        IChangeEvent changeEvent;
        Throwable error;
        boolean blocked;
    }

    /**
     * All failures inside the try block end up in results.error instead of propagating. Early
     * returns leave syncedItem and changeEvent null: when no external state exists, when the rule
     * names no item manager, or when it lists no item properties. itemHandle may be null, in which
     * case the item is looked up by findItem or created. syncedItemStateHandle, when given, fixes
     * the base item state used for the merge.
     */
    private IncomingSyncResults doSynchronizeIncoming(ExternalProxy workingProxy, ExternalState xstate,
            IItemHandle itemHandle, SyncRule syncRule, IItemHandle syncedItemStateHandle) {
        IncomingSyncResults results = new IncomingSyncResults();
        Log log = getLog();
        try {
            IInteropItemManager itemManager;
            // A null or empty manager id in the rule means no manager; a null item manager later
            // makes this an external-state-only sync, and a null external manager means no state
            // can be fetched.
            if (syncRule.getItemManager() != null && syncRule.getItemManager().length() != 0) {
                itemManager = getItemManager(syncRule.getItemManager());
            } else {
                itemManager = null;
            }

            IInteropExternalManager externalManager;
            if (syncRule.getExternalManager() != null && syncRule.getExternalManager().length() != 0) {
                externalManager = getExternalManager(syncRule.getExternalManager());
            } else {
                externalManager = null;
            }

            IExternalRepositoryConnection externalConnection = getSyncRuleExternalRepositoryConnection(syncRule);

            // Both preference maps stay null here and are passed as they are to the managers and
            // the merge.
            Map<String, ?> itemManagerPreferences = null;
            Map<String, ?> externalManagerPreferences = null;

            IProcessArea syncRuleProcessArea = getSyncRuleProjectArea(syncRule);
            IProcessArea itemProcessArea = null;
            if (itemHandle != null && itemManager != null) {
                itemProcessArea = itemManager.getProcessArea(itemHandle);
            }
            // The item's own process area wins over the rule's project area; when itemHandle is
            // null, the rule's area is used.
            IProcessArea processArea = itemProcessArea != null ? itemProcessArea : syncRuleProcessArea;

            results.processArea = processArea;

            // Checked before the proxy's rule is replaced below, so the check sees the proxy as it
            // was when this sync began.
            boolean syncRuleModified = syncRuleModifiedSinceLastSync(syncRule, workingProxy);
            // sameItemId compares item ids, so the rule is stored only when the proxy has none or
            // has a different rule; another copy of the same rule is not stored.
            if (workingProxy.getSyncRule() == null || !workingProxy.getSyncRule().sameItemId(syncRule)) {
                workingProxy.setSyncRule(syncRule);
            }

            List<String> itemPropNames = new ArrayList<String>();
            List<String> externalPropNames = new ArrayList<String>();
            getSyncPropertyNames(syncRule, itemPropNames, externalPropNames);

            // For example, with xstate present, syncRuleModified true and isSyncAllItemStates
            // false, the latest state is refetched; if isSyncAllItemStates is true, the given
            // xstate is used unchanged.
            if (xstate == null || (syncRuleModified && !syncRule.isSyncAllItemStates())) {
                Map<String, ?> externalState = null;
                URI uri = getExternalLinkUri(workingProxy);
                if (uri != null && externalManager != null) {
                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuilder().append(logPrefix(workingProxy)).append("Fetching latest external state")
                                .append(syncRuleModified ? " (sync rule modified)" : EMPTY).toString());
                    }

                    externalState = externalManager.getState(uri, externalPropNames, externalConnection, syncRule.getProjectArea());
                }

                if (externalState != null) {
                    // A new ExternalState is created when none exists; otherwise a working copy of
                    // the existing one is updated, so the save produces a new state of the same
                    // item.
                    if (xstate == null) {
                        xstate = (ExternalState)InteropFactory.INSTANCE.createExternalState();
                    } else {
                        xstate = (ExternalState)xstate.getWorkingCopy();
                    }

                    xstate.setState(externalState);
                    // The saved copy replaces xstate, so later steps and the proxy use the
                    // persisted state and its state id.
                    xstate = (ExternalState)doSaveExternalStateWithRetry(xstate, workingProxy.getContextId());
                    workingProxy.setExternalState(xstate);
                }

                // Reached only when no state was given and none could be fetched (no link URI, no
                // external manager, or a null result); the proxy is then marked PENDING.
                if (xstate == null) {
                    workingProxy.setSynchronizationStatus(IExternalProxy.SynchronizationStatus.PENDING);
                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuilder().append(logPrefix(workingProxy))
                                .append("No external state exists, and none could be fetched").toString());
                    }

                    return results;
                }
            }

            // Without an item manager there is nothing to write in the repository; only the last
            // synced states are recorded, with a null item, and only while the status is OK or
            // PENDING.
            if (itemManager == null) {
                IExternalProxy.SynchronizationStatus status = workingProxy.getSynchronizationStatus();
                if (status == IExternalProxy.SynchronizationStatus.OK || status == IExternalProxy.SynchronizationStatus.PENDING) {
                    setLastSyncedStates(workingProxy, syncRule, xstate, null, true);
                }
                return results;
            }

            if (itemPropNames.size() == 0) {
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder().append(logPrefix(workingProxy))
                            .append("No item properties defined in sync rule").toString());
                }

                return results;
            }

            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder().append(logPrefix(workingProxy)).append("Syncing in external state ")
                        .append(xstate.getStateId().getUuidValue()).toString());
            }

            // The new external state is compared with the base state last synced in, fetched by
            // its state id from the proxy's current external state item; with no such id the base
            // stays null.
            Map<String, Object> newExternalState = xstate.getState();

            Map<String, Object> baseExternalState = null;
            UUID lastSyncedInStateId = workingProxy.getLastSyncedInExternalStateId();
            if (lastSyncedInStateId != null) {
                IExternalStateHandle xstateHandle = (IExternalStateHandle)IExternalState.ITEM_TYPE.createItemHandle(workingProxy
                        .getExternalState().getItemId(), lastSyncedInStateId);

                baseExternalState = getFullExternalState(xstateHandle).getState();
            }

            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder().append(logPrefix(workingProxy)).append("Base external state id: ")
                        .append(lastSyncedInStateId == null ? "<unknown>" : lastSyncedInStateId.getUuidValue()).toString());
            }

            IItem item = null;
            Map<String, ?> currentItemState = null;

            // For a known item, the complete item is fetched and its current values are read for
            // the rule's item properties.
            if (itemHandle != null) {
                item = itemService().fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
                results.syncedItem = item;
                currentItemState = itemManager.getState(item, itemPropNames, itemManagerPreferences);
            }

            unlinkBlockedProxy(workingProxy, true);

            Map<String, Object> newItemState = new HashMap<String, Object>();

            // computeNewState fills newItemState and returns whether any property was synced; the
            // leading true is the same flag this path passes to applyNewState and
            // setLastSyncedStates.
            boolean hasSyncedProperties = computeNewState(true, syncRule, syncRuleModified, workingProxy, processArea,
                    externalManager, externalManagerPreferences, itemManager, itemManagerPreferences, newExternalState,
                    baseExternalState, currentItemState, newItemState);

            // If any proxy blocks this one, the sync stops with a BLOCKED change event, nothing is
            // saved, and the last synced states are left as they were.
            if (findBlockingProxies(workingProxy, true) != null) {
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder().append(logPrefix(workingProxy))
                            .append("Incoming sync blocked waiting for dependencies").toString());
                }

                results.changeEvent = genChangeEvent(InteropChangeEventGenerator.EventType.BLOCKED, workingProxy, syncRule, xstate,
                        item, processArea);
                results.blocked = true;
                return results;
            }

            IItem workingItem = null;
            boolean itemCreated = false;
            boolean shouldSave = false;

            // With no handle given, the computed new state is used to look up an existing item,
            // which is then fetched and read as if a handle had been supplied; if none matches, a
            // new item is created below.
            if (itemHandle == null) {
                itemHandle = itemManager.findItem(newItemState, processArea, itemManagerPreferences);
                if (itemHandle != null) {
                    item = itemService().fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
                    results.syncedItem = item;
                    currentItemState = itemManager.getState(item, itemPropNames, itemManagerPreferences);
                }
            }

            // Without synced properties no working item is made and shouldSave stays false, so
            // nothing is saved.
            if (hasSyncedProperties) {
                if (itemHandle == null) {
                    workingItem = itemManager.createItem(newItemState, processArea, itemManagerPreferences);
                    itemCreated = true;
                } else {
                    workingItem = item.getWorkingCopy();
                }

                Map<String, ?> baseItemState = null;
                // A base item state for the merge exists only for auditable items with a known
                // base state id, taken from syncedItemStateHandle when given, else from
                // getBaseSyncStateId; for a newly created item, item is null, so baseItemState
                // stays null.
                if (item != null && item.isAuditable()) {
                    UUID baseItemStateId = null;
                    if (syncedItemStateHandle != null) {
                        baseItemStateId = syncedItemStateHandle.getStateId();
                    } else {
                        baseItemStateId = getBaseSyncStateId(workingProxy, xstate);
                    }

                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuilder().append(logPrefix(workingProxy)).append("Last synced item state id: ")
                                .append(baseItemStateId == null ? "<unknown>" : baseItemStateId.getUuidValue()).toString());
                    }

                    if (baseItemStateId != null) {
                        IAuditableHandle baseItemHandle = (IAuditableHandle)itemHandle.getItemType().createItemHandle(
                                itemHandle.getItemId(), baseItemStateId);

                        // Only the properties needed by the rule are fetched for the historical
                        // state, which is read through the same getState call as the current state
                        // so the two maps have matching keys.
                        String[] propsToFetch = getItemPropertiesToFetch(itemPropNames, item.getItemType(), itemManager);
                        IItem baseItem = itemService().fetchState(baseItemHandle, propsToFetch);

                        baseItemState = itemManager.getState(baseItem, itemPropNames, itemManagerPreferences);
                    }
                }

                // applyNewState merges the new, base and current item states; its result decides
                // whether the item is saved.
                shouldSave = applyNewState(true, syncRule, newItemState, baseItemState, currentItemState, workingProxy,
                        itemManager, itemManagerPreferences);
            }

            // The status is read after the merge and before saving, and that value drives the
            // checks below.
            IExternalProxy.SynchronizationStatus status = workingProxy.getSynchronizationStatus();
            if (shouldSave) {
                // check for external modifier in sync rule
                IContributorHandle runAsUserHandle = getExternalModifierUserHandle(newExternalState, syncRule);
                // With no modifier mapping or no modifier value, the item is saved as the current
                // user; otherwise the save runs through impersonationService as the contributor
                // whose user id equals that value.
                if (runAsUserHandle == null) {
                    item = itemManager.saveState(workingItem, newItemState, processArea,
                            itemManagerPreferences);
                    results.syncedItem = item;
                } else {
                    final IItem workingItemArg = workingItem;
                    Callable<IItem> saveStateCallable = new Callable<IItem>() {
                        @Override
                        public IItem call() throws Exception {
                            return itemManager.saveState(workingItemArg, newItemState, processArea,
                                    itemManagerPreferences);
                        }
                    };

                    // Errors from callAs are unwrapped so that a TeamRepositoryException, thrown
                    // directly or as the cause, reaches the outer catch unchanged; any other
                    // exception is wrapped in a new one.
                    try {
                        item = (IItem)impersonationService().callAs(runAsUserHandle, saveStateCallable);
                        results.syncedItem = item;
                    } catch (Exception e) {
                        if (e instanceof TeamRepositoryException) {
                            throw (TeamRepositoryException) e;
                        }
                        if (e.getCause() instanceof TeamRepositoryException) {
                            throw (TeamRepositoryException) e.getCause();
                        }
                        throw new TeamRepositoryException("Error while saving item as external user", e);
                    }
                }

                // take the process area of the saved item
                itemProcessArea = itemManager.getProcessArea(item);
                // The saved item's process area replaces the one in results when the manager
                // reports one, so the change event below uses it.
                if (itemProcessArea != null) {
                    results.processArea = itemProcessArea;
                }
            }

            // Only a newly created and saved item, with status OK or PENDING, is checked for
            // proxies it was blocking; a BLOCKER_CREATED event is made only if findBlockedProxies
            // finds some.
            if (itemCreated && shouldSave && (status == IExternalProxy.SynchronizationStatus.OK || status == IExternalProxy.SynchronizationStatus.PENDING)) {
                if (findBlockedProxies(workingProxy, true) != null) {
                    results.changeEvent = genChangeEvent(InteropChangeEventGenerator.EventType.BLOCKER_CREATED, workingProxy,
                            syncRule, xstate, results.syncedItem, results.processArea);
                }
            }

            if (status == IExternalProxy.SynchronizationStatus.OK || status == IExternalProxy.SynchronizationStatus.PENDING) {
                // done even if nothing was saved
                setLastSyncedStates(workingProxy, syncRule, xstate, item, true);
            }
        } catch (Throwable t) {
            // Errors from the managers and the save are stored for the caller; the proxy keeps
            // whatever changes were already made to it.
            results.error = t;
        }

        return results;
    }

    /**
     * Finds the contributor to save as from the rule's external modifier mapping: null when the
     * rule has no such mapping or the external state has no value for the mapped property. A
     * mapping without an external property name throws. The value's toString is used as a user id,
     * for example a value 42 is looked up as "42".
     */
    private IContributorHandle getExternalModifierUserHandle(Map<String, Object> externalState, SyncRule syncRule)
            throws TeamRepositoryException {
        IPropertyMapping modifierMapping = syncRule.getExternalModifierPropertyMapping();
        if (modifierMapping == null) {
            return null;
        }

        String modifierPropertyName = modifierMapping.getExternalPropertyName();
        if (modifierPropertyName == null || modifierPropertyName.length() == 0) {
            throw new TeamRepositoryException(NLS.bind(
                    Messages.getServerString("InteropService.ERROR_NO_EXTERNAL_PROPERTY_NAME_FOR_MODIFIER"), syncRule.getName())); //$NON-NLS-1$
        }

        Object modifierValue = externalState.get(modifierPropertyName);
        if (modifierValue == null) {
            return null;
        }

        IContributorHandle contributorHandle = contributorService().fetchContributorByUserId(modifierValue.toString());
        return contributorHandle;
    }
}
