/*
 * Supplies a tree of owners: project areas, team areas and contributors. When a TreeViewer is set,
 * getChildren hands each parent to a DeferredTreeContentManager, which runs fetchDeferredChildren
 * in a background job. That job uses computeChildren to fetch complete items from the repository
 * and to filter team areas by the archived and development-line flags. Without a viewer, children
 * come straight from items that are already loaded, with no fetching or filtering.
 * computeProcessAreaChildren records areas whose children were all filtered out, hasChildren reads
 * that list, and setFilters clears it. inputChanged must run before getChildren can take the
 * deferred path.
 */
package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.TeamAreaHierarchyException;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * Provides and allows to populate the tree with owners (project and team areas, and contributors). 
 * The contents are deferred and fetches any children that are added to a project or team area.
 */
public class OwnerTreeContentProvider implements ITreePathContentProvider, ITreeContentProvider, IDeferredWorkbenchAdapter {

    /**
     * Compared, as a String, with each top-level contributor's item UUID when a pending
     * placeholder is removed, so that contributor gets selected.
     */
    private Object fInitialSelection;
    /**
     * When non-null, the roots are narrowed to the process area of this build definition instead
     * of every connected project area.
     */
    private IBuildDefinition fInitialBuildDef;
    private TreeViewer fTreeViewer;
    /**
     * Created lazily by getContentManager, and only once a viewer is known; cleared by dispose.
     */
    private DeferredTreeContentManager fContentManager;
    private StandardLabelProvider fLabelProvider;

    private boolean fIncludeArchived;
    private boolean fIncludeTeamsWithNoDevelopmentLine;
    /**
     * Process areas whose children were all removed by the filters; hasChildren reports false for
     * them so they are not offered for expansion again. Emptied by setFilters.
     */
    private List fAllChildrenFilteredItems;
    
    private static final Object[] EMPTY_ARRAY = new Object[0];

    /**
     * With no build definition and no initial selection, the roots fall back to the connected
     * project areas of every repository.
     */
    public OwnerTreeContentProvider() {
        this(null, null);
    }
    
    /**
     * Defaults: archived team areas are hidden and team areas without a development line are
     * shown.
     */
    public OwnerTreeContentProvider(IBuildDefinition buildDef, Object initialElementSelection) {
        fLabelProvider = new StandardLabelProvider(null, new ElementRemovedNotifierImpl());
        fIncludeArchived = false;
        fIncludeTeamsWithNoDevelopmentLine = true;
        fAllChildrenFilteredItems = new ArrayList();
        fInitialSelection = initialElementSelection;
        fInitialBuildDef = buildDef;
    }
    
    /**
     * The deferred manager calls this from a job. The monitor is split into 500 units for
     * computing and 500 for adding to the collector. computeChildren logs repository failures
     * itself, so the collector then receives an empty array.
     */
    public void fetchDeferredChildren(Object object, IElementCollector collector,
            IProgressMonitor monitor) {
        monitor.beginTask("", 1000); //$NON-NLS-1$
        try {
            collector.add(computeChildren(object, new SubProgressMonitor(monitor, 500)), new SubProgressMonitor(monitor, 500));
        } finally {
            monitor.done();
        }
    }

    /**
     * Dispatches on type. A complete process area yields its child teams and members. A handle is
     * fetched to its complete item and passed back in once. For example, a team area handle
     * becomes an ITeamArea and then goes to computeProcessAreaChildren. A repository yields the
     * build definition's area. Any other element yields all connected project areas.
     */
    private Object[] computeChildren(Object element, IProgressMonitor monitor) {
        Object[] children = EMPTY_ARRAY;
        try {
            if (element instanceof IProcessArea) {
                return computeProcessAreaChildren((IProcessArea) element, monitor);
            } else if ((element instanceof ITeamAreaHandle) || (element instanceof IProjectAreaHandle)) {
                ITeamRepository teamRepository = (ITeamRepository) ((IItemHandle)element).getOrigin();
                IItemManager manager = teamRepository.itemManager();
                IItem area = manager.fetchCompleteItem((IItemHandle)element, IItemManager.DEFAULT, monitor);
                return computeChildren(area, monitor);
            } else if (element instanceof ITeamRepository) {
                ITeamRepository teamRepository = (ITeamRepository) element;
                // A repository only gets children when a build definition was given; otherwise the
                // result stays EMPTY_ARRAY.
                if (teamRepository.loggedIn() && teamRepository.getErrorState() == 0
                        && fInitialBuildDef != null) {
                    IProcessArea pa = null;
                    IProcessAreaHandle bdProcessArea = fInitialBuildDef.getProcessArea();                    
                    try {
                        // check whether the PA of the build def still exists.
                        pa = (IProcessArea)teamRepository.itemManager().fetchPartialItem(bdProcessArea, IItemManager.DEFAULT, Arrays.asList(new String[]{"projectArea"}), null); //$NON-NLS-1$
                        children = new Object[] { pa };
                    } catch (TeamRepositoryException e) {
                        // if it doesn't then fall back to the connected project areas
                        children = ConnectedProjectAreaRegistry.getDefault().fetchConnectedProjectAreas(teamRepository, true, true, monitor);
                    }
                }
            } else {
                children = computeConnectedProjectAreas(monitor);
            }
            return children;
        } catch (TeamRepositoryException e) {
            // The failure is logged and an empty array is returned, so the node shows no children
            // and the deferred job still finishes.
            Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", Messages.OwnerTreeContentProvider_ERROR_FETCH, e)); //$NON-NLS-1$
            return new Object[0];
        }
    }

    /**
     * The repository comes from the build definition's origin, not from the tree element. If that
     * fetch fails, the stack trace is printed and the code falls through to scanning all
     * repositories.
     */
    private Object[] computeConnectedProjectAreas(IProgressMonitor monitor) throws TeamRepositoryException {
        if (fInitialBuildDef != null) {
            // just return the process area of the build definition
            IProcessArea pa = null;
            IProcessAreaHandle bdProcessArea = fInitialBuildDef.getProcessArea();                    
            try {
                ITeamRepository repo = (ITeamRepository) fInitialBuildDef.getOrigin(); 
                pa = (IProcessArea)repo.itemManager().fetchPartialItem(bdProcessArea, IItemManager.DEFAULT, Arrays.asList(new String[]{"projectArea"}), null); //$NON-NLS-1$
                return new Object[] { pa };
            } catch (TeamRepositoryException e) {
                e.printStackTrace();
            }            
        }
        
        // Results from each known repository are concatenated in the order the repository service
        // returns them.
        ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        List repoChildren = new ArrayList();
        for(int i = 0; i < repos.length; ++i) {
            ITeamRepository teamRepository = repos[i];
            repoChildren.addAll(Arrays.asList(ConnectedProjectAreaRegistry.getDefault().fetchConnectedProjectAreas(teamRepository, true, fIncludeArchived, monitor)));
        }
        return repoChildren.toArray();
    }
    
    /**
     * Children are team areas followed by contributors: the root teams for a project area, or the
     * direct sub-teams for a team area. A team area's project area is fetched completely, because
     * the team hierarchy is read from the project area.
     */
    private Object[] computeProcessAreaChildren(IProcessArea area, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository teamRepository = (ITeamRepository) area.getOrigin();
        IItemManager manager = teamRepository.itemManager();
        IProjectArea projectArea;
        List childAreas;
        if (area instanceof IProjectArea) {
            projectArea = (IProjectArea) area;
            List children = new ArrayList(projectArea.getTeamAreaHierarchy().getRoots());
            children.addAll(Arrays.asList(projectArea.getMembers()));
            childAreas = shareItems(children, manager, monitor);
        } else {
           ITeamArea teamArea = (ITeamArea)area;
           projectArea = (IProjectArea) manager.fetchCompleteItem(teamArea.getProjectArea(), IItemManager.DEFAULT, monitor);
           List children = new ArrayList(projectArea.getTeamAreaHierarchy().getChildren(teamArea));
           children.addAll(Arrays.asList(teamArea.getMembers()));
           childAreas = shareItems(children, manager, monitor);
        }

        // Filtering is skipped when both flags include everything. Contributors are never filtered
        // and every other entry is cast to ITeamArea. A team with no development line is removed
        // first; otherwise it is removed if it is archived.
        if (childAreas.size() > 0 &&
                (!fIncludeTeamsWithNoDevelopmentLine || !fIncludeArchived)) {
            ListIterator iter = childAreas.listIterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (obj instanceof IContributor) {
                    continue;
                }
                ITeamArea child = (ITeamArea)obj;
                IDevelopmentLineHandle developmentLine = projectArea.getTeamAreaHierarchy().getDevelopmentLine(child);
                if (developmentLine == null && !fIncludeTeamsWithNoDevelopmentLine) {
                    iter.remove();
                } else if (child.isArchived() && !fIncludeArchived) {
                    iter.remove();
                }
            }
            // Example: a team area with two archived sub-teams and no members, with
            // fIncludeArchived false. Both sub-teams are removed, the list becomes empty, and the
            // area is recorded so hasChildren answers false. An area with no children before
            // filtering is never recorded.
            if (childAreas.size() == 0) {
                fAllChildrenFilteredItems.add(area);
            }
        }
        return childAreas.toArray();
    }

    private List shareItems(List itemSet, IItemManager manager, IProgressMonitor monitor)
            throws TeamRepositoryException {

        // REFRESH asks the item manager for fresh copies. Null entries in the returned list are
        // dropped, so the result can be shorter than itemSet, while the remaining entries keep
        // their order.
        List shared = manager.fetchCompleteItems(itemSet, IItemManager.REFRESH, monitor);
        Iterator iter = shared.iterator();
        while (iter.hasNext()) {
            if (iter.next() == null) {
                iter.remove();
            }
        }
        return shared;
    }

    /**
     * A null rule places no scheduling constraint on the deferred fetch jobs.
     */
    public ISchedulingRule getRule(Object object) {
        return null;
    }

    /**
     * Every element routed to this adapter counts as a container; getContentManager routes only
     * elements for which hasChildren is true.
     */
    public boolean isContainer() {
        return true;
    }

    /**
     * The image comes from the shared label provider and is wrapped in a descriptor; returns null
     * when there is no image.
     */
    public ImageDescriptor getImageDescriptor(Object element) {
        Image image = fLabelProvider.getImage(element);
        if (image != null) {
            return ImageDescriptor.createFromImage(image);
        }
        return null;
    }

    /**
     * Callers never get null; a missing label becomes the empty string.
     */
    public String getLabel(Object element) {
        String label = fLabelProvider.getText(element);
        if (label == null) {
            label = ""; //$NON-NLS-1$
        }
        return label;
    }

    /**
     * The input itself is treated as a parent, so the root elements are its children, deferred
     * when a viewer is set.
     */
    public Object[] getElements(Object inputElement) {
        if (inputElement != null) {
            return getChildren(inputElement);
        }
        return EMPTY_ARRAY;
    }

    /**
     * Once the viewer reference is dropped, getChildren falls back to direct computation; the
     * label provider is disposed only once.
     */
    public void dispose() {
        fTreeViewer = null;
        fContentManager = null;
        if (fLabelProvider != null) {
            fLabelProvider.dispose();
            fLabelProvider = null;
        }
    }

    /**
     * Each input change rebinds the viewer, which must be a TreeViewer. An existing content
     * manager is kept, so it stays tied to the viewer it was created with.
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        this.fTreeViewer = (TreeViewer)viewer;
    }

    public Object[] getChildren(Object parentElement) {
        DeferredTreeContentManager contentManager = getContentManager();
        if (contentManager != null) {
            // The manager returns known children or a pending placeholder while it schedules a
            // fetch; null is mapped to an empty array.
            Object[] children = contentManager.getChildren(parentElement);
            if (children == null) {
                return EMPTY_ARRAY;
            }
            return children;
        }

        // Without a viewer the children are computed directly
        if (parentElement instanceof IProjectArea) {
            // This path uses only data that is already loaded and applies no filters.
            return ((IProjectArea)parentElement).getTeamAreas().toArray();
        } else if (parentElement instanceof ITeamArea) {
            return ((ITeamArea)parentElement).getMembers();
        } else if (parentElement == ConnectedProjectAreaRegistry.getDefault()) {
            List connectedProjectAreas = new ArrayList();
            ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService()
                    .getTeamRepositories();
            for (int i = 0; i < teamRepositories.length; i++) {
                connectedProjectAreas.addAll(ConnectedProjectAreaRegistry.getDefault()
                        .getConnectedProjectAreas(teamRepositories[i]));
            }
            return connectedProjectAreas.toArray();
        } else if (parentElement instanceof ITeamRepository) {
            return ConnectedProjectAreaRegistry.getDefault()
                    .getConnectedProjectAreas((ITeamRepository)parentElement).toArray();
        }
        // An unrecognised parent gets a single empty-string child.
        return new Object [] {""}; //$NON-NLS-1$
    }

    /**
     * Lazily creates the deferred content manager for the current viewer.
     * @return content manager, or null if no viewer is present
     */
    private DeferredTreeContentManager getContentManager() {
        // At most one manager is created, and only after inputChanged has supplied a viewer.
        if (fContentManager == null && this.fTreeViewer != null) {
            fContentManager = new DeferredTreeContentManager(this.fTreeViewer) {

                @Override
                protected IDeferredWorkbenchAdapter getAdapter(Object element) {
                    // Elements with children are routed to this provider, so fetchDeferredChildren
                    // does their loading; the rest use the default adapter lookup.
                    if (hasChildren(element)) {
                        return OwnerTreeContentProvider.this;
                    }
                    return super.getAdapter(element);
                }

                protected PendingUpdateAdapter createPendingUpdateAdapter() {
                    return new PendingUpdateAdapter() {
                        @Override
                        protected void setRemoved(boolean removedValue) {
                            // Runs when the placeholder is taken out, after deferred children have
                            // arrived. Only the top-level tree items are scanned, and the first
                            // contributor whose UUID equals fInitialSelection is selected. A null
                            // fInitialSelection never matches.
                            super.setRemoved(removedValue);
                            // scan through all the user ids and see if the
                            // user id is contained in the list and set the
                            // selected object to this one.
                            TreeItem [] allUsers = fTreeViewer.getTree().getItems();
                            for (int i = 0; i < allUsers.length; i++) {
                                if (allUsers[i].getData() instanceof IContributorHandle) {
                                    String userID = ((IContributorHandle)allUsers[i].getData()).getItemId().getUuidValue();
                                    if (userID.equals((String)fInitialSelection)) {
                                        fTreeViewer.getTree().select(allUsers[i]);
                                        break;
                                    }
                                }
                            }
                        }
                    };
                }

            };
        }
        return fContentManager;
    }

    /**
     * Parents are resolved only from items already in the item manager's shared cache. A project
     * area is a root, and a team area's parent is its parent team or its project area. Returns
     * null when the project area is not cached, the parent team is not cached, or the hierarchy
     * throws.
     */
    public Object getParent(Object element) {
        if (element instanceof IProjectArea) {
            return null;
        }

        if (element instanceof ITeamArea) {
            ITeamArea teamArea = (ITeamArea)element;
            IItemManager manager = ((ITeamRepository)teamArea.getOrigin()).itemManager();
            IProjectAreaHandle projectAreaHandle = teamArea.getProjectArea();

            // If the project area hasn't already been fetched, then it's not in the tree either.
            IProjectArea projectArea = (IProjectArea)manager.getSharedItemIfKnown(projectAreaHandle);
            if (projectArea != null) {
                try {
                    ITeamAreaHandle parent = projectArea.getTeamAreaHierarchy().getParent(teamArea);
                    if (parent == null) {
                        return projectArea;
                    }
                    return manager.getSharedItemIfKnown(parent);
                } catch (TeamAreaHierarchyException ex) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * The cheap checks come first: placeholders, fully filtered areas, then handles whose
     * repository is not connected. Only after these is a team hierarchy inspected.
     */
    public boolean hasChildren(Object element) {
        if (element instanceof PendingUpdateAdapter) {
            return false;
        } else if (fAllChildrenFilteredItems.contains(element)) {
            // we know we filtered out all the children.
            // don't prompt for more.
            return false;
        } else if (element instanceof IItemHandle &&
                    !repositoryLoggedIn((ITeamRepository)((IItemHandle)element).getOrigin())) {
            return false;
        } else if (element instanceof ITeamArea) {            
            // Some only have children after loading the project area
            IProjectArea projectArea = getProjectArea((ITeamArea) element);
            // && binds tighter than ||, so a team area with members returns true even when its
            // project area cannot be found.
            if (projectArea != null
                && !projectArea.getTeamAreaHierarchy().getChildren((ITeamAreaHandle) element)
                        .isEmpty() || ((ITeamArea)element).getMembers().length > 0) {
                return true;
            }
            return false;
        } else if (element instanceof IProjectArea) {
            IProjectArea projectArea = (IProjectArea) element;
            // A project area with no root teams and no members is a leaf.
            if (projectArea.getTeamAreaHierarchy().getRoots().isEmpty() &&
                    projectArea.getMembers().length<=0) {
                return false;
            }
            return true;
        } else if (element instanceof IProcessAreaHandle ||
                    element instanceof ConnectedProjectAreaRegistry){
            // Unresolved handles and the registry are always shown as expandable; their real
            // content is known only after the deferred fetch.
            return true;
        } else if (element instanceof ITeamRepository) {
            return repositoryLoggedIn((ITeamRepository) element);
        }
        return false;
    }

    /**
     * Requires getState() to equal 1 and the error state to equal 0; computeChildren instead tests
     * loggedIn() with the error state.
     */
    private boolean repositoryLoggedIn(ITeamRepository repository) {
        if (repository.getState() == 1
            && repository.getErrorState() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Walks getParent upward until a project area is reached. Returns null as soon as a link in
     * the chain is not cached.
     */
    private IProjectArea getProjectArea(ITeamArea teamArea) {
        Object parentInViewer = getParent(teamArea);
        IProjectArea targetProjectArea;
        if (parentInViewer instanceof IProjectArea) {
            targetProjectArea = (IProjectArea) parentInViewer;
        } else {
            // Find immediate ancestor that is a project area
            while (parentInViewer != null && !(parentInViewer instanceof IProjectArea)) {
                parentInViewer = getParent(parentInViewer);
            }            
            targetProjectArea = (IProjectArea)parentInViewer;
        }
        
        return targetProjectArea;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreePathContentProvider#getChildren(org.eclipse.jface.viewers.TreePath)
     */
    public Object[] getChildren(TreePath parentPath) {
        // The tree-path form uses only the last segment; hasChildren(TreePath) does the same.
        return getChildren(parentPath.getLastSegment());
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreePathContentProvider#getParents(java.lang.Object)
     */
    public TreePath[] getParents(Object element) {
        // No parent paths are reported for any element.
        return new TreePath[0];
    }

    public boolean hasChildren(TreePath path) {
        return hasChildren(path.getLastSegment());
    }
    
    /**
     * Clearing the recorded areas before refreshing lets each one be evaluated again under the new
     * flags. The refresh only happens when a viewer is set.
     */
    public void setFilters(boolean includeArchived, boolean includeTeamsWithNoDevelopmentLine) {
        this.fIncludeArchived = includeArchived;
        this.fIncludeTeamsWithNoDevelopmentLine = includeTeamsWithNoDevelopmentLine;
        fAllChildrenFilteredItems.clear();
        if (fTreeViewer != null) {
            this.fTreeViewer.refresh();
        }
    }

}
