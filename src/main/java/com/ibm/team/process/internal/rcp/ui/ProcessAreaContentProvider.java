/*
 * Supplies a JFace tree with process areas, using DeferredTreeContentManager when the viewer is an
 * AbstractTreeViewer. inputChanged creates that manager with an adapter that always returns this
 * provider, so getChildren hands back the manager's placeholder and the manager later calls
 * fetchDeferredChildren, which runs computeChildren in a job. With no tree viewer, getChildren
 * calls computeChildren directly. computeChildren fetches areas from the repository and passes
 * them through filter, which reads the two filter flags. setFilters changes those flags and, once
 * a viewer with an input exists, cancels the pending fetch for the input and refreshes.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.TeamAreaHierarchyException;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Tree of process areas: a repository's project areas, a project area's root team areas and a team
 * area's child team areas. A project area given as the input shows its team areas. In a tree viewer
 * the children are fetched in the background (a pending placeholder stands in meanwhile); without
 * a viewer they are fetched at once. Archived areas are hidden, and so, where asked, are team areas
 * without a development line.
 */
public class ProcessAreaContentProvider implements ITreeContentProvider, IDeferredWorkbenchAdapter {

	private static final Log LOGGER = LogFactory.getLog(ProcessAreaContentProvider.class);
	/**
	 * Shared empty result, so callers get an empty array and never null.
	 */
	private static final Object[] EMPTY = new Object[0];

	/**
	 * By default archived areas are hidden and team areas lacking a development line are shown.
	 */
	private boolean fIncludeArchived = false;
	private boolean fIncludeTeamsWithNoDevelopmentLine = true;
	private AbstractTreeViewer fViewer;
	private DeferredTreeContentManager fContentManager;

	public void setFilters(boolean includeArchived, boolean includeTeamsWithNoDevelopmentLine) {
		fIncludeArchived = includeArchived;
		fIncludeTeamsWithNoDevelopmentLine = includeTeamsWithNoDevelopmentLine;
		// Before inputChanged with a tree viewer, or after dispose, only the flags change, and
		// they take effect on the next getChildren.
		if (fViewer != null && fViewer.getInput() != null) {
			// Cancels the background fetch for the root input before the refresh, so the refresh
			// starts a new fetch that uses the new flags.
			fContentManager.cancel(fViewer.getInput());
			fViewer.refresh();
		}
	}

	public void setIncludeArchived(boolean includeArchived) {
		setFilters(includeArchived, fIncludeTeamsWithNoDevelopmentLine);
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		if (fContentManager != null) {
			// A null answer from the manager is turned into EMPTY for the viewer.
			Object[] children = fContentManager.getChildren(parentElement);
			return children == null ? EMPTY : children;
		}
		// Runs on the caller's thread, so it blocks until the repository answers.
		return computeChildren(parentElement, new NullProgressMonitor());
	}

	public boolean hasChildren(Object element) {
		// Decided by type alone, without fetching, so a node can show as expandable and then
		// receive no children.
		return element instanceof ITeamRepository || element instanceof IProjectAreaHandle || element instanceof ITeamAreaHandle;
	}

	/**
	 * A team area's parent is found only where its project area and parent are already known to
	 * the item manager; a root team area's parent is its project area.
	 */
	public Object getParent(Object element) {
		if (!(element instanceof ITeamArea)) {
			return null;
		}
		ITeamArea teamArea = (ITeamArea) element;
		// Relies on the team area's origin being an ITeamRepository, as computeChildren also does.
		IItemManager manager = ((ITeamRepository) teamArea.getOrigin()).itemManager();
		IProjectArea projectArea = (IProjectArea) manager.getSharedItemIfKnown(teamArea.getProjectArea());
		if (projectArea == null) {
			return null;
		}
		try {
			ITeamAreaHandle parent = projectArea.getTeamAreaHierarchy().getParent(teamArea);
			// Example: for a root team area the hierarchy returns null and the project area is the
			// parent. Otherwise the parent team area is returned only if it is already cached, and
			// null if it is not.
			return parent == null ? projectArea : manager.getSharedItemIfKnown(parent);
		} catch (TeamAreaHierarchyException e) {
			return null;
		}
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A viewer that is not a tree viewer is treated like no viewer, which leaves synchronous
		// fetching.
		AbstractTreeViewer treeViewer = viewer instanceof AbstractTreeViewer ? (AbstractTreeViewer) viewer : null;
		// A call with the same tree viewer, such as a plain input change, keeps the existing
		// manager and does not cancel anything.
		if (treeViewer != fViewer) {
			if (fContentManager != null) {
				fContentManager.cancel(oldInput);
			}
			fViewer = treeViewer;
			// The override routes every element to this provider, so all deferred fetches go
			// through fetchDeferredChildren.
			fContentManager = treeViewer == null ? null : new DeferredTreeContentManager(treeViewer) {
				protected IDeferredWorkbenchAdapter getAdapter(Object element) {
					return ProcessAreaContentProvider.this;
				}
			};
		}
	}

	/**
	 * Jobs that are already running are not cancelled here. Later getChildren calls compute
	 * synchronously.
	 */
	public void dispose() {
		fViewer = null;
		fContentManager = null;
	}

	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
		// All children are handed to the collector in one batch, after computeChildren finishes.
		collector.add(computeChildren(object, monitor), monitor);
	}

	public boolean isContainer() {
		return true;
	}

	public ISchedulingRule getRule(Object object) {
		// No scheduling rule, so fetch jobs for different nodes may run at the same time.
		return null;
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	public String getLabel(Object o) {
		return null;
	}

	private Object[] computeChildren(Object element, IProgressMonitor monitor) {
		if (!hasChildren(element)) {
			return EMPTY;
		}
		try {
			if (element instanceof ITeamRepository) {
				IProcessItemService service = (IProcessItemService) ((ITeamRepository) element).getClientLibrary(IProcessItemService.class);
				// A null project area is passed because filter reads it only for team areas.
				return filter(null, service.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, monitor));
			}
			IItemManager manager = ((ITeamRepository) ((IItemHandle) element).getOrigin()).itemManager();
			// A full item is used as it is, while a handle is fetched completely first.
			IProcessArea area = element instanceof IProcessArea ? (IProcessArea) element
					: (IProcessArea) manager.fetchCompleteItem((IItemHandle) element, IItemManager.DEFAULT, monitor);
			IProjectArea projectArea = area instanceof IProjectArea ? (IProjectArea) area
					: (IProjectArea) manager.fetchCompleteItem(area.getProjectArea(), IItemManager.DEFAULT, monitor);
			// The identity check is true only when the element itself resolves to the project
			// area, which gives the roots. A team area gives its direct children.
			List handles = new ArrayList(area == projectArea ? projectArea.getTeamAreaHierarchy().getRoots()
					: projectArea.getTeamAreaHierarchy().getChildren((ITeamAreaHandle) area));
			return filter(projectArea, manager.fetchCompleteItems(handles, IItemManager.DEFAULT, monitor));
		} catch (TeamRepositoryException e) {
			LOGGER.error(Messages.ProcessAreaContentProvider_1, e);
		} catch (TeamAreaHierarchyException e) {
			LOGGER.error(Messages.ProcessAreaContentProvider_1, e);
		}
		// On either failure the error is logged and the node shows no children.
		return EMPTY;
	}

	/**
	 * Drops the areas that could not be fetched and those the filters hide.
	 */
	private Object[] filter(IProjectArea projectArea, List areas) throws TeamAreaHierarchyException {
		List result = new ArrayList(areas.size());
		for (Iterator it = areas.iterator(); it.hasNext();) {
			IProcessArea area = (IProcessArea) it.next();
			if (area == null || (area.isArchived() && !fIncludeArchived)) {
				continue;
			}
			// Needs projectArea to be non-null whenever team areas reach this method, which both
			// computeChildren paths ensure.
			if (!fIncludeTeamsWithNoDevelopmentLine && area instanceof ITeamArea
					&& projectArea.getTeamAreaHierarchy().getDevelopmentLine((ITeamArea) area) == null) {
				continue;
			}
			result.add(area);
		}
		return result.toArray();
	}
}
