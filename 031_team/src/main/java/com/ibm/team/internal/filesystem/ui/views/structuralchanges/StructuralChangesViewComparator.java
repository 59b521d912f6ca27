/*
 * Supplies the sort rules for the structural changes view as one MixedTypeComparator holding a
 * separate Comparator for each node or wrapper class the view shows. Most rules order by name,
 * path or a node's own order value, and a few classes are registered with a null comparator. File
 * and symbolic-link nodes share the private compare helper, while workspace component wrappers and
 * baseline hierarchy wrappers share compareComponent, which asks isAddedOrRemoved whether each
 * component's structural node records both a present and a not-present context.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineHierarchyWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetLinkWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesBaselineNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesChangeSetNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesEquivalentChangeSetsContainerNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesOriginalPortSourceNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesPlaceholderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesPortSourceNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesSubcomponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFileNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewSymbolicLinkNode;
import com.ibm.team.repository.rcp.ui.internal.viewers.MixedTypeComparator;
import com.ibm.team.scm.common.IComponent;

import java.util.Comparator;

public class StructuralChangesViewComparator {

    /**
     * Builds a new comparator on each call by chaining one put per class.
     */
    static public MixedTypeComparator<Object> getComparator() {
        // @formatter:off
        return new MixedTypeComparator<Object>().put(StructuralChangesSubcomponentNode.class, new Comparator<StructuralChangesSubcomponentNode>() {
            @Override
            public int compare(StructuralChangesSubcomponentNode o1, StructuralChangesSubcomponentNode o2) {
                // When change types differ, only an Addition on the left sorts first; for any
                // other left type the result is 1.
                if (!o1.getChangeType().equals(o2.getChangeType())) {
                    if (o1.getChangeType().equals(StructuralChangesSubcomponentNode.ChangeType.Addition))
                        return -1;
                    else
                        return 1;
                } else {
                    // With equal change types, nodes whose component is loaded sort by name
                    // ignoring case and ahead of those without one; two nodes without components
                    // fall back to the item IDs of their handles.
                    if (o1.getComponent() != null && o2.getComponent() != null)
                        return o1.getComponent().getName().compareToIgnoreCase(o2.getComponent().getName());
                    else if (o1.getComponent() != null)
                        return -1;
                    else if (o2.getComponent() != null)
                        return 1;
                    else
                        return o1.getComponentHandle().getItemId().compareTo(o2.getComponentHandle().getItemId());
                }
            }
        }).put(StructuralChangesViewFileNode.class, new Comparator<StructuralChangesViewFileNode>() {
            @Override
            public int compare(StructuralChangesViewFileNode o1, StructuralChangesViewFileNode o2) {
                FileChange fileChange1 = o1.getChange();
                FileChange fileChange2 = o2.getChange();
                // File and symbolic-link nodes are ordered by the same rule, folders first and
                // then by name.
                return StructuralChangesViewComparator.compare(fileChange1, fileChange2);
            }
        }).put(StructuralChangesViewSymbolicLinkNode.class, new Comparator<StructuralChangesViewSymbolicLinkNode>() {
            @Override
            public int compare(StructuralChangesViewSymbolicLinkNode o1, StructuralChangesViewSymbolicLinkNode o2) {
                FileChange fileChange1 = o1.getChange();
                FileChange fileChange2 = o2.getChange();
                return StructuralChangesViewComparator.compare(fileChange1, fileChange2);
            }
        }).put(StructuralChangesViewFolderNode.class, new Comparator<StructuralChangesViewFolderNode>() {
            @Override
            public int compare(StructuralChangesViewFolderNode o1, StructuralChangesViewFolderNode o2) {
                // A folder node without a path sorts before any with one, and two path-less
                // folders compare equal.
                if (o1.getPath() == null && o2.getPath() == null)
                    return 0;
                else if (o1.getPath() == null && o2.getPath() != null)
                    return -1;
                else if (o1.getPath() != null && o2.getPath() == null)
                    return 1;

                // Full paths are compared as strings ignoring case, so "src/B" sorts after
                // "SRC/a".
                return o1.getPath().toString().compareToIgnoreCase(o2.getPath().toString());
            }
        }).put(ChangeSetLinkWrapper.class, null)
        .put(OslcLinkWrapper.class, null)
        .put(StructuralChangesOriginalPortSourceNode.class, null)
        .put(StructuralChangesPortSourceNode.class, null)
        .put(StructuralChangesComponentNode.class, new Comparator<StructuralChangesComponentNode>() {
            @Override
            public int compare(StructuralChangesComponentNode o1, StructuralChangesComponentNode o2) {
                // Assumes both nodes carry a component; names compare ignoring case.
                return o1.getComponent().getName().compareToIgnoreCase(o2.getComponent().getName());
            }
        }).put(WorkspaceComponentWrapper.class, new Comparator<WorkspaceComponentWrapper>() {
            @Override
            public int compare(WorkspaceComponentWrapper o1, WorkspaceComponentWrapper o2) {
                IComponent component1 = o1.getComponent();
                IComponent component2 = o2.getComponent();
                StructuralChangesComponentNode structural1 = o1.getStructuralChangesComponentNode();
                StructuralChangesComponentNode structural2 = o2.getStructuralChangesComponentNode();
                // Ordering depends on both the component and its structural node, so added or
                // removed components group apart from the rest.
                return compareComponent(component1, structural1, component2, structural2);
            }
        }).put(StructuralChangesEquivalentChangeSetsContainerNode.class, new Comparator<StructuralChangesEquivalentChangeSetsContainerNode>() {
            @Override
            public int compare(StructuralChangesEquivalentChangeSetsContainerNode o1, StructuralChangesEquivalentChangeSetsContainerNode o2) {
                // Sorts by the node's order value ascending, e.g. orders 2 and 5 give -3, placing
                // the first node ahead.
                return o1.getOrder() - o2.getOrder();
            }
        }).put(StructuralChangesChangeSetNode.class, new Comparator<StructuralChangesChangeSetNode>() {
            @Override
            public int compare(StructuralChangesChangeSetNode o1, StructuralChangesChangeSetNode o2) {
                return o1.getOrder() - o2.getOrder();
            }
        }).put(StructuralChangesBaselineNode.class, new Comparator<StructuralChangesBaselineNode>() {
            @Override
            public int compare(StructuralChangesBaselineNode o1, StructuralChangesBaselineNode o2) {
                return o1.getOrder() - o2.getOrder();
            }
        }).put(StructuralChangesPlaceholderNode.class, new Comparator<StructuralChangesPlaceholderNode>() {
            @Override
            public int compare(StructuralChangesPlaceholderNode o1, StructuralChangesPlaceholderNode o2) {
                // Placeholders order by the natural ordering of their type value.
                return o1.getType().compareTo(o2.getType());
            }
        }).put(BaselineHierarchyWrapper.class, new Comparator<BaselineHierarchyWrapper>() {
            @Override
            public int compare(BaselineHierarchyWrapper o1, BaselineHierarchyWrapper o2) {
                IComponent component1 = o1.getComponent();
                IComponent component2 = o2.getComponent();
                StructuralChangesComponentNode structural1 = o1.getStructuralChangesComponentNode();
                StructuralChangesComponentNode structural2 = o2.getStructuralChangesComponentNode();                
                return compareComponent(component1, structural1, component2, structural2);
            }
        });
        // @formatter:on
    }

    private static int compare(FileChange fileChange1, FileChange fileChange2) {
		// The folder flag and the name both come from the state returned by getNonDeleted(true) on
		// each change.
		boolean f1 = fileChange1.getNonDeleted(true).isFolder(); 
    	boolean f2 = fileChange2.getNonDeleted(true).isFolder();
    	if (f1 != f2) {
    		// Folders go before files whatever their names, e.g. a folder named "z" precedes a
    		// file named "A".
    		return f1 ? -1 : 1;	    		
    	}
    	// Within the same kind, the names of the two paths are compared ignoring case.
    	return fileChange1.getNonDeleted(true).getPath().getName().toString().compareToIgnoreCase(fileChange2.getNonDeleted(true).getPath().getName().toString());
	}
	
	/**
	 * Puts null components first and treats two nulls as equal; with two components, those whose
	 * node counts as added or removed sort ahead of the rest.
	 */
	private static int compareComponent (IComponent component1, StructuralChangesComponentNode structural1, IComponent component2, 
			StructuralChangesComponentNode structural2) {
		if (component1 != null && component2 != null) {
			boolean isAddedOrRemoved1 = isAddedOrRemoved(structural1);
			boolean isAddedOrRemoved2 = isAddedOrRemoved(structural2);
			// True when both sides have the same added-or-removed status; only then does the name
			// decide.
			if (isAddedOrRemoved1 && isAddedOrRemoved2 ||
					!isAddedOrRemoved1 && !isAddedOrRemoved2) {
				// Unlike the other name comparisons here, this one is case-sensitive, so "Zeta"
				// sorts before "alpha".
				return component1.getName().compareTo(component2.getName()); 
			}
			else {
				// Example: an added or removed "Zeta" against an unchanged "Alpha" returns -1, so
				// "Zeta" comes first.
				return isAddedOrRemoved1 ? -1 : 1;
			}
		}
		else if (component1 == null && component2 == null) {
			return 0;
		}
		else {
			return component1 == null ? -1 : 1;
		}
	}
	
	/**
	 * Counts a component as added or removed only when its node exists and both the present and
	 * not-present context strings are non-null; a null node gives false.
	 */
	private static boolean isAddedOrRemoved(StructuralChangesComponentNode wrapper) {
		if (wrapper != null ) {
			String notPresentContext = wrapper.getContextWhereNotPresent();
			String presentContext = wrapper.getContextWherePresent();
			if (notPresentContext != null && presentContext != null) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
}
