/*
 * Supplies a tree of team repository, project areas and iBMi search path handles to a JFace tree
 * viewer, loading children in background jobs through a DeferredTreeContentManager. getChildren
 * hands repositories and project areas to that manager, whose adapter hook routes each fetch back
 * to fetchDeferredChildren here. That method lists a repository's project areas or a project
 * area's search path handles and feeds them to the collector. The manager can only be built once a
 * TreeViewer is known, from inputChanged or setFTreeViewer.
 */
package com.ibm.team.enterprise.ibmi.internal.langdef.ui.dialogs;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IBMiSystemDefinitionFactory;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionClient;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * A content provider for the search path selection dialog.
 * 
 */
public class SearchPathContentProvider implements ITreeContentProvider, IDeferredWorkbenchAdapter {

	/**
	 * Stays null until a TreeViewer arrives; until then getChildren cannot defer and returns a
	 * placeholder search path instead.
	 */
	private TreeViewer fTreeViewer = null;
	private ITeamRepository fTeamRepository;
	/**
	 * Built lazily by getContentManager and rebuilt on demand after dispose clears it.
	 */
	private DeferredTreeContentManager fDeferredTreeManager;
	
	private static final Object[] EMPTY_ARRAY = new Object[0];
	/**
	 * Together with children, records the last parent handed to the manager so a repeated request
	 * for it can be answered without a new fetch.
	 */
	private Object rootElement;
	private Object[] children;
	/**
	 * Set under the instance lock so only one fetch runs at a time.
	 */
	private boolean fFetchInProgress;
	
	/**
	 * Constructor for SearchPathContentProvider.
	 */
	public SearchPathContentProvider(ITeamRepository repo) {
		fTeamRepository = repo;
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		// Only drops the reference; a later getChildren with a known viewer creates a fresh
		// manager.
		fDeferredTreeManager = null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Inputs from a viewer that is not a TreeViewer leave the previously stored viewer in
		// place.
		if (viewer instanceof TreeViewer){
			fTreeViewer = (TreeViewer) viewer; 
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ImageDescriptor getImageDescriptor(Object element) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLabel(Object obj) {
		if (obj instanceof ITeamRepository)
			return ((ITeamRepository)obj).getName();
		if (obj instanceof IProjectArea)
			return ((IProjectArea)obj).getName();
		return obj.toString();
	}

	/*
	 * (non-Jsdoc)
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#fetchDeferredChildren(java.lang.Object, org.eclipse.ui.progress.IElementCollector, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void fetchDeferredChildren(Object parent, IElementCollector collector, IProgressMonitor monitor) {
		// A second fetch arriving while one runs returns at once and collects nothing for its
		// parent.
		synchronized(this) {
			if (fFetchInProgress) return;
			
			fFetchInProgress = true;
		}
		try {
			monitor.beginTask("", 1000); //$NON-NLS-1$
			
			if (parent instanceof ITeamRepository) {
				getProjectAreas((ITeamRepository)parent, collector, monitor);
			}
			else if (parent instanceof IProjectArea) {
				getSearchPaths((IProjectArea)parent, collector, monitor);
			}
		}
		finally {
			monitor.done();
			// Cleared in finally so a failed fetch does not block later ones.
			fFetchInProgress = false;
		}
	}

	/**
	 * Set the elements for the specified repository.
	 * @param repo
	 * @param collector
	 * @param monitor
	 */
	@SuppressWarnings("unchecked")
	private void getProjectAreas(ITeamRepository repo, IElementCollector collector, IProgressMonitor monitor) {
		try {
			// Loads full project area items for every shared project area already known to the
			// provider's repository, without reporting progress to the job's monitor.
			List<IProjectArea> projectAreas =
				(List<IProjectArea>)repo.itemManager().fetchCompleteItems(
						fTeamRepository.itemManager().getKnownSharedItems(IProjectArea.ITEM_TYPE),
						2,
						new NullProgressMonitor());

			for (IProjectArea projectArea : projectAreas) {
				// Null entries in the fetched list are skipped rather than added to the tree.
				if (projectArea != null) {
					collector.add(projectArea, monitor);
				}
			}

		} catch (TeamRepositoryException e) {
			// A repository failure is only logged, so the node simply ends up with no children.
			DefUIPlugin.log(e);
		}

	}
	
	/**
	 * Set the elements for the specified project area.
	 * @param projectArea
	 * @param collector
	 * @param monitor
	 */
	private void getSearchPaths(IProjectArea projectArea, IElementCollector collector, IProgressMonitor monitor) {
		try {
			ISystemDefinitionClient client = ClientFactory.getSystemDefinitionClient(fTeamRepository);
			// Asks for every iBMi system definition of type searchpath owned by this project area.
			List<ISystemDefinitionHandle> searchPathList = client.getAllSystemDefinitionHandles(projectArea.getItemId(),
					ISystemDefinition.Platform.ibmi, "searchpath", null); //$NON-NLS-1$
			// All handles are added in one call, so the viewer receives them as a single batch.
			collector.add(searchPathList.toArray(), monitor);
		}
		catch (TeamRepositoryException e) {
			DefUIPlugin.log(e);
		}
	}

	/*
	 * (non-Jsdoc)
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#getRule(java.lang.Object)
	 */
	public ISchedulingRule getRule(Object element) {
		// No scheduling rule, so fetch jobs are not serialised against other jobs.
		return null;
	}

	/*
	 * (non-Jsdoc)
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#isContainer()
	 */
	public boolean isContainer() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] getChildren(Object parentElement) {
		if ((parentElement instanceof ITeamRepository || parentElement instanceof IProjectArea)) {
			
			// The same parent requested again after its children were stored yields an empty
			// array, not the stored children.
			if (parentElement == rootElement && children != null) {
				return new Object[0];
			}
			
			if (getContentManager() != null) {
				// The manager returns a pending placeholder at once and schedules a job that calls
				// fetchDeferredChildren.
				children = getContentManager().getChildren(parentElement);
				rootElement = parentElement;
				return children;
			}
			// Without a viewer there is no manager, so a single freshly created search path is
			// shown instead.
			return new Object[] {IBMiSystemDefinitionFactory.createIBMiSearchPath()};
		}
		return EMPTY_ARRAY;
	}

	/**
	 * Return the content manager, creating it if necessary.
	 * @return the {@link DeferredTreeContentManager} instance
	 */
	private DeferredTreeContentManager getContentManager() {
		if (fDeferredTreeManager == null) {
			if (fTreeViewer != null) {
				fDeferredTreeManager = new DeferredTreeContentManager(fTreeViewer) {
					@Override
					protected IDeferredWorkbenchAdapter getAdapter(Object element) {
						// Repositories and project areas are served by this provider; any other
						// element falls back to the manager's normal adapter lookup.
						if (hasChildren(element)) {
							return SearchPathContentProvider.this;
						}
						return super.getAdapter(element);
					}					
				};
			}
		}
		return fDeferredTreeManager;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] getElements(Object root) {
		// The viewer's input is treated like any parent, so a repository or project area input
		// starts the deferred load.
		return getChildren(root);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getParent(Object element) {
		// No parent links are tracked, so the viewer cannot reveal an element by walking upwards.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof ITeamRepository)
			return true;
		if (element instanceof IProjectArea)
			return true;
		return false;
	}

	/**
	 * Set the viewer.
	 * @param treeViewer the {@link TreeViewer} instance
	 */
	public void setFTreeViewer(TreeViewer treeViewer) {
		fTreeViewer = treeViewer;
	}

	/**
	 * Get the viewer.
	 * @return the {@link TreeViewer} instance
	 */
	public TreeViewer getFTreeViewer() {
		return fTreeViewer;
	}	
}
