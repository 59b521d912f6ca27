/*
 * Implements the client side of the interop manager API by wrapping a remote interop service that
 * handles external proxies, external states and sync rules. Most public methods check their
 * arguments, replace a null monitor with a no-op one, wrap one service call in beginTask and done,
 * and pass any returned item through the repository's item manager so callers get that manager's
 * instance. Every proxy and state save goes through doSave. It saves the state first, links it to
 * the proxy, saves the proxy and then requests an incoming sync. Sync-rule saves and deletes run
 * as process runnables through the process client service, and many handles are reduced by
 * minimize to id-only handles before they are sent.
 */
package com.ibm.team.interop.client.internal;

import com.ibm.team.interop.client.IInteropManager;
import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.query.BaseExternalProxyQueryModel;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;

import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Keeps no state except the library context, so every repository, service and process-client
 * lookup is done again on each call.
 */
public class InteropManager implements IInteropManager {

	/**
	 * Set once in the constructor and never null. It is the only route to the team repository and
	 * to the interop service.
	 */
	protected final IClientLibraryContext fContext;

	public InteropManager(IClientLibraryContext context) {
		// A null context is rejected here so that the later lookups in getService and
		// teamRepository cannot fail with a NullPointerException.
		if (context == null) {
			throw new IllegalArgumentException(
					"context cannot be null"); //$NON-NLS-1$
		}
		fContext = context;
	}

	/** inheritDoc */
	public IExternalProxy saveProxy(IExternalProxy proxyWorkingCopy,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (proxyWorkingCopy == null) {
			throw new IllegalArgumentException(
					"proxyWorkingCopy cannot be null"); //$NON-NLS-1$
		}
		// Plain saves take only an existing item that has been opened as a working copy. The
		// target-item and URI variants check only the working-copy condition, so they also accept
		// new proxies.
		if ((proxyWorkingCopy.isNewItem())
				|| (!proxyWorkingCopy.isWorkingCopy())) {
			throw new IllegalArgumentException(
					"proxyWorkingCopy must be a working copy (not a new item)"); //$NON-NLS-1$
		}
		// getMonitor swaps null for a NullProgressMonitor, so beginTask here and done in the
		// finally block can be called without a null check.
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_SAVE_PROXY_TASK_NAME, 100);
			// With no state, target or URI, doSave takes its plain saveProxy path. The proxy is a
			// working copy, so it is always saved, and element 0 is the item manager's instance of
			// the saved proxy.
			List<IAuditable> sharedItems = doSave(proxyWorkingCopy, null, null, null);
			return (IExternalProxy) sharedItems.get(0);
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc IInteropManager}
	 * @throws TeamRepositoryException 
	 */
	public IExternalProxy saveProxyWithTargetItem(IExternalProxy proxy,
			IItemHandle targetItemHandle,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (proxy == null) {
			throw new IllegalArgumentException("proxy cannot be null"); //$NON-NLS-1$
		}

		// Only the working-copy condition is checked, so a new proxy can be saved and bound to a
		// target item in one call.
		if (!proxy.isWorkingCopy()) {
			throw new IllegalArgumentException("proxy must be a working copy"); //$NON-NLS-1$
		}

		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_SAVE_PROXY_TASK_NAME, 100);
			// A null targetItemHandle is allowed here. Because the URI is also null, doSave then
			// falls back to a plain saveProxy call.
			List<IAuditable> sharedItems = doSave(proxy, null, targetItemHandle, null);
			return (IExternalProxy) sharedItems.get(0);
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc IInteropManager}
	 * @throws TeamRepositoryException
	 */
	public IExternalProxy saveProxyWithUri(IExternalProxy proxy, URI uri,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (proxy == null) {
			throw new IllegalArgumentException("proxy cannot be null"); //$NON-NLS-1$
		}

		if (!proxy.isWorkingCopy()) {
			throw new IllegalArgumentException("proxy must be a working copy"); //$NON-NLS-1$
		}

		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_SAVE_PROXY_TASK_NAME, 100);
			// A null uri is passed through, and doSave then does a plain save. The URI is sent to
			// the service as its ASCII string.
			List<IAuditable> sharedItems = doSave(proxy, null, null, uri);
			return (IExternalProxy) sharedItems.get(0);
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc IInteropManager}
	 * @throws TeamRepositoryException 
	 */
	public IExternalProxy saveProxyWithState(IExternalProxy proxy,
			IExternalState state, IProgressMonitor monitor) throws TeamRepositoryException {
		if (proxy == null) {
			throw new IllegalArgumentException("proxy arg cannot be null"); //$NON-NLS-1$
		}

		// Like saveProxy, this requires an existing proxy. The state only has to be a working
		// copy.
		if ((proxy.isNewItem()) || (!proxy.isWorkingCopy())) {
			throw new IllegalArgumentException("proxy must be a working copy (not a new item)"); //$NON-NLS-1$
		}

		if (state == null) {
			throw new IllegalArgumentException("state arg cannot be null"); //$NON-NLS-1$
		}

		if (!state.isWorkingCopy()) {
			throw new IllegalArgumentException("state must be a working copy"); //$NON-NLS-1$
		}

		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_SAVE_PROXY_WITH_STATE_TASK_NAME, 100);
			// doSave saves the state first. It attaches the state to the proxy only if the proxy
			// has none yet, saves the proxy, and then asks the service to sync the proxy incoming
			// against the saved state.
			List<IAuditable> sharedItems = doSave(proxy, state, null, null);
			return (IExternalProxy) sharedItems.get(0);
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc IInteropManager}
	 */
	public IExternalProxy saveProxyWithStateAndUri(IExternalProxy proxy,
			IExternalState state, URI uri, IProgressMonitor monitor) throws TeamRepositoryException {
		if (proxy == null) {
			throw new IllegalArgumentException("proxy cannot be null"); //$NON-NLS-1$
		}

		if (state == null) {
			throw new IllegalArgumentException("state cannot be null"); //$NON-NLS-1$
		}

		// Unlike saveProxyWithState, a new proxy is accepted here, so a proxy, its state and its
		// URI can be created together.
		if (!proxy.isWorkingCopy()) {
			throw new IllegalArgumentException("proxy must be a working copy"); //$NON-NLS-1$
		}

		if (!state.isWorkingCopy()) {
			throw new IllegalArgumentException("state must be a working copy"); //$NON-NLS-1$
		}

		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_SAVE_PROXY_WITH_STATE_AND_URI_TASK_NAME, 100);
			List<IAuditable> sharedItems = doSave(proxy, state, null, uri);
			return (IExternalProxy) sharedItems.get(0);
		} 
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public IExternalProxy findProxybyUri(URI uri,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (uri == null) {
			throw new IllegalArgumentException(
					"uri cannot be null"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_FIND_PROXY_BY_URI_TASK_NAME, 100);
			// toASCIIString percent-encodes any non-ASCII characters as UTF-8, so the service is
			// queried with that encoded form of the URI.
			IExternalProxy proxy = getService().findProxybyUri(uri.toASCIIString());
			// A missing proxy comes back as null without touching the item manager.
			if (proxy == null) {
				return null;
			}
			// apply changes
			List<IAuditable> sharedItems = teamRepository().itemManager().applyItemUpdatesOrRefresh(
					Collections.singletonList((IItem) proxy), monitor);
			// Element 0 is the item manager's instance of the fetched proxy, which either updates
			// or refreshes any copy the client already holds.
			return (IExternalProxy) sharedItems.get(0);
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public IExternalProxy findProxybyTargetItem(IItemHandle targetItem,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (targetItem == null) {
			throw new IllegalArgumentException(
					"targetItem cannot be null"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_FIND_PROXY_BY_TARGET_ITEM_TASK_NAME, 100);
			// The target handle is reduced to an id-only handle before it is sent, so any state
			// carried by the caller's handle is not passed to the service.
			IExternalProxy proxy = getService().findProxybyTargetItem(
					minimize(targetItem));
			if (proxy == null) {
				return null;
			}
			// apply changes
			List<IAuditable> sharedItems = teamRepository().itemManager().applyItemUpdatesOrRefresh(
					Collections.singletonList((IItem) proxy), monitor);
			return (IExternalProxy) sharedItems.get(0);
		}
		finally {
			monitor.done();
		}
	}

	public IExternalProxyHandle[] findProxiesBySyncRule(ISyncRuleHandle syncRuleHandle, IProgressMonitor aMonitor) throws TeamRepositoryException {
		// The monitor gets 100 ticks. Half are marked done once the first page arrives, and the
		// other half are split across the result count while pages are collected.
		SubMonitor progress = SubMonitor.convert(aMonitor, 100);
		try {
			// The query service is only reachable through the TeamRepository implementation, so
			// this method needs that concrete repository class.
			IQueryService queryService = ((TeamRepository) teamRepository()).getQueryService();

			BaseExternalProxyQueryModel.ExternalProxyQueryModel qm = BaseExternalProxyQueryModel.ExternalProxyQueryModel.ROOT;
			IItemQuery q = (IItemQuery) IItemQuery.FACTORY.newInstance(qm);
			IPredicate filter;
			Object[] queryArgs;

			// A null handle does not mean all proxies. It selects only the proxies whose sync rule
			// is unset.
			if (syncRuleHandle == null) {
				filter = qm.syncRule()._isNull();
				queryArgs = IQueryService.EMPTY_PARAMETERS;
			} else {
				// The rule is bound as a query parameter. The handle in queryArgs fills the single
				// item-handle argument created on the query.
				filter = qm.syncRule()._eq(q.newItemHandleArg());
				queryArgs = new Object[]{ syncRuleHandle };
			}
			q.filter(filter);

			// The first page holds at most 100 handles, while getResultSize reports the total
			// number of matches across all pages.
			IItemQueryPage page = queryService.queryItems(q, queryArgs, 100);

			IExternalProxyHandle[] results = new IExternalProxyHandle[(int) page.getResultSize()];

			// When nothing matches, an empty array is returned at once and no paging or loop
			// progress is set up.
			if (page.getResultSize() == 0) {
				return results;
			}

			List<IExternalProxyHandle> resultsList = new ArrayList<IExternalProxyHandle>((int) page.getResultSize());

			progress.worked(50);
			// Example: 250 matches gives a child of 50 ticks split into 250 units of remaining
			// work. Pages of 100, 100 and 50 handles each advance it by their size.
			SubMonitor loopProgress = progress.newChild(50).setWorkRemaining((int) page.getResultSize());

			// The loop stops once a page reports no next page. Each later page is fetched with the
			// previous page's token and next start position.
			while (page != null) {
				resultsList.addAll(page.getItemHandles());
				loopProgress.worked(page.getSize());
				if (!page.hasNext()) {
					break;
				}
				// The page size is reused for the next fetch, so every page after the first asks
				// for the same number of handles as the first.
				page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), page.getSize());
			}

			// toArray fills the array sized from the total count when the collected handles fit in
			// it, and returns that array.
			return resultsList.toArray(results);

		} finally {
			// Only the caller's monitor is marked done, and only when one was given.
			// SubMonitor.convert accepts a null monitor.
			if (aMonitor != null) aMonitor.done();
		}
	}

	/** inheritDoc */
	public IExternalState findExternalStatebyUri(URI uri,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (uri == null) {
			throw new IllegalArgumentException(
					"uri cannot be null"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_FIND_STATE_BY_URI_TASK_NAME, 100);
			// The URI is sent in ASCII form, as in findProxybyUri, and the result is returned
			// without passing through the item manager.
			IExternalState xstate = getService().findExternalStatebyUri(uri.toASCIIString());
			return xstate != null ? xstate : null;
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public Map<String, Object> getLastSyncedInExternalState(IExternalProxy proxy, IProgressMonitor monitor) throws TeamRepositoryException {
		if (proxy == null) {
			throw new IllegalArgumentException(
					"proxy cannot be null"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_GET_LAST_SYNCED_IN_STATE_TASK_NAME, 100);
			// Only the state map of the last state synced in is returned. If the service has no
			// such state, the result is null.
			IExternalState xstate = getService().getLastSyncedInExternalState(proxy);
			return (xstate == null ? null : xstate.getState());
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public Map<String, Object> getLastSyncedOutExternalState(IExternalProxy proxy, IProgressMonitor monitor) throws TeamRepositoryException {
		if (proxy == null) {
			throw new IllegalArgumentException(
					"proxy cannot be null"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_GET_LAST_SYNCED_OUT_STATE_TASK_NAME, 100);
			// This mirrors the incoming variant but asks for the last state synced out.
			IExternalState xstate = getService().getLastSyncedOutExternalState(proxy);
			return (xstate == null ? null : xstate.getState());
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Get hold of the state map of the external state associated with the proxy.
	 * 
	 * @param proxy
	 * @param monitor
	 * @return the state - returns null if not found
	 * @throws TeamRepositoryException
	 */
	public Map<String, Object> getLatestState(IExternalProxy proxy, IProgressMonitor monitor)
	throws TeamRepositoryException {
		if (proxy == null) {
			throw new java.lang.IllegalArgumentException("proxy cannot be null");
		}
		// Delegates to getExternalState, which does the monitor handling, and unwraps the state
		// map. Both a missing state and a missing proxy state lead to null.
		IExternalState xstate = getExternalState(proxy, monitor);
		return xstate == null ? null : xstate.getState();
	}

	/**
	 * Get hold of the external state associated with the proxy.
	 * @param proxy
	 * @param monitor
	 * @return the state - returns null if not found
	 * @throws TeamRepositoryException
	 */
	public IExternalState getExternalState(IExternalProxy proxy, IProgressMonitor monitor)
	throws TeamRepositoryException {
		if (proxy == null) {
			throw new java.lang.IllegalArgumentException("proxy cannot be null");
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_GET_STATE_TASK_NAME, 100);
			// The state is returned as the service sent it and is not registered with the item
			// manager.
			IExternalState xstate = getService().getExternalState(proxy);
			return xstate != null ? xstate : null;
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public IExternalState saveExternalState(IExternalState stateWorkingCopy,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (stateWorkingCopy == null) {
			throw new IllegalArgumentException(
					"stateWorkingCopy cannot be null"); //$NON-NLS-1$
		}
		// Unlike proxy saves, a new state is accepted as long as it is a working copy.
		if (!stateWorkingCopy.isWorkingCopy()) {
			throw new IllegalArgumentException(
					"stateWorkingCopy must be a working copy"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_SAVE_STATE_TASK_NAME, 100);
			// With no proxy, doSave looks up the proxy that owns the saved state and requests an
			// incoming sync for it if one exists.
			List<IAuditable> sharedItems = doSave(null, stateWorkingCopy, null,
					null);
			// Index 1 is the state slot of doSave's two-entry list. Here it holds the state as
			// returned by the service.
			return (IExternalState) sharedItems.get(1);
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public URI getUri(IExternalProxyHandle proxy,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (proxy == null) {
			throw new IllegalArgumentException(
					"proxy cannot be null"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_GET_URI_TASK_NAME, 100);
			String uriString = getService().getUri(proxy);
			// URI.create throws IllegalArgumentException if the service returns a string that is
			// not a valid URI.
			return (uriString == null ? null : URI.create(uriString));
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public IItemHandle getTargetItem(IExternalProxyHandle proxy, IProgressMonitor monitor) throws TeamRepositoryException { 
		if (proxy == null) {
			throw new IllegalArgumentException(
					"proxy cannot be null"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_GET_EXTERNAL_ID_TASK_NAME, 100);
			return (IItemHandle) getService().getTargetItem(proxy);
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public Map<String, Object> getTargetItemState(IExternalProxyHandle proxyHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		if (proxyHandle == null) {
			throw new IllegalArgumentException(
					"proxyHandle cannot be null"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_GET_TARGET_ITEM_STATE_TASK_NAME, 100);
			IExternalState xstate = getService().getTargetItemState(proxyHandle);
			return (xstate == null ? null : xstate.getState());
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public IExternalProxyHandle[] getBlockingProxies(IExternalProxyHandle proxyHandle, boolean incoming, IProgressMonitor monitor) throws TeamRepositoryException {
		if (proxyHandle == null) {
			throw new IllegalArgumentException(
					"proxyHandle cannot be null"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_GET_BLOCKING_PROXIES_TASK_NAME, 100);
			// The incoming flag is forwarded unchanged, and the service's array is returned
			// directly.
			return getService().getBlockingProxies(proxyHandle, incoming);
		}
		finally {
			monitor.done();
		}
	}

	public void deleteSyncRule(ISyncRuleHandle syncRuleHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		if (syncRuleHandle == null) {
			throw new IllegalArgumentException("syncRuleHandle cannot be null"); //$NON-NLS-1$
		}
		// The runnable only captures the handle. The service call happens when the process client
		// executes it.
		DeleteSyncRuleRunnable runnable = new DeleteSyncRuleRunnable(syncRuleHandle);
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_DELETE_SYNCRULE_TASK_NAME, 100);
			// The delete runs inside the process client's execute. A cancellation is caught in
			// DeleteSyncRuleRunnable and returned as its report instead of being thrown.
			processClient().execute(runnable, Messages.InteropManager_DELETE_SYNCRULE_TASK_NAME, monitor);
			TeamRepository repository = (TeamRepository) teamRepository();
			// After execute returns, the rule is also removed from the local item manager so that
			// cached copies of it are dropped.
			repository.itemManager().applyItemDeletes(Collections.<IAuditableHandle>singletonList(syncRuleHandle));
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public ISyncRule saveSyncRule(ISyncRule syncRuleWorkingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		if (!syncRuleWorkingCopy.isWorkingCopy()) {
			throw new IllegalArgumentException("syncRuleWorkingCopy must be a working copy"); //$NON-NLS-1$
		}
		// The runnable keeps the saved rule in a field, and that field can only be read after
		// execute has run it.
		SaveSyncRuleRunnable runnable = new SaveSyncRuleRunnable(syncRuleWorkingCopy);
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_SAVE_SYNCRULE_TASK_NAME, 100);
			processClient().execute(runnable, Messages.InteropManager_SAVE_SYNCRULE_TASK_NAME, monitor);
			// This is the first client item of the service response, captured inside run.
			ISyncRule savedSyncRule = runnable.getSavedItem();
			TeamRepository repository = (TeamRepository) teamRepository();
			// The saved rule goes through applyItemUpdates, so the caller gets the item manager's
			// instance rather than the service response item.
			List<ISyncRule> sharedItems = repository.itemManager().applyItemUpdates(Collections.singletonList(savedSyncRule));
			return sharedItems.get(0);
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public ISyncRule findSyncRule(String name, IProgressMonitor monitor) throws TeamRepositoryException {
		// An empty name is rejected in the same way as null, before any service call.
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("name cannot be null or empty"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_FIND_SYNCRULES_TASK_NAME, 100);
			ISyncRule rule = getService().findSyncRule(name);
			if (rule == null) {
				return null;
			}
			// A found rule is updated or refreshed in the item manager, like the proxy lookups. A
			// missing rule returns null earlier.
			List<IAuditable> sharedItems = teamRepository().itemManager().
			applyItemUpdatesOrRefresh(Collections
					.singletonList((IItem) rule), monitor);
			return (ISyncRule) sharedItems.get(0);
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public ISyncRuleHandle[] findSyncRulesByExternalTypeName(String typeName, IProgressMonitor monitor) throws TeamRepositoryException {
		if (typeName == null || typeName.length() == 0) {
			throw new IllegalArgumentException("typeName cannot be null or empty"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_FIND_SYNCRULES_TASK_NAME, 100);
			return getService().findSyncRulesByExternalTypeName(typeName);
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public ISyncRuleHandle[] findSyncRulesByProjectArea(IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		// The project area handle is forwarded as given, without a null check.
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_FIND_SYNCRULES_TASK_NAME, 100);
			return getService().findSyncRulesByProjectArea(projectAreaHandle);
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public ISyncRuleHandle[] findSyncRulesByExternalTypeNameAndProjectArea(String typeName,
			IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		if (typeName == null || typeName.length() == 0) {
			throw new IllegalArgumentException("typeName cannot be null or empty"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_FIND_SYNCRULES_TASK_NAME, 100);
			return getService().findSyncRulesByExternalTypeNameAndProjectArea(typeName, projectAreaHandle);
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public Timestamp getLastSearchTime(ISyncRule syncRule, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_GET_LAST_SEARCH_TIME_TASK_NAME, 100);
			// No argument checks are made here. The sync rule goes to the service as given, and
			// the same holds for the other last-search-time and enable-flag methods below.
			return getService().getLastSearchTime(syncRule);
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public void resetLastSearchTime(ISyncRule syncRule, boolean asAllModified, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_RESET_LAST_SEARCH_TIME_TASK_NAME, 100);
			// asAllModified is forwarded unchanged. This method returns nothing, so no item
			// manager update follows.
			getService().resetLastSearchTime(syncRule, asAllModified);
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public boolean isSynchronizationEnabled(ISyncRule syncRule, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_GET_SYNC_ENABLED_FLAG_TASK_NAME, 100);
			return getService().isSynchronizationEnabled(syncRule);
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public void setSynchronizationEnabled(ISyncRule syncRule, boolean enabled, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_SET_SYNC_ENABLED_FLAG_TASK_NAME, 100);
			getService().setSynchronizationEnabled(syncRule, enabled);
		}
		finally {
			monitor.done();
		}
	}

	/** inheritDoc */
	public ISyncRuleHandle[] getAllSyncRules(IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_GET_ALL_SYNCRULES_TASK_NAME, 100);
			// The service's handle array is returned as is, without fetching or caching the rules.
			return getService().getAllSyncRules();
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * inheritDoc
	 */
	public void synchronizeIncoming(IExternalProxyHandle proxyHandle,
			IExternalStateHandle xstateHandle, IAuditableHandle syncedItemStateHandle, ISyncRuleHandle syncRuleHandle,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (proxyHandle == null) {
			throw new IllegalArgumentException(
					"proxyHandle cannot be null"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_SYNC_INCOMING_TASK_NAME, 100);
			// The proxy and sync-rule handles are reduced to id-only handles, and a null rule
			// handle stays null. The state handles are sent as given.
			getService().synchronizeIncoming((IExternalProxyHandle) minimize(proxyHandle),
					xstateHandle, syncedItemStateHandle,
					(ISyncRuleHandle) minimize(syncRuleHandle));
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * inheritDoc
	 */
	public IExternalProxy synchronizeIncomingAndWait(IExternalProxyHandle proxyHandle, 
			IExternalStateHandle xstateHandle, IAuditableHandle syncedItemStateHandle, ISyncRuleHandle syncRuleHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		if (proxyHandle == null) {
			throw new IllegalArgumentException(
					"proxyHandle cannot be null"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_SYNC_INCOMING_TASK_NAME, 100);
			// This waits for the service to finish the incoming sync and then hands back the
			// resulting proxy, or null if it returns none.
			IExternalProxy proxy = getService().synchronizeIncomingAndWait(
					(IExternalProxyHandle) minimize(proxyHandle), 
					xstateHandle, 
					syncedItemStateHandle, 
					(ISyncRuleHandle) minimize(syncRuleHandle));
			if (proxy == null) {
				return null;
			}
			// apply changes
			List<IAuditable> sharedItems = teamRepository().itemManager().applyItemUpdatesOrRefresh(
					Collections.singletonList((IItem) proxy), monitor);
			// The synced proxy is updated or refreshed in the item manager so that cached copies
			// match the service's result.
			return (IExternalProxy) sharedItems.get(0);
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * inheritDoc
	 */
	public void synchronizeOutgoing(IItemHandle itemHandle,
			IExternalStateHandle syncedXstateHandle, ISyncRuleHandle syncRuleHandle, 
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (itemHandle == null) {
			throw new IllegalArgumentException(
					"itemHandle cannot be null"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_SYNC_OUTGOING_TASK_NAME, 100);
			// Unlike the incoming variants, these handles are sent without minimize.
			getService().synchronizeOutgoing(itemHandle, syncedXstateHandle, syncRuleHandle);
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * inheritDoc
	 */
	public IExternalProxy synchronizeOutgoingAndWait(IItemHandle itemHandle, 
			IExternalStateHandle syncedXstateHandle, ISyncRuleHandle syncRuleHandle, 
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (itemHandle == null) {
			throw new IllegalArgumentException(
					"itemHandle cannot be null"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_SYNC_OUTGOING_TASK_NAME, 100);
			// The outgoing handles are sent as given here too. A returned proxy is then merged
			// into the item manager.
			IExternalProxy proxy = getService().synchronizeOutgoingAndWait(itemHandle, 
					syncedXstateHandle, syncRuleHandle);
			if (proxy == null) {
				return null;
			}
			// apply changes
			List<IAuditable> sharedItems = teamRepository().itemManager().applyItemUpdatesOrRefresh(
					Collections.singletonList((IItem) proxy), monitor);
			return (IExternalProxy) sharedItems.get(0);
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * inheritDoc
	 */
	public void synchronizeDeletion(IExternalProxyHandle proxyHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		if (proxyHandle == null) {
			throw new IllegalArgumentException(
					"proxyHandle cannot be null"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		try {
			monitor.beginTask(Messages.InteropManager_SYNC_DELETE_TASK_NAME, 100);
			// Only the minimized proxy handle is sent. Nothing is removed from the local item
			// manager in this non-waiting variant.
			getService().synchronizeDeletion((IExternalProxyHandle) minimize(proxyHandle));
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * inheritDoc
	 */
	public void synchronizeDeletionAndWait(IExternalProxyHandle proxyHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		if (proxyHandle == null) {
			throw new IllegalArgumentException(
					"proxyHandle cannot be null"); //$NON-NLS-1$
		}
		monitor = getMonitor(monitor);
		TeamRepository repository = (TeamRepository) teamRepository();
		try {
			monitor.beginTask(Messages.InteropManager_SYNC_DELETE_TASK_NAME, 100);

			IExternalStateHandle xsh = null;
			// The state handle can only be read when the caller's handle carries the full proxy
			// state. Otherwise only the proxy is removed locally afterwards.
			if (proxyHandle.hasFullState()) {
				IExternalProxy proxy = (IExternalProxy) proxyHandle.getFullState();
				xsh = proxy.getExternalStateItemHandle();
			}

			// The minimized handle goes to the service, while the original handle is kept for the
			// local delete below.
			getService().synchronizeDeletionAndWait((IExternalProxyHandle) minimize(proxyHandle));

			// apply changes
			List<IAuditableHandle> deletedItems = new ArrayList<IAuditableHandle>();
			deletedItems.add(proxyHandle);
			if (xsh != null) {
				deletedItems.add(xsh);
			}

			// The proxy, and its state when known, are removed from the item manager only after
			// the service call returns without an exception.
			repository.itemManager().applyItemDeletes(deletedItems);
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * This is a direct pass-through, with no monitor and no validation.
	 */
	public void setOutgoingSyncJobState(boolean enabled) {
		getService().setOutgoingSyncJobState(enabled);
	}

	/**
	 * This is a direct pass-through, with no monitor and no validation.
	 */
	public void setSynchronizeAllNewContributors(boolean enabled) {
		getService().setSynchronizeAllNewContributors(enabled);
	}

	public ITeamRepository teamRepository() { 
		// The repository is always taken from the context, so it is the one the context was
		// created for.
		return getContext().teamRepository();
	}

	IClientLibraryContext getContext() {
		return fContext;
	}

	protected IProgressMonitor getMonitor(IProgressMonitor monitor) {
		// Callers pass the result to beginTask and done without null checks, so a null monitor
		// must be replaced here.
		return monitor == null ? new NullProgressMonitor() : monitor;
	}

	/** The implementation for saveProxy and saveState. */
	private List<IAuditable> doSave(IExternalProxy proxy,
			IExternalState xstate, IItemHandle targetItemHandle, URI uri)
	throws TeamRepositoryException {
		// The target item and URI pick different proxy-save calls, so both may not be set. The
		// method always returns exactly two entries: index 0 holds the proxy and index 1 the
		// state. Each is the saved result or, when nothing was saved, the object passed in,
		// possibly null.
		if (targetItemHandle != null && uri != null) { 
			throw new IllegalArgumentException("At least one of targetItemHandle and uri must be null");
		}
		IExternalProxy savedProxy = null;
		IExternalState savedState = null;
		// A state that is null or not a working copy is not saved, and savedState stays null.
		if (xstate != null && xstate.isWorkingCopy()) {
			// check if the xstate has the context id
			if ((xstate.getContextId() == null) && (proxy != null)) {
				// The proxy's context id is copied only if the state has none and a proxy was
				// given. State-only saves keep whatever id the state already has.
				xstate.setContextId(proxy.getContextId());
			}
			savedState = getService().saveExternalState(xstate);
		}
		if (proxy != null) {
			ExternalProxy workingProxy = null;
			// Both casts need the ExternalProxy implementation. The freshly saved state is
			// attached only when the proxy has no state of its own yet.
			if ((savedState != null) && (((ExternalProxy) proxy).getExternalState() == null)) {
				// Ensure the proxy has the state value, if supplied.
				workingProxy = proxy.isWorkingCopy() ? (ExternalProxy) proxy :
					(ExternalProxy) proxy.getWorkingCopy();
				// When the proxy is not a working copy, a working copy is used instead so that the
				// state can be set on it.
				workingProxy.setExternalState(savedState);
			}
			else if (proxy.isWorkingCopy()) {
				workingProxy = (ExternalProxy) proxy;
			}
			// The proxy is saved only when workingProxy is non-null. Otherwise savedProxy stays
			// null and the proxy may still be found through the state below.
			if (workingProxy != null) {
				// Example: with a target handle the target-item save is used, with a URI the ASCII
				// URI save, and with neither the plain save.
				if (targetItemHandle != null) {
					savedProxy = getService().saveProxyWithTargetItem(workingProxy, targetItemHandle);
				}
				else if (uri != null) { 
					savedProxy = getService().saveProxyWithUri(workingProxy, uri.toASCIIString());
				}
				else {
					savedProxy = getService().saveProxy(workingProxy);
				}
			}
		}
		if (savedState != null) {
			// synchronize the proxy with the saved state
			if (savedProxy == null) {
				// When no proxy was saved, the proxy linked to the saved state is looked up. This
				// is how state-only saves find a proxy to sync.
				savedProxy = getService().findProxybyExternalState(savedState);
			}
			if (savedProxy != null) {
				// An incoming sync is requested for the proxy against the saved state, with no
				// synced-item state and no sync rule.
				getService().synchronizeIncoming(
						(IExternalProxyHandle) minimize(savedProxy), savedState, null, null);
			}
		}

		// apply changes
		TeamRepository repository = (TeamRepository) teamRepository();
		// The list always ends with exactly two entries, so saveExternalState can read index 1
		// whatever happened to the proxy.
		List<IAuditable> sharedItems = new ArrayList<IAuditable>(2);
		if (savedProxy != null) {
			// Only the proxy passes through the item manager. The state slot keeps the object
			// returned by the service.
			List<IAuditable> items = repository.itemManager().applyItemUpdates(
					Collections.singletonList((IItem) savedProxy));
			sharedItems.add(items.get(0));
		}
		else {
			// nothing was saved for the proxy
			sharedItems.add(proxy);
		}
		if (savedState != null) {
			// Example: saving a state with no owning proxy yields the list [null, savedState].
			sharedItems.add(savedState);
		}
		else {
			// nothing was saved for the state
			sharedItems.add(xstate);
		}
		return sharedItems;
	}

	protected IItemHandle minimize(IItemHandle handle) {
		// A null handle maps to null, which lets callers pass an optional sync-rule handle through
		// this method.
		if (handle == null) {
			return null;
		}

		// Example: a handle that carries full state or a state id is replaced by a new handle of
		// the same item type built from its item id alone, with a null second argument. A bare id
		// handle is returned unchanged.
		if (handle.hasFullState() || handle.hasStateId()) {
			return handle.getItemType().createItemHandle(handle.getItemId(), null);
		}
		else {
			return handle;
		}
	}

	protected IInteropService getService() {
		// The service is fetched from the context on every call rather than being cached.
		return (IInteropService) fContext
		.getServiceInterface(IInteropService.class);
	}

	protected IProcessClientService processClient() {
		// The process client is obtained as a client library of the current team repository and
		// runs the sync-rule runnables.
		return (IProcessClientService) teamRepository().
		getClientLibrary(IProcessClientService.class);
	}

	/**
	 * Private ProcessRunnable implementation for saving an ISyncRule
	 */
	private class SaveSyncRuleRunnable extends ProcessRunnable {

		/**
		 * This field stays null until run has executed, so getSavedItem is meaningful only after
		 * the process client has run this runnable.
		 */
		private ISyncRule fSavedItem;
		private final ISyncRule fWorkingCopy;

		public SaveSyncRuleRunnable(ISyncRule workingCopy) {
			fWorkingCopy = workingCopy;
		}

		public ISyncRule getSavedItem() {
			return fSavedItem;
		}

		public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
			IItemsResponse response = getService().saveSyncRule(fWorkingCopy);
			// The first client item of the response is kept as the saved rule, and the operation
			// report is handed back to the process client.
			fSavedItem = (ISyncRule) response.getFirstClientItem();
			return response.getOperationReport();
		}
	}

	/**
	 * Private ProcessRunnable implementation for deleting an ISyncRule
	 */
	private class DeleteSyncRuleRunnable extends ProcessRunnable {

		private final ISyncRuleHandle fSyncRuleHandle;

		public DeleteSyncRuleRunnable(ISyncRuleHandle syncRuleHandle) {
			fSyncRuleHandle = syncRuleHandle;
		}

		public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
			// On success the report is null. A cancelled operation is not thrown, and its report
			// is returned to the process client instead.
			IOperationReport report = null;
			try {
				getService().deleteSyncRule(fSyncRuleHandle);
			}
			catch (TeamOperationCanceledException e) {
				report = e.getReport();
			}
			return report;
		}
	}

}
