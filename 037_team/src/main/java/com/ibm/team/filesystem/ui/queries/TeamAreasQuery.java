/*
 * Lists team areas of a project area: the hierarchy roots when no parent is given, otherwise the
 * parent's direct children, with archived areas hidden on request. The project area is fetched
 * once and cached in fetchedProjectArea under the object lock, and an item change listener on it
 * re-runs the query. detachListeners removes that listener and clears the cache, so the next fetch
 * loads the project area again. The team areas themselves are fetched in their current state on
 * every call.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class TeamAreasQuery extends RepositoryQuery<ITeamArea> {
	private final ItemId<IProjectArea> projectArea;
	private final ITeamArea parent;
	/**
	 * Archived areas are shown until setShowArchived(false) is called.
	 */
	private boolean includeArchived = true;

	private final ISharedItemChangeListener listener = new ISharedItemChangeListener() {
		public void itemsChanged(List events) {
			update();
		}
	};

	private IProjectArea fetchedProjectArea;

	public TeamAreasQuery(ITeamRepository repository, ItemId<IProjectArea> projectArea, ITeamArea parent, IOperationRunner runner) {
		super(repository, runner);
		this.projectArea = projectArea;
		this.parent = parent;
	}

	/**
	 * Update the query to include or exclude team areas that have been archived.
	 * 
	 * @param showArchived
	 *            whether or not to show archived team areas.
	 */
	public void setShowArchived(boolean showArchived) {
		synchronized (this) {
			// Setting the same value again returns early, so no needless re-query is started.
			if (includeArchived == showArchived)
				return;
			includeArchived = showArchived;
		}
		// The re-query is started after the lock is released.
		update();
	}

	protected void attachListeners() {
	}

	@Override
	protected synchronized void detachListeners() {
		// Only a fetch registers the listener, so there is nothing to remove until one has run.
		if (fetchedProjectArea != null) {
			getRepository().itemManager().removeItemChangeListener(fetchedProjectArea, listener);
			fetchedProjectArea = null;
		}
	}

	@Override
	protected List<ITeamArea> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		// The first 30 of 100 units go to fetching the project area when it is not cached yet.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IProjectArea pa;
		synchronized (this) {
			pa = fetchedProjectArea;
			// The check, fetch and listener registration stay inside the lock so two concurrent
			// fetches cannot both register a listener.
			if (pa == null) {
				pa = (IProjectArea) RepoFetcher.fetchCurrent(getRepository(), projectArea, needsRefresh, progress.newChild(30));
				getRepository().itemManager().addItemChangeListener(pa, listener);
				progress.setWorkRemaining(100);
				fetchedProjectArea = pa;
			}
		}
		ITeamAreaHierarchy hierarchy = pa.getTeamAreaHierarchy();
		// A null parent selects the hierarchy roots; otherwise only the parent's direct children,
		// not deeper descendants.
		Set<ITeamAreaHandle> areaHandles = parent == null ? hierarchy.getRoots() : hierarchy.getChildren(parent);
		
		List<ItemId<ITeamArea>> list = ItemLists.handlesToIds(areaHandles);
		List<ITeamArea> result = new ArrayList<ITeamArea>();

		Collection<ITeamArea> fetchedAreas = RepoFetcher.fetchCurrents(getRepository(), list, needsRefresh, monitor).values();

		for (ITeamArea next : fetchedAreas) {
			// With includeArchived false, an archived area is skipped; for example, two fetched
			// areas with one archived give a one-element result.
			if (!includeArchived && next.isArchived())
				continue;
			result.add(next);
		}
		return result;
	}

	public String getName() {
		if (parent == null)
			return Messages.TeamAreasQuery_0;
		// The parent's name is inserted into the localized message.
		return NLS.bind(Messages.TeamAreasQuery_1, parent.getName());
	}

}
