/*
 * Adds a team navigator domain that shows the work item categories of each team area as a tree,
 * and offers a context menu action that opens the project area editor on its category page. The
 * content provider fetches the area's categories in the default profile and sorts them by category
 * id. It places each non-archived category under its parent's node when that node is already in
 * the tree; otherwise the category becomes a root labelled with its hierarchical name.
 * CategoryNode wraps categories for the viewer, and convertToModel and convertToSelection map
 * between nodes and ICategory. Both providers are created lazily and released in dispose.
 */
package com.ibm.team.process.internal.definitions.ide.ui;

import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.TeamRepositoryExceptionNode;
import com.ibm.team.process.internal.ide.ui.editors.TeamAreaCategory;
import com.ibm.team.process.internal.ide.ui.editors.util.AbstractDeferredContentProvider;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.IProcessAreaCategory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;

public class WorkItemCategoriesDomain extends Domain {
    
    /**
     * Page id handed to the project area editor so that it opens on this page.
     */
    private static final String PAGE_ID = "com.ibm.team.workitem.category"; //$NON-NLS-1$
    
    /**
     * Viewer element for one category, whose identity is its CategoryId alone. A node built from
     * just a parent id therefore equals the node built from the full parent category, which is how
     * buildTree finds parents.
     */
    private static class CategoryNode {
        private final ICategory fWorkItemCategory;
        private final String    fHierarchicalName;
        private final CategoryId fCategoryId;
        
        public CategoryNode(ICategory category) {
            this(category, category.getCategoryId(), null);
        }
        /**
         * Builds an id-only node holding no category; buildTree uses it only as a lookup key and
         * never adds it to the tree.
         */
        public CategoryNode(CategoryId categoryId) {
            this(null, categoryId, null);
        }
        public CategoryNode(ICategory category, String hierarchicalName) {
            this(category, category.getCategoryId(), hierarchicalName);
        }
        private CategoryNode(ICategory category, CategoryId categoryId, String hierarchicalName) {
            fWorkItemCategory = category;
            fCategoryId = categoryId;
            fHierarchicalName = hierarchicalName;
        }
        
        /**
         * Uses the hierarchical name first, which only root nodes carry, then the category's own
         * name, and finally the id's internal representation when the node holds no category.
         */
        public String getName() {
            if (fHierarchicalName != null) {
                return fHierarchicalName;
            } else if (fWorkItemCategory != null) {
                return fWorkItemCategory.getName();
            }
            return fCategoryId.getInternalRepresentation();
        }
        
        public CategoryId getCategoryId() {
            return fCategoryId;
        }
        
        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            return getCategoryId().hashCode();
        }
        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null) return false;
            if (getClass() != o.getClass()) return false;
            return getCategoryId().equals(((CategoryNode)o).getCategoryId());
        }
            
    }
    /**
     * Labels only CategoryNode elements and leaves the label of any other element unchanged.
     */
    private static class WorkItemCategoryLabelProvider extends TypeLabelProvider implements ITreePathLabelProvider {

        public WorkItemCategoryLabelProvider() {
        }

        public void updateLabel(ViewerLabel label, Object element) {
            if (element instanceof CategoryNode) {
                ImageDescriptor descriptor = DefinitionsIdeUIPlugin.getImageDescriptor("icons/obj16/category_obj.gif"); //$NON-NLS-1$
                Image image = getResources().createImageWithDefault(descriptor);
                label.setImage(image);
                CategoryNode node = (CategoryNode)element;
                label.setText(node.getName());
            }
            
        }

        /**
         * Uses only the last path segment, so a node gets the same label wherever it appears.
         */
        public void updateLabel(ViewerLabel label, TreePath elementPath) {
            updateLabel(label, elementPath.getLastSegment());
        }


        
    }
    
    private class WorkItemCategoriesContentProvider extends AbstractDeferredContentProvider
    {
        
        //maintain in memory for easy access
        private List fRoots = new ArrayList();
        private List fChildren = new ArrayList();
        private HashMap fParentChildrenMap = new HashMap();
                
        /**
         * Fetches only for DomainSubtreeRoot parents; of 500 progress units, 100 go to the fetch
         * and 400 to building the tree.
         */
        protected Object[] computeChildren(Object parentElement, IProgressMonitor monitor)
        {            
            if (parentElement instanceof DomainSubtreeRoot)
            {
                DomainSubtreeRoot root = (DomainSubtreeRoot)parentElement;
                ITeamArea area = (ITeamArea)root.getCategoryElement();
                ITeamRepository repository = (ITeamRepository) area.getOrigin();
                IWorkItemClient workItemClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
                
                monitor.beginTask(Messages.WorkItemCategoriesDomain_0, 500);
                
                try {
                    List categories = workItemClient.findCategoriesOfTeamArea(area, ICategory.DEFAULT_PROFILE, new SubProgressMonitor(monitor, 100));
                               
                    buildTree(categories, workItemClient, new SubProgressMonitor(monitor, 400));
                   
                    // Only the roots are returned here; their descendants are served later from
                    // fParentChildrenMap by getChildren.
                    return fRoots.toArray();

                } catch (TeamRepositoryException x) {
                    // The failure is logged with the team area name, and a single exception node
                    // is shown in place of the categories.
                    DefinitionsIdeUIPlugin.getDefault().log(NLS.bind(Messages.WorkItemCategoriesDomain_1, new Object[] { area.getName() }), x);
                    
                    return new Object[] { new TeamRepositoryExceptionNode(x) };
                } finally {
                    monitor.done();
                }
            }
            return EMPTY;
        }

        /**
         * Sorts the given list in place, then adds each category either as a child of an existing
         * node or as a root.
         */
        private void buildTree(List categories, IWorkItemClient workItemClient, IProgressMonitor monitor) throws TeamRepositoryException {
            
            //sort to order the tree predictably
            //sort by internal name, this gets us top down traversal
            Collections.sort(categories, new Comparator () {
                public int compare(Object o1, Object o2) {
                    ICategory c1 = (ICategory)o1;
                    ICategory c2 = (ICategory)o2;
                    return (c1.getCategoryId().compareTo(c2.getCategoryId())); 
                }
            });
            
            // Each category is worth 100 units. Archived categories report none, so the monitor
            // may end short of its total.
            monitor.beginTask(Messages.WorkItemCategoriesDomain_2, categories.size() * 100);
            try {
                for (Iterator iter = categories.iterator(); iter.hasNext(); ) {
                    ICategory category = (ICategory)iter.next();
                    // Archived categories are skipped. Their non-archived children then find no
                    // parent node and appear as roots with hierarchical names.
                    if (!category.isArchived()) {
                        // An id-only node is enough for the lookup, because equality and hash code
                        // depend only on the category id.
                        CategoryNode parent = new CategoryNode(category.getParentId2());
                        if (isTreeNode(parent)) {
                            List directChildren = (List)fParentChildrenMap.get(parent);
                            if (directChildren == null) {
                                directChildren = new ArrayList();
                                fParentChildrenMap.put(parent, directChildren);
                            }
                            CategoryNode child = new CategoryNode(category);
                            directChildren.add(child);
                            fChildren.add(child);
                            monitor.worked(100);
                        } else {
                            //parent is not in the tree, so this category becomes a root
                            //shown with its hierarchical name
                            String hierarchicalName = workItemClient.resolveHierarchicalName(category, new SubProgressMonitor(monitor, 100));
                            fRoots.add(new CategoryNode(category, hierarchicalName));
                        }
                    }
                }
            } finally {
                monitor.done();
            }
            
        }
        
        /**
         * Scans both lists linearly, so building n categories costs on the order of n squared
         * comparisons.
         */
        private boolean isTreeNode(CategoryNode parent) {
            if (fRoots.contains(parent) || fChildren.contains(parent)) {
                return true;
            }
            return false;
        }
        
        public Object getParent(Object element) {
            //not required
            return null;
        }
        @Override
        public boolean hasChildren(Object parentElement) {
            // Only nodes that received at least one child in buildTree report children, so leaves
            // show no expand control.
            if (parentElement instanceof CategoryNode) {
                return fParentChildrenMap.containsKey(parentElement);
            }
            return super.hasChildren(parentElement);
        }
        @Override
        public Object[] getChildren(Object parentElement) {
            // Nodes without recorded children, and non-node elements, fall through to the
            // superclass.
            if (parentElement instanceof CategoryNode) {
                List children = (List)fParentChildrenMap.get(parentElement);
                if (children != null) {
                    return children.toArray();
                }
            }
            return super.getChildren(parentElement);
        }
    }    
    
    private WorkItemCategoriesContentProvider fWorkItemCategoriesContentProvider;
    private WorkItemCategoryLabelProvider fWorkItemCategoryLabelProvider;
    
    /**
     * Only team area categories get this domain; other categories, and categories that are not
     * process area categories, return false.
     */
    public boolean supportsCategory(Category category) {
        if (category instanceof IProcessAreaCategory) {
            return ((IProcessAreaCategory)category).isTeamAreaCategory();    
        }
        return false;
    }
    
    public boolean confineToSupportedCategories() {
        return true;
    }
    
    /**
     * Created on first request; the same instance is returned until dispose clears it.
     */
    public ITreePathContentProvider getContentProvider() {
        if (fWorkItemCategoriesContentProvider == null) {
            fWorkItemCategoriesContentProvider = new WorkItemCategoriesContentProvider();
        }
        return fWorkItemCategoriesContentProvider;    
    }

    public ITreePathLabelProvider getLabelProvider() {
        if (fWorkItemCategoryLabelProvider == null) {
            fWorkItemCategoryLabelProvider = new WorkItemCategoryLabelProvider();
        }
        return fWorkItemCategoryLabelProvider;    
    }
    
    @Override
    public void dispose() {
        if (fWorkItemCategoriesContentProvider != null) {
            fWorkItemCategoriesContentProvider.dispose();
            fWorkItemCategoriesContentProvider = null;
        }
        if (fWorkItemCategoryLabelProvider != null) {
            fWorkItemCategoryLabelProvider.dispose();
            fWorkItemCategoryLabelProvider = null;
        }
        super.dispose();
    }

    /**
     * Adds an action to the open group that opens the editor of the owning project area, not the
     * team area, on the category page.
     */
    public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
        
        final IWorkbenchPartSite workbenchPartSite = getWorkbenchPart().getSite();

        manager.appendToGroup("jazz.open.group", new Action(Messages.WorkItemCategoriesDomain_3) { //$NON-NLS-1$
            @Override
            public void run() {
                // Assumes the current category is a TeamAreaCategory; any other category type
                // makes this cast throw.
                TeamAreaCategory category = (TeamAreaCategory)(Object)getCategory();
                ITeamArea teamArea = category.getTeamArea();
                EditorUtilities.openProjectAreaEditor(workbenchPartSite.getPage(), teamArea.getProjectArea(), PAGE_ID);
            }
        });
    }

    /**
     * Claims every ICategory and CategoryNode, whichever team area it belongs to.
     */
    public boolean contains(Object element) {
        if (element instanceof ICategory) {
            return true;
        } else if (element instanceof CategoryNode) {
            return true;
        }
        return false;
    }
    @Override
    public Object convertToModel(Object object) {

        if (object instanceof CategoryNode) {
            CategoryNode node = (CategoryNode)object;
            // Returns the wrapped category. Only id-only nodes hold null, and they are never added
            // to the tree.
            return node.fWorkItemCategory;
        } 
        return super.convertToModel(object);
    }
    
    @Override
    public Object convertToSelection(Object object) {
        
        if (object instanceof ICategory) {
            // The new node equals the tree's node for the same category id, so it can be matched
            // in the viewer.
            return new CategoryNode((ICategory)object);
        }
        return super.convertToSelection(object);

    }
}
