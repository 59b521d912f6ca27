/*
 * Opens the selected search view change sets in the change summary view under the context resolved
 * by the inherited run method.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.actions;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.scm.common.IChangeSet;

import java.util.List;

import org.eclipse.ui.IWorkbenchPage;

public class OpenChangeSummaryFromLcsSearchView extends OpenChangeSetsFromLcsSearchView {
    @Override
    public void openChangeSets(IWorkbenchPage page, List<IChangeSet> changeSets, SnapshotId contextId) {
        ChangeSummaryView.open(contextId, changeSets);
    }
}
