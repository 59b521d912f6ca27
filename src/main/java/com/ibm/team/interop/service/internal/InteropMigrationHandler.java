package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalRepositoryConnection;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.SyncInfo;
import com.ibm.team.interop.common.internal.SyncInfoHandle;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.common.internal.query.BaseExternalProxyQueryModel;
import com.ibm.team.interop.common.internal.query.BaseExternalStateQueryModel;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.internal.utils.ServerQueryResult;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Migration handler for importing older Interop Adapter data.
 */
public class InteropMigrationHandler extends AbstractMigrationHandler {
	/**
	 * Dotted numeric version of exported data, compared field by field with missing trailing
	 * fields read as zero, so "18" and "18.0" compare equal. A null or empty id becomes "0". A
	 * non-numeric field makes Integer.parseInt throw NumberFormatException.
	 */
	private static class Version implements Comparable<Version> {
		private final String fVersionId;

		private final int[] fFields;

		Version(String versionId) {
			if (versionId == null || versionId.length() == 0) {
				this.fVersionId = "0"; //$NON-NLS-1$
				this.fFields = new int[1];
				this.fFields[0] = 0;
			} else {
				this.fVersionId = versionId;
				String[] fields = versionId.split("\\."); //$NON-NLS-1$
				this.fFields = new int[fields.length];
				for (int i = 0; i < fields.length; i++) {
					this.fFields[i] = Integer.parseInt(fields[i]);
				}
			}
		}

		public boolean equals(Object o) {
			if (!(o instanceof Version)) {
				return false;
			} else if (this == o) {
				return true;
			} else if (compareTo((Version)o) == 0) {
				return true;
			} else {
				return false;
			}
		}

		public int hashCode() {
			int result = 0;
			for (int i = 0; i < fFields.length; i++) {
				result = (result * 37) + fFields[i];
			}
			return result;
		}

		public String toString() {
			return fVersionId;
		}

		public int compareTo(Version otherVersion) {
			// The shorter version is padded with zeros: comparing "18" with "18.1" compares 18
			// with 18, then 0 with 1, and returns -1.
			int maxLength = Math.max(this.fFields.length, otherVersion.fFields.length);
			for (int i = 0; i < maxLength; i++) {
				int f1 = (i < this.fFields.length) ? this.fFields[i] : 0;
				int f2 = (i < otherVersion.fFields.length) ? otherVersion.fFields[i] : 0;
				if (f1 != f2) {
					return Integer.signum(f1 - f2);
				}
			}
			return 0;
		}
	}

	/**
	 * Initialize the property mapping.
	 */
	protected void initializeMapping() {
		// Data with no recorded version parses as "0", so it always gets the userId to credentials
		// rename.
		Version oldVersion = new Version(getVersionOfExportedData());
		/*
		 * Prior to schema version 18, the 'credentials' property of ExternalRepositoryConnection
		 * was exported under the name 'userId'.
		 */
		if (oldVersion.compareTo(EXTERNAL_CONNECTION_CREDENTIALS_VERSION) < 0) {
			addPropertyMapping(IExternalRepositoryConnection.ITEM_TYPE.getName(), "userId", //$NON-NLS-1$
					"credentials"); //$NON-NLS-1$
		}
	}

	/**
	 * Invoked by the migration service immediately before an item is saved.
	 * For current items exported prior to version 18, default context ids are
	 * assigned here. Later migration logic fixes items which still have invalid
	 * context ids.
	 */
	@Override
	public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
		Version oldVersion = new Version(getVersionOfExportedData());
		// Only current items exported before version 18 are rewritten here, and super.preSave is
		// not called for them.
		if ((oldVersion.compareTo(READ_PERMISSIONS_VERSION) < 0) && isCurrent) {
			return readPermissionsPreSave(item);
		}
		return super.preSave(item, isCurrent, unknownProperties);
	}

	/**
	 * Perform cleanup tasks after migration data is imported.
	 */
	public IStatus postImport() throws TeamRepositoryException {
		Version oldVersion = new Version(getVersionOfExportedData());
		List<IStatus> statuses = new ArrayList<IStatus>();
		// This bound is inclusive while preSave's is exclusive, so data at exactly version 18 gets
		// the post-import repair even though preSave assigned no defaults to it.
		if (oldVersion.compareTo(READ_PERMISSIONS_VERSION) <= 0) {
			/*
			 * Fix up the context ids of items imported from data up to version 18.
			 */
			IStatus readPermissionsStatus = readPermissionsPostImport();
			statuses.add(readPermissionsStatus);
		}
		/*
		 * Clean up Interop change event records which reference missing items, and
		 * ExternalState items which are no longer linked from any proxy.
		 */
		statuses.add(cleanupChangeEvents());
		statuses.add(cleanupExternalState());
		return createMultiStatus(statuses, Messages.getServerString("InteropMigrationHandler.POST_IMPORT_TITLE")); //$NON-NLS-1$
	}

	/**
	 * Perform read permissions pre-save migration logic.
	 * <br><br>Sync rules get the context id of their project area (or the public context),
	 * repository connections get the public context, and all other items get the unknown context.
	 */
	private IItem readPermissionsPreSave(IItem item) {
		// These context ids are provisional. UNKNOWN_CONTEXT is neither PUBLIC nor a sync rule
		// context, so readPermissionsPostImport always replaces it on proxies and on states linked
		// from proxies.
		if (item instanceof SyncRule) {
			SyncRule syncRule = (SyncRule)item;
			if (syncRule.getProjectArea() != null) {
				syncRule.setContextId(syncRule.getProjectArea().getItemId());
			} else {
				syncRule.setContextId(IContext.PUBLIC);
			}
		} else if (item instanceof ExternalRepositoryConnection) {
			item.setContextId(IContext.PUBLIC);
		} else {
			item.setContextId(UNKNOWN_CONTEXT);
		}
		return item;
	}

	/**
	 * Perform read permissions post-import migration logic.
	 * <br><br>This method does the following:
	 * <ol>
	 * <li>Set context ids on SyncInfo items to the context ids of the sync rules which reference them.</li>
	 * <li>Set context ids on ExternalProxy items which have null or unknown context ids to the context ids
	 * of the sync rules related to the proxies, or to the public context.</li>
	 * <li>Set context ids on ExternalState items which have null or unknown context ids to the context ids
	 * of the proxies to which they are linked.</li>
	 * </ol>
	 */
	private IStatus readPermissionsPostImport() {
		Map<UUID, UUID> syncRuleContextMap = new HashMap<UUID, UUID>();
		Set<UUID> syncRuleProjectAreaIdSet = new HashSet<UUID>();
		List<IItem> syncRuleItems = null;
		List<IStatus> results = new ArrayList<IStatus>();
		/*
		 * Fetch context ids for sync rules.  Record the set of project area ids which have
		 * sync rules.  Fix context ids for the SyncInfo items related to sync rules.
		 */
		try {
			// Any failure while fetching the rules aborts the whole repair with one ERROR status,
			// and no proxies are touched.
			ISyncRuleHandle[] syncRuleHandles = interopService().getAllSyncRules();
			if (syncRuleHandles.length > 0) {
				syncRuleItems = fetchItems(syncRuleHandles, IRepositoryItemService.COMPLETE);
			}
		} catch (Throwable e) {
			return new Status(IStatus.ERROR, getComponentId(), "Error while fetching context ids for sync rules", e); //$NON-NLS-1$
		}
		if (syncRuleItems != null) {
			for (IItem syncRuleItem : syncRuleItems) {
				syncRuleContextMap.put(syncRuleItem.getItemId(), syncRuleItem.getContextId());
				// This collects every context id a sync rule carries, including PUBLIC. Proxy and
				// state contexts outside this set, other than PUBLIC, are treated as invalid.
				syncRuleProjectAreaIdSet.add(syncRuleItem.getContextId());
				SyncRule syncRule = (SyncRule)syncRuleItem;
				SyncInfoHandle syncInfoHandle = syncRule.getSyncInfo();
				if (syncInfoHandle != null) {
					SyncInfo syncInfo = null;
					try {
						syncInfo = (SyncInfo)itemService().fetchItem(syncInfoHandle, IRepositoryItemService.COMPLETE);
					} catch (Throwable e) {
						IStatus status = new Status(IStatus.ERROR, getComponentId(),
								String.format("Error fetching SyncInfo item %s", syncInfoHandle.getItemId().getUuidValue()), e); //$NON-NLS-1$
						results.add(status);
						// A SyncInfo that cannot be fetched is reported, and processing moves on
						// to the next rule.
						continue;
					}
					// SyncInfo items already in the rule's context are not saved again.
					if ((syncInfo.getContextId() != null) && syncInfo.getContextId().equals(syncRule.getContextId())) {
						continue;
					}
					// The fetched item is not changed directly; the context id is set on a working
					// copy, which is then saved.
					syncInfo = (SyncInfo)syncInfo.getWorkingCopy();
					syncInfo.setContextId(syncRule.getContextId());
					try {
						itemService().saveItem(syncInfo);
					} catch (Throwable e) {
						IStatus status = new Status(IStatus.ERROR, getComponentId(),
								String.format("Error saving SyncInfo item %s", syncInfo.getItemId().getUuidValue()), e); //$NON-NLS-1$
						results.add(status);
					}
				}
			}
		}
		/*
		 * Set context ids for ExternalProxy items with null or incorrect context ids.
		 */
		BaseExternalProxyQueryModel.ExternalProxyQueryModel qm = BaseExternalProxyQueryModel.ExternalProxyQueryModel.ROOT;
		IItemQuery q = IItemQuery.FACTORY.newInstance(qm);
		List<IItem> proxyItems = null;
		try {
			ServerQueryResult<IExternalProxyHandle> aResult = new ServerQueryResult<IExternalProxyHandle>(serverQueryService());
			aResult.query(q);
			if (!aResult.hasNext()) {
				return createOKStatus();
			}
			IExternalProxyHandle[] proxyHandles = aResult.toArray(IExternalProxyHandle.class);
			proxyItems = fetchItems(proxyHandles, IRepositoryItemService.COMPLETE);
		} catch (Throwable e) {
			return new Status(IStatus.ERROR, getComponentId(), "Error while fetching ExternalProxy items for context id update", e); //$NON-NLS-1$
		}
		for (IItem proxyItem : proxyItems) {
			ExternalProxy proxy = (ExternalProxy)proxyItem.getWorkingCopy();
			UUID contextId = proxy.getContextId();
			// A proxy keeps its context if it is PUBLIC or belongs to some sync rule. Otherwise it
			// takes its rule's context, or PUBLIC when it has no rule or the rule was not fetched.
			if ((contextId == null) || (!contextId.equals(IContext.PUBLIC) && !syncRuleProjectAreaIdSet.contains(contextId))) {
				contextId = null;
				if (proxy.getSyncRule() != null) {
					contextId = syncRuleContextMap.get(proxy.getSyncRule().getItemId());
				}
				if (contextId == null) {
					contextId = IContext.PUBLIC;
				}
				proxy.setContextId(contextId);
				try {
					itemService().saveItem(proxy);
				} catch (Throwable e) {
					IStatus status = new Status(IStatus.ERROR, getComponentId(),
							String.format("Error saving ExternalProxy item %s", proxy.getItemId().getUuidValue()), e); //$NON-NLS-1$
					results.add(status);
				}
			}
			/*
			 * Give the linked ExternalState item the proxy's context id if its own
			 * context id is null or unknown.
			 */
			IExternalStateHandle externalStateHandle = proxy.getExternalState();
			// contextId now holds the proxy's kept or newly assigned context, even if saving the
			// proxy failed. The linked state inherits that value.
			if (externalStateHandle != null) {
				try {
					ExternalState externalState = (ExternalState)itemService().fetchItem(externalStateHandle, IRepositoryItemService.COMPLETE).getWorkingCopy();
					UUID externalStateContextId = externalState.getContextId();
					if ((externalStateContextId == null) || (!externalStateContextId.equals(IContext.PUBLIC) && !syncRuleProjectAreaIdSet.contains(externalStateContextId))) {
						externalState.setContextId(contextId);
						itemService().saveItem(externalState);
					}
				} catch (ItemNotFoundException e) {
					// Do nothing - ok.
				} catch (Throwable e) {
					IStatus status = new Status(IStatus.ERROR, getComponentId(),
							String.format("Error setting context id for ExternalState item linked to ExternalProxy item %s", //$NON-NLS-1$
									proxy.getItemId().getUuidValue()), e);
					results.add(status);
				}
			}
		}
		/*
		 * Gather and return results of the repairs made in this method.
		 */
		if (results.size() == 0) {
			return createOKStatus();
		}
		// Every status added in this method is ERROR, so the INFO title applies only if INFO
		// statuses are added later.
		if (getMaxSeverity(results) == IStatus.INFO) {
			return createMultiStatus(results, Messages.getServerString("InteropMigrationHandler.READ_PERMISSIONS_MIGRATION_INFO")); //$NON-NLS-1$
		} else {
			return createMultiStatus(results, Messages.getServerString("InteropMigrationHandler.READ_PERMISSIONS_MIGRATION_ERRORS")); //$NON-NLS-1$
		}
	}

	/**
	 * Cleanup change events with category beginning with <tt>com.ibm.team.interop.event</tt>
	 * which have a missing item reference.
	 */
	private IStatus cleanupChangeEvents() {
		/*
		 * Query current items.
		 */
		BaseChangeEventQueryModel.ChangeEventQueryModel qm = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		IItemQuery q = IItemQuery.FACTORY.newInstance(qm);
		// Matches change events whose category is like the parameter, which the "%" wildcard makes
		// a prefix match, and whose item reference is missing.
		q.filter(qm.eventCategory()._like(q.newStringArg())._and(qm.item()._isMissing()));
		List<IStatus> results = new ArrayList<IStatus>();
		try {
			ServerQueryResult<IChangeEventHandle> aResult = new ServerQueryResult<IChangeEventHandle>(serverQueryService());
			aResult.query(q);
			aResult.parms(new Object[] {"com.ibm.team.interop.event.%"}); //$NON-NLS-1$
			if (!aResult.hasNext()) {
				return createOKStatus();
			}
			while (aResult.hasNext()) {
				IChangeEventHandle itemHandle = aResult.next();
				try {
					// A failed delete is recorded as a WARNING, and the remaining events are still
					// processed.
					changeEventService().delete(itemHandle);
				} catch (Throwable e) {
					IStatus status = new Status(IStatus.WARNING, getComponentId(),
							String.format("Error deleting change event %s", itemHandle.getItemId().getUuidValue()), e); //$NON-NLS-1$
					results.add(status);
				}
			}
		} catch (Throwable e) {
			return new Status(IStatus.ERROR, getComponentId(), "Error while cleaning up Interop change events", e); //$NON-NLS-1$
		}
		if (results.size() == 0) {
			return createOKStatus();
		}
		if (getMaxSeverity(results) == IStatus.WARNING) {
			return createMultiStatus(results, Messages.getServerString("InteropMigrationHandler.CHANGE_EVENT_CLEANUP_WARNINGS")); //$NON-NLS-1$
		} else {
			return createMultiStatus(results, Messages.getServerString("InteropMigrationHandler.CHANGE_EVENT_CLEANUP_ERRORS")); //$NON-NLS-1$
		}
	}

	private IStatus cleanupExternalState() {
		/*
		 * Query IDs of all items of type ExternalState.
		 */
		BaseExternalStateQueryModel.ExternalStateQueryModel esModel = BaseExternalStateQueryModel.ExternalStateQueryModel.ROOT;
		// Orphans are found by set difference: all ExternalState ids minus the state ids
		// referenced from proxies. For example, states {A, B, C} with proxies linking A and C
		// leave {B} to delete.
		IDataQuery dq = IDataQuery.FACTORY.newInstance(esModel);
		dq.select(esModel.itemId());
		/*
		 * Query IDs related to existing ExternalState items and remove from the first set.
		 */
		Set<UUID> externalStateIds = new HashSet<UUID>();
		List<IStatus> results = new ArrayList<IStatus>();
		IDataQueryResult aResult = null;
		try {
			aResult = serverQueryService().queryData(dq, IQueryService.EMPTY_PARAMETERS);
			while (aResult.hasNext()) {
				externalStateIds.add(aResult.nextDataRow().getUUID(0));
			}
			// The first result is closed before aResult is reassigned, so the finally block only
			// has to close whichever result is current.
			aResult.close();
			BaseExternalProxyQueryModel.ExternalProxyQueryModel epModel = BaseExternalProxyQueryModel.ExternalProxyQueryModel.ROOT;
			dq = IDataQuery.FACTORY.newInstance(epModel);
			dq.select(epModel.externalState().itemId());
			aResult = serverQueryService().queryData(dq, IQueryService.EMPTY_PARAMETERS);
			while (aResult.hasNext()) {
				// Removing an id that is not in the set, including one from a proxy with no state,
				// has no effect.
				externalStateIds.remove(aResult.nextDataRow().getUUID(0));
			}
		} catch (Throwable e) {
			return new Status(IStatus.ERROR, getComponentId(), "Error while cleaning up orphaned ExternalState items", e); //$NON-NLS-1$
		} finally {
			close(aResult);
		}
		/*
		 * Delete ExternalState items which are not linked from ExternalProxy items.
		 */
		for (UUID itemId : externalStateIds) {
			IExternalStateHandle handle = (IExternalStateHandle)IExternalState.ITEM_TYPE.createItemHandle(itemId, null);
			try {
				itemService().deleteItem(handle);
			} catch (Throwable e) {
				IStatus status = new Status(IStatus.ERROR, getComponentId(),
						String.format("Error deleting ExternalState item %s", handle.getItemId().getUuidValue()), e);  //$NON-NLS-1$
				results.add(status);
			}
		}
		if (results.size() == 0) {
			return createOKStatus();
		}
		return createMultiStatus(results, Messages.getServerString("InteropMigrationHandler.EXTERNAL_STATE_CLEANUP_ERRORS")); //$NON-NLS-1$
	}

	/**
	 * Errors from close are swallowed so that cleanup in a finally block cannot replace the status
	 * being returned.
	 */
	private void close(IDataQueryResult aResult) {
		try {
			if (aResult != null) {
				aResult.close();
			}
		} catch (Throwable e) {
			// Do nothing.
		}
	}

	/**
	 * Fetches items using the provided item handles in batches of at most
	 * 2048 handles.
	 * 
	 * @param itemHandles
	 *            The handles to fetch
	 * @param properties
	 *            The properties to fetch
	 * @return The fetched items
	 * @throws TeamRepositoryException
	 */
	private List<IItem> fetchItems(IItemHandle[] itemHandles, String[] properties) throws TeamRepositoryException {
		int remaining = itemHandles.length;
		List<IItem> itemList = new ArrayList<IItem>(remaining);
		int index = 0;
		while (remaining > 0) {
			// Handles are fetched in batches of at most 2048: 5000 handles make calls of 2048,
			// 2048 and 904. An empty array returns an empty list without calling the service.
			int size = Math.min(remaining, 2048);
			IItemHandle[] handles = new IItemHandle[size];
			System.arraycopy(itemHandles, index, handles, 0, size);
			IItem[] items = itemService().fetchItems(handles, properties);
			itemList.addAll(Arrays.asList(items));
			remaining -= size;
			index += size;
		}
		return itemList;
	}

	/**
	 * If all of the statuses are okay, returns an okay status, otherwise returns a
	 * multi-status for clarity of output.
	 */
	private IStatus createMultiStatus(List<IStatus> statuses, String message) {
		// Once any status is not OK, all statuses, including the OK ones, go into the MultiStatus.
		// An empty or all-OK list gives a plain OK status.
		for (IStatus status : statuses) {
			if (!status.isOK()) {
				return new MultiStatus(getComponentId(), 0, statuses.toArray(new IStatus[statuses.size()]), message, null);
			}
		}
		return createOKStatus();
	}

	/**
	 * Returns the severity of the particular status which is the "worst"
	 * in the collection.
	 * @param statuses The collection of statuses to evaluate.
	 * @return The maximum severity of the given status collection.
	 */
	private int getMaxSeverity(List<IStatus> statuses) {
		// The scan starts at OK, so an empty list gives IStatus.OK.
		int maxSeverity = IStatus.OK;
		for (IStatus status : statuses) {
			if (status.getSeverity() > maxSeverity) {
				maxSeverity = status.getSeverity();
			}
		}
		return maxSeverity;
	}

	/**
	 * Returns the instance of the interop service.
	 */
	private IInteropService interopService() {
		return (IInteropService)getService(IInteropService.class);
	}

	/**
	 * Returns the instance of the repository item service.
	 */
	private IRepositoryItemService itemService() {
		return (IRepositoryItemService)getService(IRepositoryItemService.class);
	}

	/**
	 * Returns the instance of the migration data store service.
	 */
	@SuppressWarnings("unused")
	private IMigrationDataStore migrationDataStore() {
		return (IMigrationDataStore)getService(IMigrationDataStore.class);
	}

	/**
	 * Returns the instance of the server query service.
	 */
	private IServerQueryService serverQueryService() {
		return (IServerQueryService)getService(IServerQueryService.class);
	}

	/**
	 * Returns the instance of the change event service.
	 */
	private IChangeEventService changeEventService() {
		return (IChangeEventService)getService(IChangeEventService.class);
	}

	/**
	 * Exported data older than this version stores the <tt>credentials</tt> property of
	 * ExternalRepositoryConnection under the name <tt>userId</tt>.
	 */
	private static final Version EXTERNAL_CONNECTION_CREDENTIALS_VERSION = new Version("18"); //$NON-NLS-1$

	/**
	 * Exported data up to this version needs its context ids fixed during migration.
	 */
	private static final Version READ_PERMISSIONS_VERSION = new Version("18"); //$NON-NLS-1$
}
