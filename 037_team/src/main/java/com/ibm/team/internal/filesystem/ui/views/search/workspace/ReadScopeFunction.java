/*
 * Resolves a read-scope wrapper for each element of an observed set, off the UI thread, through
 * the SlowFunction base. doFetch asks the subclass for each element's raw read scope and uses
 * getContext to find the item that scope refers to. It then batch-fetches those items and pairs
 * each scope with its fetched context. Access groups go through the process access-group service
 * in fetchAccessGroups instead of the generic item fetch.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ReadScopeWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.client.IAccessGroupClientService;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SlowFunction;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IProcessAreaScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ITeamAreaPrivateScope;
import com.ibm.team.scm.common.internal.dto.AccessGroupScope;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

public abstract class ReadScopeFunction<T extends AbstractWrapper> extends
		SlowFunction<T, ReadScopeWrapper> {

	public ReadScopeFunction(ISetWithListeners<T> domain,
			IOperationRunner runner) {
		// Display.getCurrent() is non-null only on an SWT UI thread, so instances should be
		// created there.
		super(domain, runner, Display.getCurrent(), true);
	}

	
	/**
	 * Subclasses supply the raw scope for each element. Elements missing from the map reach
	 * getContext with a null scope and get a wrapper with no context.
	 */
	protected abstract Map<T, IReadScope> getReadScopes(Collection<T> toFetch,
			IProgressMonitor monitor) throws TeamRepositoryException;

	@Override
	protected Map<T, ReadScopeWrapper> doFetch(Collection<T> toFetch,
			IProgressMonitor monitor) throws OperationFailedException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Map<T, ReadScopeWrapper> result = NewCollection.hashMap();
		Map<T, ItemLocator<IAuditable>> contextMap = NewCollection.hashMap();
		Collection<ItemLocator<IAuditable>> contextHandles = NewCollection
				.arrayList();
		Collection<ItemLocator<IAuditable>> accessGroupHandles = NewCollection
				.arrayList();

		try {
			// A quarter of the work goes to reading scopes. The rest is reset below to one unit
			// per context to fetch.
			Map<T, IReadScope> scopeMap = getReadScopes(toFetch, progress
					.newChild(25));
			for (T next : toFetch) {
				IReadScope scope = scopeMap.get(next);
				ItemLocator<IAuditable> locator = getContext(scope, next
						.getRepository());
				// Scopes with no context item are final after this pass. The rest are recorded in
				// contextMap and completed in the second loop.
				if (locator != null) {
					// Access groups are split out because they are resolved through a separate
					// service, not ItemFetcher.
					if (IAccessGroup.ITEM_TYPE.equals(locator.getItemType())) {
						accessGroupHandles.add(locator);
					} else {
						contextHandles.add(locator);
					}
					contextMap.put(next, locator);
				} else {
					result.put(next, ReadScopeWrapper.newWrapper(scope));
				}
			}
			// For example, with 3 item contexts and 2 access groups, 5 units remain, and each
			// batch fetch below gets a child sized to its own count.
			progress.setWorkRemaining(contextHandles.size()
					+ accessGroupHandles.size());
			Map<ItemLocator<IAuditable>, IAuditable> fetchedContexts = NewCollection
					.hashMap();
			if (!contextHandles.isEmpty()) {
				fetchedContexts.putAll(ItemFetcher.fetchCurrents(
						contextHandles, false, progress.newChild(contextHandles
								.size())));
			}
			if (!accessGroupHandles.isEmpty()) {
				fetchedContexts.putAll(fetchAccessGroups(accessGroupHandles,
						progress.newChild(accessGroupHandles.size())));
			}
			for (T next : toFetch) {
				ItemLocator locator = contextMap.get(next);
				if (locator != null) {
					IReadScope scope = scopeMap.get(next);
					// Lookup uses the same locator that was queued, so access-group results must
					// be keyed by an equal locator.
					IAuditable context = fetchedContexts.get(locator);
					ReadScopeWrapper wrapper = ReadScopeWrapper.newWrapper(
							scope, (IAuditable) context);
					result.put(next, wrapper);

				}
			}
		} catch (TeamRepositoryException e) {
			// Any repository failure aborts the whole batch as an OperationFailedException
			// carrying the cause's status.
			throw new OperationFailedException(StatusUtil.newStatus(this, e));
		}
		return result;
	}
	
	@Override
	protected String getOperationName() {
		return Messages.ReadScopeFunction_operationName;
	}
	
	@Override
	protected ReadScopeWrapper getDefaultValue() {
		return null;
	}

	protected Map<ItemLocator<IAuditable>, IAuditable> fetchAccessGroups(
			Collection<ItemLocator<IAuditable>> handles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Cache of groups already fetched in this call, keyed by group context id, so a repeated
		// UUID costs one service call.
		Map<UUID, IAccessGroup> fetched = NewCollection.hashMap();
		SubMonitor progress = SubMonitor.convert(monitor);
		Map<ItemNamespace, List<ItemId<IAuditable>>> byNamespace = ItemLocator
				.groupByNamespace(handles);
		// One unit per namespace, each split into one unit per handle it holds.
		progress.setWorkRemaining(byNamespace.size());
		Map<ItemLocator<IAuditable>, IAuditable> results = NewCollection
				.hashMap();
		for (Map.Entry<ItemNamespace, List<ItemId<IAuditable>>> next : byNamespace
				.entrySet()) {
			ITeamRepository repo = next.getKey().getRepository();
			// Each namespace may belong to a different repository, so the service is looked up per
			// entry.
			IAccessGroupClientService accessGroupService = (IAccessGroupClientService) repo
					.getClientLibrary(IAccessGroupClientService.class);
			SubMonitor namespaceProgress = progress.newChild(1).setWorkRemaining(
					next.getValue().size());
			for (ItemId<IAuditable> accessGroupHandle : next.getValue()) {
				IAccessGroup group = fetched.get(accessGroupHandle
						.getItemUUID());
				if (group == null) {
					group = accessGroupService
							.getAccessGroupForGroupContextId(accessGroupHandle
									.getItemUUID(), namespaceProgress
									.newChild(1));
					fetched.put(group.getGroupContextId(), group);
				}
				// The result key is rebuilt from the group's context id with the access-group item
				// type, matching the locators doFetch queued.
				ItemId<IAuditable> id = new ItemId<IAuditable>(
						IAccessGroup.ITEM_TYPE, group.getGroupContextId());
				ItemLocator<IAuditable> locator = ItemLocator.create(next
						.getKey(), id);
				((Map) results).put(locator, group);
			}

		}
		return results;
	}

	/**
	 * Only four scope kinds name a context item. Any other scope, or null, returns null, which
	 * means the scope is wrapped on its own.
	 */
	protected ItemLocator<IAuditable> getContext(IReadScope scope,
			ITeamRepository repository) {
		IAuditableHandle context = null;
		if (scope instanceof IContributorDeferringScope) {
			context = ((IContributorDeferringScope) scope).getScope();
		} else if (scope instanceof IProcessAreaScope) {
			context = ((IProcessAreaScope) scope).getProcessArea();
		} else if (scope instanceof AccessGroupScope) {
			context = ((AccessGroupScope) scope).getAccessGroup();
		} else if (scope instanceof ITeamAreaPrivateScope) {
			context = ((ITeamAreaPrivateScope) scope).getTeamArea();
		}
		if (context != null) {
			return new ItemLocator(repository, context);
		}
		return null;
	}
}
