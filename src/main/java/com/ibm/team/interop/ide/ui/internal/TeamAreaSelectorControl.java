package com.ibm.team.interop.ide.ui.internal;

import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * A control used to select team areas.
 * <p>
 * Once a control is created with the {@link #TeamAreaSelectorControl(Composite, int)} constructor,
 * call methods to initialize it:
 * <ul>
 * <li>{@link #setSelectedTeamAreas(IProjectArea, Collection, boolean)} to initialize the selection
 * and set its project area context; note that if the selection collection is empty this method
 * checks all nodes.</li>
 * <li>{@link #setIncludeArchived(boolean)} to change whether archived team areas are included in the selection</li>
 * <li>Add a {@link ICheckStateListener} item to respond to changes in the checked node set.</li>
 * </ul>
 * <p>
 * During and after construction the {@link #getControl()} can be called to return the 
 * control that can be added to a {@link org.eclipse.swt.widgets.Layout}.
 * <p>
 * Before committing changes using this control call {@link #isDirty()} to assess whether
 * any actual changes were applied.  If changes were applied use {@link #getExplicitlySelectedTeamAreas()}
 * to return the team areas to include.  If an empty collection is returned this means that all team areas
 * are included in the selection.
 * <p>
 * Once a control is initialized usual user interaction with the control will configure
 * the checked node set to reflect the specified selection.  The user may decide to changes
 * the selected set by including or excluding whole sub-trees at a time.  This control is not
 * strictly applying the checkbox state to the label provider, but will enforce the following constraints:
 * <ul>
 * <li>Checking a parent node will also check all its children</li>
 * <li>Unchecking a checked parent node will indicate the checked state of some of its children.  This is
 * potentially confusing because it is the opposite behavior for checked parent nodes.</li>
 * <li>Checking a unchecked child node will indicate the checked state of all its parents</li>
 * <li>Checking an unchecked child node with no ancestor indicating the checked state will also
 * indicate the checked state of all its descendants.</li>
 * </ul>
 */
public class TeamAreaSelectorControl
{
    public TeamAreaSelectorControl(Composite parent, int style) {
        // SWT.CHECK gives each item the checkbox that CheckboxTreeViewer relies on.
        Tree tree = new Tree(parent, SWT.BORDER | SWT.CHECK | SWT.SINGLE);
        fTreeViewer = new TeamAreaSelectorTreeViewer(tree);
        fContentProvider = new TeamAreaSelectorContentProvider(fTreeViewer);
        fTreeViewer.setContentProvider(fContentProvider);
        fTreeViewer.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
        fTreeViewer.setComparator(new ViewerComparator());
        // Level 2 shows the root team areas expanded to their direct children.
        fTreeViewer.setAutoExpandLevel(2);
        fTreeViewer.addCheckStateListener(fCheckStateListener);
        fTreeViewer.addTreeListener(fTreeViewerListener);
    }
    
    /**
     * Return the top level control to add to the widget hierarchy
     * @return the top level control for the specified selector; is not <code>null</code>
     */
    public Control getControl() {
        return fTreeViewer.getTree();
    }
    
    /**
     * Return whether the user changed the selection in the control
     * @return <code>true</code> if the user changed the selection and
     * committing the selection to the underlying editor input would change
     * the object state.  Otherwise return <code>false</code> if the
     * control simply indicates the default selection.
     */
    public boolean isDirty() {
        return fDirty;
    }
    
    /**
     * Add a listener that is notified of any changes in the checked node set.
     */
    public void addCheckStateListener(ICheckStateListener listener) {
        fTreeViewer.addCheckStateListener(listener);
    }

    /**
     * Set the team areas for the explicit selection set for the specified project area.
     * The specified project area acts as the context for retrieving the team areas
     * associated with the project.
     * @param projectArea the project area; cannot be <code>null</code>
     * @param teamAreaHandles the initial selection of team areas; cannot be
     * <code>null</code>.  If the collection is empty, the entire project
     * area is selected.
     * @param includeArchived indicates whether archived team areas are included
     * in the control display
     */
    public void setSelectedTeamAreas(IProjectArea projectArea, Collection<ITeamAreaHandle> teamAreaHandles, boolean includeArchived) {
        fProjectArea = projectArea;
        fTeamAreaHierarchy = fProjectArea.getTeamAreaHierarchy();
        fIncludeArchived = includeArchived;
        // fProjectArea and fTeamAreaHierarchy must be set before setInput, because setInput calls
        // getElements and starts the deferred fetch, and both read those fields.
        fTreeViewer.setInput(projectArea);
        
        // clear initial selection map
        fSelectedTeamAreaItemIds.clear();
        
        // empty input means check everything; see class documentation for details
        if (teamAreaHandles.isEmpty()) {
            fTreeViewer.setAllChecked(true);
            return;
        }
        
        // initialize tree viewer to nothing selected
        // then apply the selection constraints for the team areas
        // so will be properly applied to children as needed
        fTreeViewer.setAllChecked(false);
        
        // initialize selected set and ensure get proper check handling
        for (ITeamAreaHandle teamAreaHandle : teamAreaHandles) {
            addSelectedTeamArea(teamAreaHandle);
        }
        fTreeViewer.refresh();
        
        // this is an initialized selector, so not dirty
        // with current selection
        fDirty = false;
    }
    
    /**
     * Include or exclude archived team areas from the current set.
     * Disabling this flag will not remove hidden selections from the underlying editor model.
     * @param includeArchived if <code>true</code> then archived team areas will be included; otherwise
     * exclude archived team areas
     */
    public void setIncludeArchived(boolean includeArchived) {
        if (fIncludeArchived == includeArchived) {
            return;
        }
        // The refresh rebuilds children through getTeamAreaChildren, which applies the archived
        // filter. The selection set itself is unchanged.
        fIncludeArchived = includeArchived;
        fTreeViewer.refresh();
    }
    
    /**
     * Return the explicitly selected team areas according to the current selection.
     * @return the selected team areas that are included in the selection.  If no
     * team areas are returned, this is treated as an indication that all team areas
     * are included in the selector.
     */
    public Collection<ITeamArea> getExplicitlySelectedTeamAreas() {
        List<ITeamArea> teamAreas = new ArrayList<ITeamArea>(fSelectedTeamAreaItemIds.size());
        // Ids whose team area has not been fetched into the map are left out of the result.
        for (UUID itemId : fSelectedTeamAreaItemIds) {
            ITeamArea teamArea = fTeamAreasByItemId.get(itemId);
            if (teamArea != null) {
                teamAreas.add(teamArea);
            }
        }
        return teamAreas;
    }
    
    /**
     * Return the number of team areas managed for the current selection.
     * @return the selected team area count
     */
    public int getSelectedTeamAreaCount() {
        if (fSelectedTeamAreaItemIds.isEmpty()) {
            // An empty set means all, so every team area in the hierarchy is counted, archived
            // ones included.
            return fTeamAreaHierarchy.getTeamAreas().size();
        }
        int count = 0;
        // The explicit entries never overlap, because adding an area removes its descendants. So
        // summing subtree sizes counts each area once. For example, {A} where A has children B and
        // C gives 3.
        for (UUID teamAreaId : fSelectedTeamAreaItemIds) {
            ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(teamAreaId, null);
            if (teamAreaHandle != null) {
                count += getTeamAreaSubtreeCount(teamAreaHandle);
            }
        }
        return count;
    }
    
    /**
     * Implement the team area selection model.
     * @param teamAreaHandle the team area to explicitly include in the map
     */
    private void addSelectedTeamArea(ITeamAreaHandle teamAreaHandle) {
        // The explicit set holds the top-most areas only, so children already in it are dropped in
        // the else branch below.
        fSelectedTeamAreaItemIds.add(teamAreaHandle.getItemId());
        
        // optimize if possible; if all set team areas are selected,
        // then the selection can be cleared to indicate that all
        // team areas are included in the selector
        if (fSelectedTeamAreaItemIds.size() == fTeamAreasByItemId.size()) {
            // no other explicit selections means select all
            fSelectedTeamAreaItemIds.clear();
        } else {
            // remove any children as the parent implicitly includes all family members
            removeAllChildren(teamAreaHandle);
        }
        
        // update the selected state
        ITeamArea teamArea = fTeamAreasByItemId.get(teamAreaHandle.getItemId());
        if (teamArea != null) {
            updateSelectedState(teamArea);
        }
    }
    
    /**
     * Implement the team area de-selection model.
     * @param teamAreaHandle the team area to remove from the selection
     */
    private void removeSelectedTeamArea(ITeamAreaHandle teamAreaHandle) {
        // An empty set means all are selected, so the roots are made explicit first. Otherwise
        // there would be nothing to remove.
        if (fSelectedTeamAreaItemIds.isEmpty()) {
            Set<ITeamAreaHandle> roots = fTeamAreaHierarchy.getRoots();
            for (ITeamAreaHandle root : roots) {
                fSelectedTeamAreaItemIds.add(root.getItemId());
            }
        }
        
        // deselecting unique member of tree means all children become primary
        if (fSelectedTeamAreaItemIds.size() == 1) {
            addChildren(teamAreaHandle);
        }
        
        // update the selected state
        fSelectedTeamAreaItemIds.remove(teamAreaHandle.getItemId());
        ITeamArea teamArea = fTeamAreasByItemId.get(teamAreaHandle.getItemId());
        if (teamArea != null) {
            updateSelectedState(teamArea);
        }
    }
    
    /**
     * Add all children of a parent to the selection set
     * @param teamAreaHandle the parent to select all children in the selection set
     */
    private void addChildren(ITeamAreaHandle teamAreaHandle) {
        if (fTeamAreaHierarchy == null) return;
        Set<ITeamAreaHandle> childHandles = fTeamAreaHierarchy.getChildren(teamAreaHandle);
        for (ITeamAreaHandle childHandle : childHandles) {
            fSelectedTeamAreaItemIds.add(childHandle.getItemId());
        }
    }
    
    /**
     * Remove all children from the selection set being managed
     * @param teamAreaHandle the parent whose children to remove
     */
    private void removeAllChildren(ITeamAreaHandle teamAreaHandle) {
        if (fTeamAreaHierarchy == null) return;
        Set<ITeamAreaHandle> childHandles = fTeamAreaHierarchy.getChildren(teamAreaHandle);
        // The removal is recursive, because every descendant is implied by the newly selected
        // ancestor.
        for (ITeamAreaHandle childHandle : childHandles) {
            fSelectedTeamAreaItemIds.remove(childHandle.getItemId());
            removeAllChildren(childHandle);
        }
    }
    
    /**
     * Implement the selection model to compute the selected state of a
     * team area.
     * @param element the element to compute its selected state
     */
    private void updateSelectedState(Object element) {
        if (!(element instanceof ITeamArea)) return;

        // simple case: if the set is empty or this is an ancestor
        boolean selected = false;
        if (!fSelectedTeamAreaItemIds.isEmpty()) {
            // look for the first ancestor with an explicit selection
            for (Object parent = element; parent != null; parent = (Object) fTreeViewer.getParent(parent)) {
                // The content provider's getParent returns only team areas or null, so this cast
                // holds for every step of the walk.
                ITeamArea teamArea = (ITeamArea) parent;
                if (fSelectedTeamAreaItemIds.contains(teamArea.getItemId())) {
                    selected = true;
                    break;
                }
            }
        } else {
            selected = true;
        }
        
        if (selected) {
            // check the whole subtree and gray-check any unchecked ancestors
            fTreeViewer.setSubtreeChecked(element, true);
            fTreeViewer.setGrayed(element, false);
            Object parent = fTreeViewer.getParent(element);
            while (parent != null) {
                if (!fTreeViewer.getChecked(parent)) {
                    fTreeViewer.setGrayChecked(parent, true);
                }
                parent = (Object) fTreeViewer.getParent(parent);
            }
        } else {
            // An unselected element with a selected descendant stays gray-checked instead of being
            // cleared.
            if (!anyChildSelected((ITeamArea) element)) {
                // remove all gray and checked
                fTreeViewer.setSubtreeChecked(element, false);
                fTreeViewer.setGrayed(element, false);
                Object parent = fTreeViewer.getParent(element);
                while (parent != null) {
                    ITeamArea teamArea = (ITeamArea) (Object) parent;
                    // if the set explicitly includes the team area, obviously skip it
                    // also only update the checked state if no descendants are selected
                    if (!fSelectedTeamAreaItemIds.contains(teamArea.getItemId()) && !anyChildSelected(teamArea)) {
                        fTreeViewer.setGrayChecked(parent, false);
                    }
                    parent = (Object) fTreeViewer.getParent(parent);
                }
            } else {
                fTreeViewer.setGrayChecked(element, true);
            }
        }
    }
    
    private boolean anyChildSelected(ITeamAreaHandle parent) {
        // use team area hierarchy to compute children
        if (fTeamAreaHierarchy == null) return false;
        Set<ITeamAreaHandle> childHandles = fTeamAreaHierarchy.getChildren(parent);
        // This searches all descendants, not just direct children.
        for (ITeamAreaHandle childHandle : childHandles) {
            if (fSelectedTeamAreaItemIds.contains(childHandle.getItemId())) {
                return true;
            } else if (anyChildSelected(childHandle)) {
                return true;
            }
        }
        return false;
    }
    
    private int getTeamAreaSubtreeCount(ITeamAreaHandle parent) {
        int count = 1; // for the parent
        if (fTeamAreaHierarchy != null) {
            Set<ITeamAreaHandle> childHandles = fTeamAreaHierarchy.getChildren(parent);
            for (ITeamAreaHandle childHandle : childHandles) {
                count += getTeamAreaSubtreeCount(childHandle);
            }
        }
        return count;
    }
    
    /**
     * Extend the standard {@link CheckboxTreeViewer} to make checking individual
     * cells possible during the selection model.
     */
    private class TeamAreaSelectorTreeViewer extends CheckboxTreeViewer {
        public TeamAreaSelectorTreeViewer(Tree tree) {
            super(tree);
            // look up tree items by element hash
            setUseHashlookup(true);
        }
    
        @Override
        public void add(Object parentElementOrTreePath, Object childElement) {
            super.add(parentElementOrTreePath, childElement);
            updateSelectedState(childElement);
        }
        
        @Override
        public void add(Object parentElementOrTreePath, Object[] childElements) {
            super.add(parentElementOrTreePath, childElements);
            for (Object element : childElements) {
                updateSelectedState(element);
            }
        }
        
        @Override
        public boolean setSubtreeChecked(Object element, boolean state) {
            // setChecked returns false when the element has no widget item yet; nothing below it
            // can then exist either.
            if (!setChecked(element, state)) {
                return false;
            }
            setGrayed(element, false);
            // for un-expanded children these will not exist in the widget map, so only
            // call set subtree checked in the visible portion of the tree
            if (getExpandedState(element)) {
                Object[] children = getRawChildren(element);
                if (children != null) {
                    for (Object child : children) {
                        if (findItem(child) != null) setSubtreeChecked(child, state);
                    }
                    return true;
                } else {
                return true;
                }
            } else {
                return true;
            }
        }
        
        /**
         * Update all children selected state that exist in the widget map.
         */
        public void updateSubtreeSelectedState(Object parent) {
            Object[] children = getRawChildren(parent);
            if (children == null) return;
            // for un-expanded children these will not exist in the widget map, so only
            // call update subtree selected in the visible portion of the tree
            for (Object child : children) {
                // Only children that already have a widget item are updated. Others get their
                // state when they are added or expanded.
                if (findItem(child) != null) {
                    updateSelectedState(child);
                    updateSubtreeSelectedState(child);
                }
            }
        }
        
        /**
         * Expose protected <code>getParentElement</code> method using public access.
         */
        public Object getParent(Object element) {
            return (Object) super.getParentElement(element);
        }
        
        public TreeItem getTreeItem(Object element) {
        	// findItem can return the Tree itself for the input element, so only a TreeItem is
        	// returned.
        	Widget widget = findItem(element);
        	if (widget instanceof TreeItem) {
        		return (TreeItem) widget;
        	} else {
        		return null;
        	}
        }
    }
    
    /**
     * This class coordinates two content providers: the {@link DeferredTreeContentManager} and
     * the {@link TeamAreaSelectorControl} class.  The first is used to support standard deferred
     * retrieval of team areas.  Once the team areas are fetched, the children of team areas are
     * computed directly from the team area map to speed up rendering.
     */
    private class TeamAreaSelectorContentProvider implements ITreeContentProvider, IDeferredWorkbenchAdapter {
        private final TreeViewer fTreeViewer;
        private final DeferredTreeContentManager fContentManager;
        
        public TeamAreaSelectorContentProvider(TreeViewer treeViewer) {
            fTreeViewer = treeViewer;
            fContentManager = new DeferredContentManager(this, fTreeViewer);
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
         */
        public Object[] getChildren(Object parentElement) {
            // for team areas always use the team area map to compute
            // the children as this will be the fastest
            if (parentElement instanceof ITeamArea && !fTeamAreasByItemId.isEmpty()) {
                return getTeamAreaChildren(parentElement).toArray();
            } else {
                return fContentManager.getChildren(parentElement);
            }
        }
    
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
         */
        public Object getParent(Object element) {
            if (element instanceof ITeamArea && fTeamAreaHierarchy != null) {
                ITeamAreaHandle parentHandle = fTeamAreaHierarchy.getParent((ITeamAreaHandle) element);
                // Roots have no parent handle and return null. A parent that has not been fetched
                // into the map also yields null.
                if (parentHandle != null) {
                    return fTeamAreasByItemId.get(parentHandle.getItemId());
                }
            }
            return null;
        }
    
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
         */
        public boolean hasChildren(Object element) {
            // for team areas use the team area hierarchy to return
            // a fast hasChildren result; always return true for other elements
            if (element instanceof ITeamArea && fTeamAreaHierarchy != null) {
                return fTeamAreaHierarchy.getChildren((ITeamArea) element).size() != 0;
            } else {
                // The project area, and any element other than a team area, is always reported as
                // having children, so the deferred manager is asked to fetch them.
                return true;
            }
        }
    
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object inputElement) {
            // The input argument is ignored. setSelectedTeamAreas passes the same project area to
            // setInput and stores it in fProjectArea.
            return fContentManager.getChildren(fProjectArea);
        }
    
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose() {
        }
    
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
            
        /* (non-Javadoc)
         * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#fetchDeferredChildren(java.lang.Object, org.eclipse.ui.progress.IElementCollector, org.eclipse.core.runtime.IProgressMonitor)
         */
        public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
            if (fProjectArea == null) return;
     
            // if the team area map is empty, perform a bulk fetch of all team areas
            // for use later to optimize rendering
            synchronized(fTeamAreasByItemId) {
                if (fTeamAreasByItemId.isEmpty()) {
                    List<ITeamAreaHandle> teamAreaHandles = fTeamAreaHierarchy.getTeamAreas();
                    if (teamAreaHandles.size() > 0) {
                        try {
                            List<ITeamArea> teamAreas = itemManager(fProjectArea).fetchCompleteItems(new ArrayList<ITeamAreaHandle>(teamAreaHandles), 0, monitor);
                            for (ITeamArea teamArea : teamAreas) {
                                fTeamAreasByItemId.put(teamArea.getItemId(), teamArea);
                            }
                        } catch (NotLoggedInException e) {
                            // ignored
                        } catch (TeamRepositoryException e) {
                            InteropIdeUIPlugin.getDefault().log(Messages.TeamAreaSelectorControl_ERROR_FETCHING_TEAM_AREAS, e);
                        }
                    }
                }
            }

            Set<ITeamAreaHandle> childHandles;
            if (object instanceof IProjectArea) {
                childHandles = fTeamAreaHierarchy.getRoots();
            } else if (object instanceof ITeamArea) {
                childHandles = fTeamAreaHierarchy.getChildren((ITeamArea) object);
            } else {
                return; // nothing to do
            }

            try {
                if (childHandles.size() > 0) {
                    List<ITeamArea> teamAreas = itemManager(fProjectArea).fetchCompleteItems(new ArrayList<ITeamAreaHandle>(childHandles), 0, monitor);
                    for (ITeamArea teamArea : teamAreas) {
                        fTeamAreasByItemId.put(teamArea.getItemId(), teamArea);
                        // Archived areas are still stored in the map, so a later refresh can show
                        // them, but they are not passed to the viewer.
                        if (!fIncludeArchived && teamArea.isArchived()) {
                            continue;
                        }
                        collector.add(teamArea, monitor);
                    }
                }
            } catch (NotLoggedInException e) {
                // ignored
            } catch (TeamRepositoryException e) {
                InteropIdeUIPlugin.getDefault().log(Messages.TeamAreaSelectorControl_ERROR_FETCHING_TEAM_AREAS, e);
            } finally {
                // done is called even on failure, so the viewer drops its pending placeholder
                // item.
                collector.done();
            }
        }
    
        /* (non-Javadoc)
         * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#getRule(java.lang.Object)
         */
        public ISchedulingRule getRule(Object object) {
            return null;
        }
    
        /* (non-Javadoc)
         * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#isContainer()
         */
        public boolean isContainer() {
            return true;
        }
    
        /* (non-Javadoc)
         * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
         */
        public ImageDescriptor getImageDescriptor(Object object) {
            return null;
        }
    
        /* (non-Javadoc)
         * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
         */
        public String getLabel(Object object) {
            return null;
        }
        
        /**
         * This depends on the map holding every team area returned by the hierarchy, which the
         * bulk fetch in fetchDeferredChildren provides.
         */
        private List<ITeamArea> getTeamAreaChildren(Object parent) {
            if (fTeamAreaHierarchy == null) {
                return Collections.emptyList();
            }
            Set<ITeamAreaHandle> childHandles;
            if (parent instanceof IProjectArea) {
                childHandles = fTeamAreaHierarchy.getRoots();
            } else if (parent instanceof ITeamArea) {
                childHandles = fTeamAreaHierarchy.getChildren((ITeamArea) parent);
            } else {
                return Collections.emptyList();
            }
            List<ITeamArea> children = new ArrayList<ITeamArea>(childHandles.size());
            for (ITeamAreaHandle childHandle : childHandles) {
                ITeamArea child = fTeamAreasByItemId.get(childHandle.getItemId());
                if (!fIncludeArchived && child.isArchived()) {
                    continue;
                }
                children.add(child);
            }
            return children;
        }
        
        /**
         * Use this content provider as the deferred adapter for elements that have children.
         */
        private class DeferredContentManager extends DeferredTreeContentManager {
            public DeferredContentManager(ITreeContentProvider provider, AbstractTreeViewer viewer) {
                super(provider, viewer);
            }
            
            @Override
            protected IDeferredWorkbenchAdapter getAdapter(Object element) {
                // Any element with children is fetched by this provider's fetchDeferredChildren,
                // including the project area.
                if (hasChildren(element)) {
                    return TeamAreaSelectorContentProvider.this;
                }
                return super.getAdapter(element);
            }
        }
    }
    
    private ITeamRepository teamRepository(IItemHandle itemHandle) {
        return (ITeamRepository) itemHandle.getOrigin();
    }
    
    private IItemManager itemManager(IItemHandle itemHandle) {
        return teamRepository(itemHandle).itemManager();
    }
    
    private ICheckStateListener fCheckStateListener = new ICheckStateListener() {
        private void showElementTooltip(Object element, String text) {
        	TreeItem item = fTreeViewer.getTreeItem(element);
        	if (item == null) return;
        	DefaultToolTip tooltip = new DefaultToolTip(fTreeViewer.getControl(), DefaultToolTip.NO_RECREATE, true);
        	tooltip.setHideOnMouseDown(true);
        	// The tooltip hides after 3000 milliseconds or on a mouse click.
        	tooltip.setHideDelay(3000);
        	tooltip.setText(text);
        	tooltip.show(new Point(item.getBounds().x, item.getBounds().y));
        }

        public void checkStateChanged(CheckStateChangedEvent event) {
        	Object element = event.getElement();
            if (element instanceof ITeamArea) {
                ITeamArea teamArea = (ITeamArea) element;

                // if the parent is fully checked, then uncheck is disabled
                Object parent = fTreeViewer.getParent(element);
                if (parent != null && fTreeViewer.getChecked(parent) && !fTreeViewer.getGrayed(parent)) {
                    // cannot remove this because there is an ancestor that explicitly
                    // includes this item and so unchecking it has no effect
                    fTreeViewer.setChecked(element, true);
                    showElementTooltip(element, Messages.TeamAreaSelectorControl_CHILD_ALWAYS_ENABLED_TOOLTIP);
            	} else if (fTreeViewer.getGrayed(element) || event.getChecked()) {
                    // treat click on gray item as selection rather than deselection
                    addSelectedTeamArea(teamArea);
                    // Only user check changes mark the control dirty. Initialization resets the
                    // flag.
                    fDirty = true;
                } else {
                    // if this is the only team area being watched, ignore the uncheck
                    if (getSelectedTeamAreaCount() == 1) {
                        fTreeViewer.setChecked(element, true);
                        showElementTooltip(element, Messages.TeamAreaSelectorControl_ONE_TEAM_AREA_ENABLED_TOOLTIP);
                    } else {
                        removeSelectedTeamArea(teamArea);
                        fDirty = true;
                    }
                }
            }
        }
    };
    
    private ITreeViewerListener fTreeViewerListener = new ITreeViewerListener() {
        public void treeCollapsed(TreeExpansionEvent event) {
        }

        public void treeExpanded(TreeExpansionEvent event) {
            // recursively update the child check state of items in the widget map
            // since all children may not have been set by add notification
            fTreeViewer.updateSubtreeSelectedState(event.getElement());
        }
    };
    
    private final TeamAreaSelectorTreeViewer fTreeViewer;
    private final TeamAreaSelectorContentProvider fContentProvider;
    private IProjectArea fProjectArea;
    private ITeamAreaHierarchy fTeamAreaHierarchy;
    private boolean fIncludeArchived = false;
    /**
     * Filled by fetchDeferredChildren on a background job and read on the UI thread. It keeps
     * archived team areas too, so turning archived display back on needs no new fetch.
     */
    private Map<UUID, ITeamArea> fTeamAreasByItemId = Collections.synchronizedMap(new HashMap<UUID, ITeamArea>());
    /**
     * Empty means every team area is selected. Otherwise the set holds only the top-most
     * explicitly selected areas; their descendants are implied and are removed from the set when
     * an ancestor is added. It is synchronized because the deferred fetch and the UI thread both
     * reach these fields.
     */
    private Set<UUID> fSelectedTeamAreaItemIds = Collections.synchronizedSet(new HashSet<UUID>());
    private boolean fDirty;
}
