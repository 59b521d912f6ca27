/*
 * Sorts the search results tree for a JFace viewer. category places each node kind in a fixed bin,
 * so siblings of different kinds appear in a set order, and ViewerSorter compares bins before
 * anything else. compare handles one special pair: two change set nodes are ordered by their last
 * change date. All other pairs fall back to ViewerSorter, which compares categories and then the
 * viewer's label text.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultChangeSetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultFoundEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultFoundIndirectlyEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultIncludedByEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultNotFoundEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultRepositoryWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultSnapshotEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultStreamEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultUnassignedWorkItemEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultWorkItemEntry;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Each node kind maps to its own bin number, and lower numbers sort first among siblings.
 */
public class LcsSearchResultsViewTreeComparator extends ViewerSorter {

    /**
     * Returns the category of the given element. The category is a number used to allocate elements to bins; the bins are sorted in
     * ascending numerical order. The elements within a bin are arranged via a second level sort criterion.
     * @param element
     *            the element
     * @return an integer category
     */
    public int category(Object element) {
        // Target roots use bins 1 to 4, so targets are grouped as streams, then repository
        // workspaces, snapshots and baselines.
        if (element instanceof LcsSearchResultStreamEntry) {
            return 1;
        }
        if (element instanceof LcsSearchResultRepositoryWorkspaceEntry) {
            return 2;
        }
        if (element instanceof LcsSearchResultSnapshotEntry) {
            return 3;
        }
        if (element instanceof LcsSearchResultBaselineEntry) {
            return 4;
        }
        // Bins 5 to 7 keep the three groups under a target in the order found, found indirectly,
        // not found.
        if (element instanceof LcsSearchResultFoundEntry) {
            return 5;
        }
        if (element instanceof LcsSearchResultFoundIndirectlyEntry) {
            return 6;
        }
        if (element instanceof LcsSearchResultNotFoundEntry) {
            return 7;
        }
        // Work item nodes use bin 8 and the unassigned node bin 9, so the unassigned group always
        // sorts after the work items beside it.
        if (element instanceof LcsSearchResultWorkItemEntry) {
            return 8;
        }
        if (element instanceof LcsSearchResultUnassignedWorkItemEntry) {
            return 9;
        }
        if (element instanceof LcsSearchResultChangeSetEntry) {
            return 10;
        }
        if (element instanceof LcsSearchResultIncludedByEntry) {
            return 11;
        }
        // Any node kind not listed above falls into bin 12 and sorts after all known kinds.
        return 12;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public int compare(Viewer viewer, Object e1, Object e2) {

        // Two change sets sort oldest first by Date.compareTo; a change set with no last change
        // date would make this throw.
        if (e1 instanceof LcsSearchResultChangeSetEntry && e2 instanceof LcsSearchResultChangeSetEntry) {
            LcsSearchResultChangeSetEntry csEntry1 = (LcsSearchResultChangeSetEntry) e1;
            LcsSearchResultChangeSetEntry csEntry2 = (LcsSearchResultChangeSetEntry) e2;
            return csEntry1.getChangeSet().getLastChangeDate().compareTo(csEntry2.getChangeSet().getLastChangeDate());
        }

        // Any other pair goes through the default ordering, category first and then label text.
        return super.compare(viewer, e1, e2);
    }
}
