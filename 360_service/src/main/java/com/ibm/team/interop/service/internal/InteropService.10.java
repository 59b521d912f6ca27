package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalProxyHandle;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.IInteropExternalManager;
import com.ibm.team.interop.service.internal.utils.ServerQueryResult;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Implementation of the core interoperability service.
 */
public class InteropService extends AbstractInteropService implements IInteropService, IInternalInteropService, ICredentialStrings {
	
	private static class SaveInfo {
		ExternalProxy proxy;
		/**
		 * The context is fixed for the life of the save, while the proxy and saved state handle
		 * may be replaced as the save proceeds.
		 */
		final UUID context;

		ExternalProxyHandle savedStateHandle;
		
		SaveInfo(ExternalProxy _proxy, UUID _context) {
			proxy = _proxy;
			context = _context;
		}
	}
	
	/**
	 * Information on the result of an incoming sync operation.
	 */
	private static class IncomingSyncResults {		
		IItem syncedItem;
		IProcessArea processArea ;
		IChangeEvent changeEvent;
		Throwable error;
		boolean blocked;
	}
	
	/**
	 * Information on the result of an outgoing sync operation.
	 */
	private static class OutgoingSyncResults {
		ExternalProxy proxy;
		URI externalURI;
		ExternalState externalState;
		IContributorHandle lastExternalStateModifier;
		IItem syncedItem;
		IProcessArea processArea;
		IChangeEvent changeEvent;
		boolean concurrentModification;
		Throwable error;
		boolean blocked;
	}

	/**
	 * Finds proxies for items that depend on the specified item.
	 * @param dependsOnProxy The item that is depended on.
	 * @return Set of proxies for items that depend on the specified item, or null if there are none.
	 * @throws TeamRepositoryException
	 */
	private Set<IExternalProxyHandle> findDependentProxies(IExternalProxyHandle dependsOnProxy) throws TeamRepositoryException {
		IReference target = linkService().referenceFactory().createReferenceToItem(dependsOnProxy);
		Collection links = linkService().findLinksByTarget("com.ibm.team.interop.linktype.incomingDependsOn", target).getAllLinksFromHereOn(); //$NON-NLS-1$
		// Returns null rather than an empty set, and callers test for null.
		if (links == null || links.size() == 0)
			return null;
		Set<IExternalProxyHandle> proxySet = new HashSet<IExternalProxyHandle>(links.size());
		Iterator iter = links.iterator();
		while (iter.hasNext()) {
			ILink link = (ILink)iter.next();
			IReference source = link.getSourceRef();
			// Every incomingDependsOn link is expected to start at a proxy; any other source
			// aborts the whole lookup.
			if (!source.isItemReference())
				throw new InternalRepositoryException(NLS.bind("unexpected source reference type: {0}", source.getClass().getName())); //$NON-NLS-1$
			IItemHandle sourceItem = ((IItemReference)source).getReferencedItem();
			if (!(sourceItem instanceof IExternalProxyHandle))
				throw new InternalRepositoryException(NLS.bind("unexpected source object type: {0}", sourceItem.getClass().getName())); //$NON-NLS-1$
			proxySet.add((IExternalProxyHandle)sourceItem);
		}
		return proxySet;
	}
	
	/**
	 * Deletes the blocking links from the specified proxy and requeues the proxies
	 * that are no longer blocked by any other proxy.
	 * @param blockingProxy Proxy that no longer blocks others.
	 * @param incoming
	 * @throws TeamRepositoryException
	 */	
	private void unblockProxies(ExternalProxy blockingProxy, boolean incoming) throws TeamRepositoryException {
		// A null result means nothing was blocked, so no links are removed.
		Set<IExternalProxyHandle> blockedProxies = findBlockedProxies(blockingProxy, incoming);
		if (blockedProxies != null) {
			// Remove the blocking links before requeuing the blocked proxies
			unlinkBlockingProxy(blockingProxy, incoming);
			Iterator<IExternalProxyHandle> iter = blockedProxies.iterator();
			while (iter.hasNext()) {
				IExternalProxyHandle proxyHandle = iter.next();
				// A proxy is requeued only when no other proxy still blocks it.
				if (findBlockingProxies(proxyHandle, incoming) == null) {
					if (incoming) {
						queueSynchronizeIncoming(proxyHandle, null, null, null, false, true, null);
					} else {
						IItemHandle itemHandle;
						// An outgoing requeue needs the linked item; a proxy without one is left
						// unqueued.
						if ((itemHandle = getLinkedItemHandle(proxyHandle)) != null)											
							queueSynchronizeOutgoing(itemHandle, null, null, false, true);
					}						
				}			
			}
		}
	}
	
	/**
	 * Removes links to the specified proxy from all items that depend on this item.
	 * @param dependsOnProxy Proxy that is resolved as a dependent.
	 * @throws TeamRepositoryException
	 */
	private void undependsOnProxies(ExternalProxy dependsOnProxy) throws TeamRepositoryException {
		Set<IExternalProxyHandle> dependentProxies = findDependentProxies(dependsOnProxy);
		if (dependentProxies != null) {
			// Remove the dependency links before requeuing the dependent proxies
			unlinkDependsOnProxy(dependsOnProxy);
			Iterator<IExternalProxyHandle> iter = dependentProxies.iterator();
			while (iter.hasNext()) {
				IExternalProxyHandle proxyHandle = iter.next();
				queueSynchronizeIncoming(proxyHandle, null, null, null, false, false, null);
			}
		}
	}
	
	/**
	 * Looks up the specified external manager.
	 * @param managerId
	 * @return external manager, never null
	 * @throws TeamRepositoryException if manager cannot be loaded
	 */
	protected IInteropExternalManager getExternalManager(String managerId) throws TeamRepositoryException {
		// A null or empty id fails before the registry is consulted.
		if (managerId == null || managerId.length() == 0)
			throw new TeamRepositoryException("No external manager defined in sync rule"); //$NON-NLS-1$
		IInteropExternalManager externalManager = (IInteropExternalManager)externalManagerRegistry().getExtensionService(managerId);
		if (externalManager == null)
			throw new TeamRepositoryException(NLS.bind(Messages.getClientString("InteropService.ERROR_CANNOT_LOAD_EXTERNAL_MANAGER"), managerId)); //$NON-NLS-1$
		// The manager is wrapped together with the transaction service, so callers always get a
		// non-null wrapper, never the raw registry entry.
		return new ExternalManagerProxy(externalManager, transactionService());
	}

	/**
	 * Returns a query for change events for the specified item.
	 * @param itemHandle
	 * @return query result over the item's change events
	 */
	private ServerQueryResult<IChangeEventHandle> findChangeEvents(IItemHandle itemHandle) throws TeamRepositoryException {
		BaseChangeEventQueryModel.ChangeEventQueryModel qm = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(qm);
		q.filter(qm.item()._eq(q.newItemHandleArg()));
		// The item handle is bound to the single item-handle argument of the filter, so only
		// change events for that item are returned.
		ServerQueryResult<IChangeEventHandle> r = new ServerQueryResult<IChangeEventHandle>(serverQueryService(), q, new Object[]{itemHandle});
		return r;
	}

	/**
	 * Generates a change event. Returns null if none was generated.
	 * @param eventType type of the change event to generate.
	 * @param proxy proxy for the item with the change; may not be null
	 * @param syncRule the sync rule determining the sync behavior,
	 *   or null to create a msg for just a sync status change
	 * @param xstate the item in the other repository that was synched or deleted;
	 *   may be null if there was an error, or always null for just a sync status
	 * @param item the item that was synched or deleted;
	 *   may be null if there was an error, or always null for just a sync status
	 * @param processArea may always be null
	 * @return the change event, may be null
	 */
	private IChangeEvent genChangeEvent(InteropChangeEventGenerator.EventType eventType, ExternalProxy proxy, SyncRule syncRule, ExternalState xstate, IItem item, IProcessArea processArea) {
		if (eventType == InteropChangeEventGenerator.EventType.STATUS) {
			// Status events are only generated if the proxy's or its predecessor's
			// status calls for a notification
			boolean notify = false;
			// A status event is sent if either the new status or the previous status is one that
			// notifies. This also reports a return to OK after an error.
			if (shouldNotifySyncStatus(proxy)) {
				notify = true;
			} else {
				// The proxy's status is suppressed; check the predecessor's status
				IExternalProxy predecessorProxy = null;
				try {
					// For a working copy, the stored item is the state before the unsaved change,
					// so fetching the item yields the predecessor.
					if (proxy.isWorkingCopy()) {
						predecessorProxy = (IExternalProxy)itemService().fetchItem(proxy, IRepositoryItemService.COMPLETE);
					} else {
						IExternalProxyHandle predecessorHandle = (IExternalProxyHandle)proxy.getPredecessorState();
						if (predecessorHandle != null) {
							predecessorProxy = (IExternalProxy)itemService().fetchState(predecessorHandle, SYNC_STATUS_PROPERTIES);
						}
					}
				} catch (TeamRepositoryException e) {
				}

				if (predecessorProxy != null && shouldNotifySyncStatus(predecessorProxy)) {
					notify = true;
				}
			}
			if (!notify)
				return null;
		}
		String externalId = getExternalIdentifier(xstate, syncRule);
		if (externalId == null && syncRule != null) {
			// Fall back to using the external type name
			externalId = syncRule.getExternalTypeName();
		}
		String itemId = getItemIdentifier(item, syncRule);
		String itemTypeName = null;
		if (syncRule != null) {
			itemTypeName = syncRule.getSyncItemTypeName();
		}
		// Builds the identifier as "type itemId/externalId". For example, "Defect", "42" and "X-7"
		// give "Defect 42/X-7". The slash is added whenever type or item id is present, so an item
		// with no external id gives "Defect 42/", and an external id alone gives "X-7".
		StringBuilder idInfo = new StringBuilder();
		if (itemTypeName != null) {
			idInfo.append(itemTypeName);
			idInfo.append(' ');
		}
		if (itemId != null) {
			idInfo.append(itemId);
		}
		if (idInfo.length() > 0) {
			idInfo.append('/');
		}
		if (externalId != null) {
			idInfo.append(externalId);
		}

		// When the process area can't be determined, a warning is logged and the event is still
		// created with a null process area.
		if (processArea == null) {
			try {
				processArea = getSyncRuleProjectArea(syncRule);
			} catch (TeamRepositoryException e) {
				getLog().warn(Messages.getServerString("InteropService.PROCESS_AREA_NOT_DETERMINED"), e); //$NON-NLS-1$
			}
		}
		IChangeEvent changeEvent = InteropChangeEventGenerator.createChangeEvent(eventType, proxy, idInfo.toString(), processArea, itemService());
		return changeEvent;
	}

	/**
	 * Generates a change event for a synch status change?
	 * @param proxy the proxy whose synch status changed
	 * @return true if a change event for the proxy's specific synch status should
	 *   be generated via InteropChangeEventGenerator
	 */
	private boolean shouldNotifySyncStatus(IExternalProxy proxy) {
		IExternalProxy.SynchronizationStatus currentSyncStatus = proxy.getSynchronizationStatus();
		// UNINITIALIZED, OK and PENDING never notify; every other status, including any added
		// later, does.
		switch(currentSyncStatus) {
		case UNINITIALIZED:
		case OK:
		case PENDING:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Returns an id for the item. The returned value is the value of the property specified as the id in the
	 * item's item type definition.
	 * @param item
	 * @param syncRule sync rule for the item's item type; may be null
	 * @return identifying string or null if no value was found
	 */
	private String getItemIdentifier(IItem item, ISyncRule syncRule) {
		String itemId = null;
		if (item != null) {
			// The id property comes from the item's type definition; a type without one, or an
			// item with no value for it, gives null.
			String itemNameProperty = ((ItemType)item.getItemType()).idPropertyName();
			if (itemNameProperty != null && itemNameProperty.length() != 0) {
				Object value = ((Item)item).getPropertyValue(itemNameProperty);
				if (value != null) {
					itemId = value.toString();
				}
			}
		}
		return itemId;
	}

	/**
	 * Returns the external id value, if any.
	 * @param xstate; may be null
	 * @param syncRule for the xstate, if available for the external type; may be null
	 * @return identifying string or null if could not be determined
	 */
	private String getExternalIdentifier(IExternalState xstate, ISyncRule syncRule) {
		String externalId = null;
		// Both the external state and the sync rule are needed, because the rule names the
		// external property holding the id.
		if (xstate != null && syncRule != null) {
			IPropertyMapping idMapping = syncRule.getExternalIdentifierPropertyMapping();
			if (idMapping != null && 
				idMapping.getExternalPropertyName() != null &&
				idMapping.getExternalPropertyName().length() != 0) {
				Object idValue = xstate.getState().get(idMapping.getExternalPropertyName());
				if (idValue != null) {
					externalId = idValue.toString();	
				}
			}
		}
		return externalId;
	}
	
	/**
	 * Creates a list of the state handles for the specified item state and its predecessors in reversed 
	 * chronological order (root ancestor first).
	 * @param auditableHandle starting item state
	 * @param startState If null then continue until the root predecessor is reached.  Otherwise stop at
	 *   the predecessor matching this state-Id, which is not included
	 * @return list of handles
	 * @throws TeamRepositoryException
	 */
	private List<IItemHandle> getPredecessorStateHandles(IAuditableHandle auditableHandle, UUID startState) throws TeamRepositoryException {
		LinkedList<IItemHandle> stateHandles = new LinkedList<IItemHandle>();
		IAuditableHandle predecessorHandle = auditableHandle;
		while (predecessorHandle != null) {
			// The matching start state ends the walk before it is added, so it is excluded from
			// the result.
			if (startState != null && predecessorHandle.getStateId().equals(startState)) {
				break;
			}
			// Because the walk goes newest to oldest, addFirst puts the root first. For example,
			// with the chain C, then B, then A and startState A, the result is [B, C].
			stateHandles.addFirst(predecessorHandle);
			IAuditable auditable = (IAuditable)itemService().fetchState(predecessorHandle, PREDECESSOR_STATE_HANDLE_PROPERTIES);
			predecessorHandle = (IAuditableHandle)auditable.getPredecessorState();
		}
		return stateHandles;
	}
	
	/**
	 * For a given repository item (work item or external state), finds the state id on the other side
	 * that serves as the base for synchronization.
	 * <p>
	 * The proxy's state history is walked back until a proxy state is found that was created from the
	 * source state, or from a source state not modified later than the specified one.
	 * <p>
	 * If no matching proxy state is found, the destination state id of the most recent proxy state
	 * is returned.
	 *
	 * @param proxyHandle the proxy linking both sides.
	 * @param sourceItem the incoming or outgoing item.
	 * @return base synch state id, may be null
	 * @throws TeamRepositoryException
	 */
	private UUID getBaseSyncStateId(IExternalProxyHandle proxyHandle, IAuditable sourceItem) throws TeamRepositoryException {

		ExternalProxy proxy = null;
		UUID sourceStateId = sourceItem.getStateId();
		UUID destStateId = null;
		// A missing modified date counts as the earliest time
		long stateTime = (sourceItem.modified() == null) ? 0 : sourceItem.modified().getTime();
		boolean incoming = (sourceItem instanceof IExternalState);
		boolean found = false;
		// Walk back from the most recent proxy state through its predecessors
		for (IAuditableHandle predecessorHandle = proxyHandle; predecessorHandle != null; ) {
			if (predecessorHandle.getStateId() != null) {
				proxy = (ExternalProxy)itemService().fetchState(predecessorHandle, IRepositoryItemService.COMPLETE);
			} else {
				proxy = (ExternalProxy)itemService().fetchItem(predecessorHandle, IRepositoryItemService.COMPLETE);
			}
			UUID createdSourceStateId = null;
			// An incoming source is an external state, so it is matched against the external state
			// that an outgoing sync wrote. An outgoing source is a work item state, matched
			// against the item state that an incoming sync wrote.
			if (incoming)
				createdSourceStateId = proxy.getLastSyncedOutExternalStateId();
			else
				createdSourceStateId = proxy.getLastSyncedInItemStateId();
			if (createdSourceStateId != null) {
				if (sourceStateId.equals(createdSourceStateId)) {
					found = true;
				} else {
					// When the state ids differ, this proxy state still counts as the base if the
					// state it recorded was modified no later than the source. For example,
					// recorded at time 100 and source at 150 is a match; recorded at 200 is not.
					IAuditableHandle handle = (IAuditableHandle)sourceItem.getItemType().createItemHandle(sourceItem.getItemId(), createdSourceStateId);
					IAuditable auditable = (IAuditable)itemService().fetchState(handle, PREDECESSOR_STATE_HANDLE_PROPERTIES);
					if (auditable.modified() != null && auditable.modified().getTime() <= stateTime) {
						// Time match
						found = true;
					}
				}
			}
			// Get the state of the other system, instead.
			UUID currentDestStateId = null;
			if (incoming) {
				currentDestStateId = proxy.getLastSyncedInItemStateId();
				if (currentDestStateId == null) {
					// No incoming update, so work item data is equivalent to external data
					currentDestStateId = proxy.getLastSyncedOutItemStateId();
				}
			} else {
				currentDestStateId = proxy.getLastSyncedOutExternalStateId();
				if (currentDestStateId == null) {
					// No outgoing update so external data is equivalent to work item data
					currentDestStateId = proxy.getLastSyncedInExternalStateId();
				}
			}
			if (found)
				return currentDestStateId;

			// Record the most recent of these states, so we can use it as a last resort.
			if (destStateId == null)
				destStateId = currentDestStateId;
			predecessorHandle = proxy.getPredecessorState();
		}

		// Nothing found - use the most recent destination state as a last resort. 
		return destStateId;
	}
	
	/**
	 * @return null if a not found exception occurs; input itemStateHandle is expected to have a stateId
	 */
	private IItem fetchItemStateIfExists(IAuditableHandle itemStateHandle, String[] properties) throws TeamRepositoryException {
		// A handle without a state id would fetch nothing specific, so it is rejected with an
		// IllegalArgumentException instead of returning null.
		if (!itemStateHandle.hasStateId())
			throw new IllegalArgumentException("itemStateHandle must have a state id");
		IItem result = null;
		try {
			result = itemService().fetchState(itemStateHandle, properties);
		} catch (ItemNotFoundException e) {
			// swallow, result is already null
		}
		return result;
	}
	
	/**
	 * Builds an error string from the specified Throwable.
	 * @param t
	 * @return the stack trace in debug logging mode; otherwise the formatted operation report
	 *   if there is one, or else the string representation of t and its causes
	 */
	private String getErrorString(Throwable t) {
		String errorStr = null;
		// In debug logging the full stack trace replaces the formatted report and the cause chain.
		if (getLog().isDebugEnabled()) {
			StringWriter writer = new StringWriter();
			t.printStackTrace(new PrintWriter(writer));
			errorStr = writer.toString();
		} else {
			StringBuilder errorBuilder = new StringBuilder();
			if (t instanceof TeamOperationCanceledException) {
				// Formats the operation report if non-null
				TeamOperationCanceledException toce = (TeamOperationCanceledException)t;
				if (toce.getReport() != null) {
					errorBuilder.append(InteropOperationAdviceFormatter.formatOperationReport(toce.getReport()));
				}
			}
			// A canceled operation without a report, or with a report that formats to an empty
			// string, falls back to the cause chain.
			if (errorBuilder.length() == 0) {
				Throwable cause = t;
				while (cause != null) {
					if (errorBuilder.length() != 0)
						errorBuilder.append('\n');
					errorBuilder.append(cause.toString());
					Throwable nextCause = cause.getCause();
					// Stops when a throwable is its own cause, which would otherwise loop forever.
					// Each cause's toString is put on its own line.
					if (nextCause == null || cause == nextCause)
						break;
					cause = nextCause;
				}
			}
			errorStr = errorBuilder.toString();
		}
		return errorStr;
	}
	
	private void changeOutgoingSyncDisabled(IExternalRepositoryConnection ec, boolean value) throws TeamRepositoryException
	{
		// The fetched connection can't be modified directly; the change is made on a working copy
		// and then saved.
		IExternalRepositoryConnection workingEc = (IExternalRepositoryConnection) ec.getWorkingCopy();
		workingEc.setOutgoingSyncDisabled(value);
		saveExternalRepositoryConnection(workingEc);
	}

	private void suspendSynchronizationForProjectArea(boolean suspend, IProjectAreaHandle pah, IExternalRepositoryConnection ec, String URL) throws TeamRepositoryException
	{
		List<String> alreadyUsed = new ArrayList<String>(); 
		for (ISyncRuleHandle srh: syncRuleFinder().findSyncRulesForProjectArea(pah)) {
			ISyncRule sr = (ISyncRule) itemService().fetchItem(srh, IRepositoryItemService.COMPLETE);
			
			String externalManagerName = sr.getExternalManager();
			if (externalManagerName == null || externalManagerName.length() == 0)
				continue; // Skip sync rules without an external manager
			
			// The manager is looked up for every rule, even one already called, so an unloadable
			// manager id fails the whole call.
			IInteropExternalManager externalManager = getExternalManager(externalManagerName);
			// Each external manager is called only once
			if (!alreadyUsed.contains(externalManagerName)) {
				if (suspend)
					externalManager.suspendSynchronization(pah, ec, URL);
				else
					externalManager.resumeSynchronization(pah, ec, URL);
				
				alreadyUsed.add(externalManagerName);
			}
				
		}
		
	}
	
	private void suspendSynchronization(boolean suspend, List<IItemHandle> projectAreas, String URL) throws TeamRepositoryException{
		
		for (IItemHandle h: projectAreas) {
			IProjectAreaHandle pa = (IProjectAreaHandle) h;
			
			for (ISyncRuleHandle srh: findSyncRulesByProjectArea(pa)) {
				ISyncRule sr = (ISyncRule) itemService().fetchItem(srh, IRepositoryItemService.COMPLETE);
				// The finder may return rules from other project areas; only a rule owned by this
				// area, compared by item id, is acted on.
				if (sr.getProjectArea().getItemId().equals(pa.getItemId())) {//sync rule belonging to pa
					IExternalRepositoryConnection ec = (IExternalRepositoryConnection) itemService().fetchItem(sr.getExternalRepository(), IRepositoryItemService.COMPLETE);
					
					// Persist the suspended state in the external repository connection's
					// outgoingSyncDisabled flag.
					changeOutgoingSyncDisabled(ec, suspend);
					
					// Let the external managers of the project area suspend or resume.
					suspendSynchronizationForProjectArea(suspend,pa,ec,URL);
					
					// Only the first matching sync rule of the project area is handled.
					break;					
				}
			}
		}
	}

	/**
	 * Suspends synchronization for the specified project areas: sets the outgoingSyncDisabled
	 * value of the external repository connection and delegates to the external managers.
	 */
	@Override
	public void suspendSynchronization(List<IItemHandle> projectAreas, String URL) throws TeamRepositoryException {
		suspendSynchronization(true, projectAreas, URL);
	}

	/**
	 * Resumes synchronization for the specified project areas. See {@link #suspendSynchronization(List, String)}
	 */
	@Override
	public void resumeSynchronization(List<IItemHandle> projectAreas, String URL) throws TeamRepositoryException {
		suspendSynchronization(false, projectAreas, URL);
	}
	
	/**
	 * Get the Jazz Server credentials from the EM
	 */
	@Override
	public String getJazzServerCredentials(IExternalRepositoryConnection erc) throws TeamRepositoryException {
		ISyncRuleHandle[] allSyncRuleHandles = getAllSyncRules();
		for (ISyncRuleHandle srh : allSyncRuleHandles) {
			ISyncRule sr = (ISyncRule) itemService().fetchItem(srh, IRepositoryItemService.COMPLETE);
			// The first sync rule whose external repository equals erc decides the manager. Every
			// rule is fetched until a match is found, and null is returned when none uses the
			// connection.
			if ( sr.getExternalRepository().equals(erc) ) {
				IInteropExternalManager externalManager = getExternalManager(sr.getExternalManager());
				return externalManager.getJazzServerCredentials(erc);
			}
		}
		return null;
	}
}
