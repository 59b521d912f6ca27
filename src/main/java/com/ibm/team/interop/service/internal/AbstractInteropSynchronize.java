/*
 * Serves as a base for synchronization helpers that hold one InteropService and forward nearly
 * every call to it, so subclasses reach item lookup, sync rule info, proxies, managers, logging,
 * queueing and configuration through one object. The service is set once in the constructor and
 * cannot be replaced afterwards, and all shared state such as the last-sync-time map and the logs
 * lives in the service, not here. The only logic of its own is debug, which formats messages only
 * when debug logging is on.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.internal.SyncInfo;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.service.IInteropExternalManager;
import com.ibm.team.interop.service.IInteropItemManager;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;

public class AbstractInteropSynchronize {
	
	/**
	 * The only field; every delegating method reads it, so a null service makes each of those
	 * calls throw NullPointerException, and the constructor does not check it.
	 */
	private InteropService fInteropService;
	
	

	public AbstractInteropSynchronize(InteropService service) {
		interopService(service);
	}

	protected InteropService interopService() {
		return fInteropService;
	}
	
	/**
	 * Private, so only the constructor sets the service.
	 */
	private void interopService(InteropService service) {
		fInteropService = service;
	}

	protected IRepositoryItemService itemService() {
		return interopService().itemService();
	}

	/**
	 * Returns the service's shared map, which is null until the service installs one.
	 */
	protected IDistributedOperationService.IDistributedMap<String, Date> lastSyncRuleTimeMap() {
		return interopService().lastSyncRuleTimeMap();
	}

	protected Log syncJobLog() {
		return interopService().syncJobLog();
	}

	protected IDistributedOperationService distributedService() {
		return interopService().distributedService();
	}

	protected Log statsLog() {
		return interopService().statsLog();
	}

	protected boolean isSynchronizationEnabled(SyncRule aRule) throws TeamRepositoryException {
		return interopService().isSynchronizationEnabled(aRule);
	}

	protected Log getLog() {
		return interopService().getLog();
	}

	/**
	 * Passes through the service's null result when no matching links exist, rather than an empty
	 * list.
	 */
	protected List<IItemHandle> findLinkedItemHandles(IItemType itemType, boolean wantProxies) throws TeamRepositoryException {
		return interopService().findLinkedItemHandles(itemType, wantProxies);
	}

	protected ISyncRuleHandle doSaveSyncRuleInfo(ISyncRule syncRule, SyncInfo syncInfo) throws TeamRepositoryException {
		return interopService().doSaveSyncRuleInfo(syncRule, syncInfo);
	}

	/**
	 * With update true and no stored info this yields a new unsaved SyncInfo; with update false it
	 * may return null.
	 */
	protected SyncInfo getSyncInfo(ISyncRule syncRule, boolean update) throws TeamRepositoryException {
		return interopService().getSyncInfo(syncRule, update);
	}

	protected IExternalProxyHandle findProxyHandleForItem(IItemHandle targetItem) throws TeamRepositoryException {
		return interopService().findProxyHandleForItem(targetItem);
	}

	protected boolean synchronizeAllNewContributors() {
		return interopService().synchronizeAllNewContributors();
	}

	protected IExternalProxy findProxybyTargetItem(IItemHandle targetItem) throws TeamRepositoryException {
		return interopService().findProxybyTargetItem(targetItem);
	}

	protected IProjectArea getSyncRuleProjectArea(ISyncRule syncRule) throws TeamRepositoryException {
		return interopService().getSyncRuleProjectArea(syncRule);
	}

	protected IInteropItemManager getItemManager(String managerId) throws TeamRepositoryException {
		return interopService().getItemManager(managerId);
	}

	protected IInteropExternalManager getExternalManager(String managerId) throws TeamRepositoryException {
		return interopService().getExternalManager(managerId);
	}

	/**
	 * Queueing first creates and saves a proxy for the item if it has none.
	 */
	protected ProxySyncTask.SyncRequest queueSynchronizeOutgoing(IItemHandle itemHandle,
			IExternalStateHandle syncedXstateHandle, ISyncRuleHandle syncRuleHandle, boolean isNestedSync, boolean unblocking)
			throws TeamRepositoryException {
		return interopService().queueSynchronizeOutgoing(itemHandle, syncedXstateHandle, syncRuleHandle, isNestedSync, unblocking);
	}

	protected long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Log a debug statement that includes a NLS bound string using the provided arguments
	 * @param message
	 * @param args
	 */
	protected void debug(String message, Object ... args) {
		// The check skips binding the message when debug is off, so callers can pass arguments
		// without paying the formatting cost.
		if (syncJobLog().isDebugEnabled()) {
			syncJobLog().debug(NLS.bind(message, args, new Object[] {}));
		}
	}

	protected String logPrefix(IItemHandle itemHandle) {
		return interopService().logPrefix(itemHandle);
	}

	protected IServerQueryService serverQueryService() {
		return interopService().serverQueryService();
	}

	protected FindSyncRules syncRuleFinder() {
		return interopService().syncRuleFinder();
	}

}
