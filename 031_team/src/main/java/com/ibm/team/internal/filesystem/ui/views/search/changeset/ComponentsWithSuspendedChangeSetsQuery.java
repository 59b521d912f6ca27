/*
 * Finds every component that has suspended change sets in a repository's workspace manager and
 * returns each one wrapped so its suspended change sets can appear as children. fetchResult reads
 * the suspended change set handles, fetches the change sets and dedups their components by item
 * ID. It then fetches those components and wraps them. A listener on the "suspended" property
 * triggers update() only when the set of affected component IDs has a net change. refresh() sets a
 * flag that makes the next fetch refresh the workspace manager first.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset;

import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Query class to find the components that have suspended changesets in this
 * repository.
 * 
 */
public class ComponentsWithSuspendedChangeSetsQuery extends
		RepositoryQuery<ComponentWrapper> {

	/**
	 * Set by refresh() and cleared inside fetchResult once the workspace manager has been
	 * refreshed, so the extra refresh happens once per refresh() call.
	 */
	boolean workspaceManagerNeedsRefresh = false;

	@Override
	public void refresh() {
		// The flag is set before delegating, so a fetch started by the superclass's refresh
		// already sees it.
		workspaceManagerNeedsRefresh = true;
		super.refresh();
	}

	private IListener listener = new IListener() {
		@SuppressWarnings("unchecked")
		public void handleEvents(List events) {
			for (Object obj : events) {
				if (obj instanceof PropertyChangeEvent) {
					PropertyChangeEvent event = (PropertyChangeEvent) obj;
					// The key matches the one registered in attachListeners, so only suspend and
					// resume events reach the netting below.
					if (event.getProperty().equals("suspended")) { //$NON-NLS-1$
						/*
						 * Collect the components of the changesets that were
						 * added to and removed from the suspended set. If an
						 * item appears in both lists, remove it from both
						 * since there is no real change.
						 */
						Set<UUID> added = new HashSet<UUID>();
						for (Object addedObj : (Collection) event.getNewValue()) {
							if (addedObj instanceof IChangeSet) {
								IChangeSet addedCS = (IChangeSet) addedObj;
								// Ids are tracked per component, not per change set. So one change
								// set suspended and another resumed in the same component cancel
								// out.
								added.add(addedCS.getComponent().getItemId());
							}
						}

						Set<UUID> removed = new HashSet<UUID>();
						for (Object removedObj : (Collection) event
								.getOldValue()) {
							if (removedObj instanceof IChangeSet) {
								IChangeSet removedCS = (IChangeSet) removedObj;
								removed.add(removedCS.getComponent().getItemId());
							}
						}

						// Iterate over the items removed and check if each one
						// was added
						for (Iterator<UUID> idIt = removed.iterator(); idIt
								.hasNext();) {
							UUID removedCId = idIt.next();
							// remove returns true only if the ID was present. Example: removed {A,
							// B} and added {A, C} end as removed {B} and added {C}, so update
							// runs. Removed {A} and added {A} end empty, so nothing happens.
							boolean contained = added.remove(removedCId);
							if (contained) {
								// Removing through the iterator avoids a
								// ConcurrentModificationException while walking the same set.
								idIt.remove();
							}
						}

						// If there are any remaining items, inform the
						// view of the update
						if (!added.isEmpty() || !removed.isEmpty()) {
							update();
						}
					}
				}
			}
		}
	};

	public ComponentsWithSuspendedChangeSetsQuery(ITeamRepository repository,
			IOperationRunner operationRunner) {
		super(repository, operationRunner);
	}

	@Override
	protected void attachListeners() {
		// detachListeners must pass this same listener instance and key, or the listener stays
		// registered on the workspace manager.
		SCMPlatform.getWorkspaceManager(getRepository()).addGenericListener(
				"suspended", listener); //$NON-NLS-1$
	}

	@Override
	protected void detachListeners() {
		SCMPlatform.getWorkspaceManager(getRepository()).removeGenericListener(
				"suspended", listener); //$NON-NLS-1$
	}

	@Override
	protected List<ComponentWrapper> fetchResult(boolean needsRefresh,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// The 100 units are split into 25 for the optional flagged refresh, 25 for a retry
		// refresh, 25 for the change set fetch and 25 for the component fetch.
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		IWorkspaceManager wsManager = SCMPlatform.getWorkspaceManager(getRepository());
		if (workspaceManagerNeedsRefresh) {
			wsManager.refresh(progress.newChild(25));
			workspaceManagerNeedsRefresh = false;
		}

		// Fixing the remainder at 75 keeps the later split the same whether or not the flagged
		// refresh ran.
		progress.setWorkRemaining(75);

		List<IChangeSetHandle> csHandles = wsManager.suspendedChangeSets();
		// An empty list gets one more workspace manager refresh and query, and the code then
		// continues with whatever that second query returns.
		if (csHandles.isEmpty()) {
			wsManager.refresh(progress.newChild(25));
			csHandles = wsManager.suspendedChangeSets();
		}

		progress.setWorkRemaining(50);
		// Only the items in the retrieved list are used below, and each is type-checked before
		// use.
		IFetchResult result = getRepository().itemManager()
				.fetchCompleteItemsPermissionAware(csHandles, 0, progress.newChild(25));

		List retrieved = result.getRetrievedItems();

		// Collect the components for the changesets
		Map<UUID, IComponentHandle> uniqueComps = new HashMap<UUID, IComponentHandle>();
		for (Object obj : retrieved) {
			if (obj instanceof IChangeSet) {
				IChangeSet cs = (IChangeSet) obj;
				uniqueComps.put(cs.getComponent().getItemId(), cs.getComponent());
			}
		}

		// Fetch the components
		result = getRepository().itemManager()
				.fetchCompleteItemsPermissionAware(new ArrayList<IComponentHandle>(uniqueComps.values()),
						0, progress.newChild(25));

		retrieved = result.getRetrievedItems();

		// The list is sized to the retrieved count, but only IComponent items are wrapped and
		// added.
		List<ComponentWrapper> rv = new ArrayList<ComponentWrapper>(
				retrieved.size());
		for (Object obj : retrieved) {
			if (obj instanceof IComponent) {
				ComponentWrapper wrapped = new ComponentWrapper(getRepository(),
						(IComponent) obj);
				// Allow the suspended change sets to be shown as children
				// of the component.
				wrapped.setAllowSuspendedChangeSetChildren(true);
				rv.add(wrapped);
			}
		}

		return rv;
	}

	@Override
	public String getName() {
		// Returns the localized query name from Messages.
		return Messages.ComponentsWithSuspendedChangeSetsQuery_queryName;
	}
}
