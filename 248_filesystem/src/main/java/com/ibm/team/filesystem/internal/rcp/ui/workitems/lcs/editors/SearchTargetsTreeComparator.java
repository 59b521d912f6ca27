/*
 * Orders search-target entries in a viewer by kind: contributors first, then project areas,
 * components, team areas, streams, repository workspaces, snapshots and baselines, and any other
 * element last. ViewerSorter compares these category numbers first and compares labels only
 * between elements of the same category.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetComponentEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetContributorEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetProjectAreaEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetRepositoryWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetSnapshotEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetStreamEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetTeamAreaEntry;

import org.eclipse.jface.viewers.ViewerSorter;

public class SearchTargetsTreeComparator extends ViewerSorter {
    /**
     * Checks run in a fixed order and the first match wins; for example, a stream entry gets 5 and
     * a baseline entry gets 8, so every stream sorts above every baseline whatever their names.
     */
    public int category(Object element) {
        if(element instanceof SearchTargetContributorEntry) 
            return 1;
        
        if(element instanceof SearchTargetProjectAreaEntry) 
            return 2;
        
        if(element instanceof SearchTargetComponentEntry) 
            return 3;
        
        if(element instanceof SearchTargetTeamAreaEntry) 
            return 4;
        
        if(element instanceof SearchTargetStreamEntry)
            return 5;
        
        if(element instanceof SearchTargetRepositoryWorkspaceEntry) 
            return 6;
        
        if(element instanceof SearchTargetSnapshotEntry) 
            return 7;
        
        if(element instanceof SearchTargetBaselineEntry) 
            return 8;
        
        // Any element that is not a known entry kind gets the highest number, so it sorts after
        // all known kinds.
        return 9;
    }
}
