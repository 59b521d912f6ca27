package com.ibm.team.enterprise.internal.definitions.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionClient;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.SystemDefinitionHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Tree content provider that also serves as the deferred adapter for its own nodes. Repositories
 * and project areas expand, and their children are fetched in the background through a
 * DeferredTreeContentManager.
 */
public class SystemDefinitionHandleDeferredContentProvider implements ITreeContentProvider, IDeferredWorkbenchAdapter {
	private ISystemDefinition.Platform	platform;
	private String	type;
	private ITeamRepository repository;
	
	private DeferredTreeContentManager deferredTreeManager;
	private TreeViewer treeViewer=null;
	
	private Object rootElement;
	
	private Object[] children;
	
	public SystemDefinitionHandleDeferredContentProvider(ITeamRepository repository, ISystemDefinition.Platform platform, String type) {
		this.repository = repository;
		this.platform = platform;
		this.type = type;
	}

	public Object[] getChildren(Object parentElement) {
		if (!(parentElement instanceof ITeamRepository) 
		 && !(parentElement instanceof IProjectArea)) {
			return new Object[0];
		}
		
		// Prevent updates caused by the DeferredTreeContentManager
		if ((parentElement == rootElement) && (children != null)) {
			// Only the last parent passed to the manager is remembered. A repeat request for it
			// returns nothing, so the manager does not start a second fetch. A different parent
			// replaces the remembered one.
			return new Object[0];
		}
		
		if (getContentManager() != null) {
			// use the DeferredTreeContentManager
			children = getContentManager().getChildren(parentElement);
			// Recorded only on the manager path, so the dummy-placeholder path never blocks a
			// later real request.
			rootElement = parentElement;
			return children;
		} 
		
		// No TreeViewer yet either because the initial call to getChildren()
		// is too soon or because the final call to inputChanged() is too
		// late. So, don't send back an empty array (which prematurely marks
		// this node as having no children) but instead send back a
		// dummy object.
		return new Object[]{ new DummySystemDefinitionHandle() };
	}
	
	public Object getParent(Object element) {
		return null;
	}
	
	/**
	 * The same test decides which elements getContentManager routes to this adapter, so widening
	 * it here also widens what fetchDeferredChildren is asked to load.
	 */
	public boolean hasChildren(Object element) {
		if (!(element instanceof ITeamRepository)
		 && !(element instanceof IProjectArea)) {
			return false;
		}
		return true;
	}
	
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}
	
	public void dispose() {
		// release the content manager
		deferredTreeManager = null;
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (viewer instanceof TreeViewer) {
			treeViewer = (TreeViewer)viewer;
		}
	}
	
	/**
	 * A single flag for all elements: while any fetch runs, a request for any other element is
	 * dropped, not queued.
	 */
	boolean fetchInProgress = false;
	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
		// Avoid querying results twice by returning immediately if fetching
		// is already in progress
		synchronized (this) {
			if (fetchInProgress) return;
			
			fetchInProgress = true;
		}
				
		try {
			if (object instanceof ITeamRepository) {
				fetchProjectAreas((ITeamRepository)object, collector, monitor);
			}
			else if (object instanceof IProjectArea) {
				fetchSystemDefinitionHandles((IProjectArea)object, collector, monitor	);
			}
		} catch (TeamRepositoryException e) {
			// Ignore
		} finally {
			// Runs even when the fetch fails, so the monitor is always closed and the flag is
			// cleared for later expansions. A swallowed TeamRepositoryException leaves the node
			// with no collected children.
			monitor.done();
			fetchInProgress = false;
		}
	}
	
	public ISchedulingRule getRule(Object object) {
		return null;
	}
	
	public boolean isContainer() {
		return true;
	}
	
	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}
	
	public String getLabel(Object o) {
		return null;
	}
	
	private DeferredTreeContentManager getContentManager() {
		if ((deferredTreeManager == null) && (treeViewer !=null)) {
			// Created lazily, only after inputChanged has supplied a TreeViewer. If dispose clears
			// it while the viewer is still set, a later call creates a new one.
			deferredTreeManager = new DeferredTreeContentManager(treeViewer){
				@Override
				protected IDeferredWorkbenchAdapter getAdapter(Object element) {
					if (SystemDefinitionHandleDeferredContentProvider.this.hasChildren(element)) {
						return SystemDefinitionHandleDeferredContentProvider.this;
					} else {
						return super.getAdapter(element);
					}
				}
			};
		}
		return deferredTreeManager;
	}
	
	/**
	 * Fetches all known Project Areas of the given repository, sorted by name
	 * 
	 * @param repository
	 *            the {@link ITeamRepository} to fetch the Project Areas from
	 * @param collector
	 *            the {@link IElementCollector} to add the
	 *            {@link IProjectArea}s to
	 * @param monitor
	 *            the {@link IProgressMonitor} used to report progress to
	 * @throws TeamRepositoryException
	 */
	private void fetchProjectAreas(ITeamRepository repository, IElementCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {		
		List<IProjectArea> projectAreas = new ArrayList<IProjectArea>();
		List<IProjectArea> rawProjectAreas = repository.itemManager().fetchCompleteItems(
						repository.itemManager().getKnownSharedItems(IProjectArea.ITEM_TYPE),
						2,
						monitor);
		
		// Skip any null elements introduced by the ItemManager	
		for (IProjectArea p : rawProjectAreas) {
			if (p!=null) {
				projectAreas.add(p);
			}
		}
		
		Collections.sort(projectAreas, new Comparator<IProjectArea>() {							
			public int compare(IProjectArea o1, IProjectArea o2) {							
				if ((o1 == null) || (o2 == null)) {
					return (o1 == null) ? 1 : -1;
				}
				String label1 = o1.getName();
				String label2 = o2.getName();
				// The comparison is case-sensitive, so "Zeta" sorts before "alpha".
				return label1.compareTo(label2);
			}
		});
		
		collector.add(projectAreas.toArray(), monitor);
	}
	
	/**
	 * Fetches the {@link SystemDefinitionHandle}s for a Project Area
	 * 
	 * @param projectArea
	 *            the {@link IProjectArea} to fetch the
	 *            {@link ISystemDefinitionHandle}s for
	 * @param collector
	 *            the {@link IElementCollector} to add the
	 *            {@link SystemDefinitionHandle}s to
	 * @param monitor
	 *            the {@link IProgressMonitor} used to report progress to
	 * @throws TeamRepositoryException
	 */				
	private void fetchSystemDefinitionHandles(IProjectArea projectArea, IElementCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		ISystemDefinitionClient client = (ISystemDefinitionClient)repository.getClientLibrary(ISystemDefinitionClient.class);
		// Uses the repository given to the constructor, not the one the project area came from.
		// Platform and type are fixed at construction.
		List<ISystemDefinitionHandle> AllSystemDefinitionHandles = client.getAllSystemDefinitionHandles(projectArea.getItemId(), platform, type, null);
		
		// The list returned by the client is sorted in place.
		Collections.sort(AllSystemDefinitionHandles, new Comparator<ISystemDefinitionHandle>() {							
			public int compare(ISystemDefinitionHandle o1, ISystemDefinitionHandle o2) {							
				String label1 = o1.getName();
				String label2 = o2.getName();
				return label1.compareTo(label2);
			}
		});
		
		collector.add(AllSystemDefinitionHandles.toArray(), monitor);
	}

	/**
	 *
	 * This class is used to create a dummy SystemDefinitionHandle object,
	 * created to force the treeViewer to place an expando icon next to a node
	 * in the tree when the node has no real children. Once the real children
	 * are obtained, this DummySystemDefinitionHandle is removed.
	 * 
	 */
	class DummySystemDefinitionHandle extends SystemDefinitionHandle implements ISystemDefinitionHandle {
		public DummySystemDefinitionHandle() {
			// Every field is null, so the placeholder carries no usable data. It only makes the
			// tree show an expand marker.
			super(null, null, null, null, null, false);
		}
	}
}
