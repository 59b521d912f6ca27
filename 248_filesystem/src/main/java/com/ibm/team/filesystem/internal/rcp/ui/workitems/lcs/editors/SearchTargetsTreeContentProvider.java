/*
 * Builds a tree of search targets whose top level holds the project area, contributor and
 * component entries found by walking up from each target's owner. Below the top level, children
 * and parents come straight from each entry's getChildren and getOwner. The last
 * SearchTargetsControlInput given to the viewer is kept in a field.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetComponentEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetContributorEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetProjectAreaEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SearchTargetsTreeContentProvider implements ITreeContentProvider{
    
    /**
     * Set by getElements and inputChanged; cleared by dispose and by getElements when it gets any
     * other input.
     */
    private SearchTargetsControlInput fTreeInput;
    
    @Override
    public Object[] getElements(Object inputElement) {
        if(inputElement instanceof SearchTargetsControlInput) {
            SearchTargetsControlInput input = (SearchTargetsControlInput) inputElement;
            fTreeInput = input;
            Set<SearchTargetEntry> allSearchTargets = fTreeInput.getAllSearchTargets();
            // The targets themselves are not returned here, only the grouping entries that own
            // them; the targets show up as the children of those entries.
            return getRootNodes(allSearchTargets).toArray();
        }
        fTreeInput = null;
        // Any other input type gives no elements.
        return null;
    }
    
    /*
     * Returns a Set of SearchTargetEntries that are considered to be 
     * top level nodes in the viewer. 
     */
    public Set<SearchTargetEntry> getRootNodes(Set<SearchTargetEntry> searchTargets) {
        // A set, so an owner shared by several targets becomes a single root; for example, two
        // streams under one project area give one root.
        Set<SearchTargetEntry> roots = new HashSet<SearchTargetEntry>();
        
        for (final SearchTargetEntry searchTarget : searchTargets) {
            SearchTargetEntry owner = searchTarget.getOwner();
            // A target with no owner adds no root.
            if(owner != null) {
                //If the SearchTargetEntry's immediate owner is not a ProjectArea, Contributor, or Component, try to find a 
                //  parent that is and add it to the root nodes.
                if(!(owner instanceof SearchTargetProjectAreaEntry) && !(owner instanceof SearchTargetContributorEntry) && !(owner instanceof SearchTargetComponentEntry)) {
                    // Walks up the owner chain until it reaches a grouping entry; for example, a
                    // stream owned by a team area that is owned by a project area yields the
                    // project area. If the chain runs out first, no root is added for that target.
                    while(owner != null && !(owner instanceof SearchTargetProjectAreaEntry) && !(owner instanceof SearchTargetContributorEntry) && !(owner instanceof SearchTargetComponentEntry)) {
                        owner = owner.getOwner();
                    }
                    
                    if(owner != null && (owner instanceof SearchTargetProjectAreaEntry || owner instanceof SearchTargetContributorEntry || owner instanceof SearchTargetComponentEntry)) 
                        roots.add(owner);
                //The SearchTargetEntry's immediate owner is either a ProjectArea, Contributor, or a Component,
                //  so add it to the root nodes.
                } else {
                    roots.add(owner);
                }
            }
        }
        return roots;
    }
    
    @Override
    public Object[] getChildren(Object parentElement) {
        
        // The entry's children are copied into a new array; any element that is not an entry gives
        // null.
        if(parentElement instanceof SearchTargetEntry) {
            SearchTargetEntry entry = (SearchTargetEntry) parentElement;
            List<Object> children = new ArrayList<Object>();
            
            for(Object child : entry.getChildren()) {
                children.add(child);
            }
            return children.toArray();
        }
        return null;
    }
    
    @Override
    public Object getParent(Object element) {
        if(element instanceof SearchTargetEntry) {
            SearchTargetEntry entry = (SearchTargetEntry) element;
            // The parent is the immediate owner, even when that owner is not one of the grouping
            // kinds used for roots.
            return entry.getOwner();
        }
        return null;
    }
    
    @Override
    public boolean hasChildren(Object element) {
        boolean hasChildren = false;
        if(element instanceof SearchTargetEntry) {
            SearchTargetEntry entry = (SearchTargetEntry) element;
            // True only when the children collection exists and is not empty, so a null collection
            // counts as a leaf.
            if(entry.getChildren() != null && entry.getChildren().size() > 0) {
                hasChildren = true;
            }
        }
        return hasChildren;
    }
    
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // An input of any other type leaves the stored input unchanged here.
        if(newInput instanceof SearchTargetsControlInput) {
            SearchTargetsControlInput input = (SearchTargetsControlInput) newInput;
            fTreeInput = input;
        }
    }
    
    @Override
    public void dispose() {
        fTreeInput = null;
    }

}
