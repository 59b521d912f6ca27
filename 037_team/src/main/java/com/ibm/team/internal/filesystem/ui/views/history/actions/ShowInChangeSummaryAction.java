/*
 * Sends the change sets gathered by the base action to the change summary view instead of the
 * change explorer.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.List;

import org.eclipse.ui.IWorkbenchPage;

public class ShowInChangeSummaryAction extends ShowChangeSetsAction {
    /**
     * The page is not used here; the view is opened from the snapshot and change set list alone.
     */
    protected void open(IWorkbenchPage page, SnapshotId snapshot, List<IChangeSetHandle> changeSets) {
        ChangeSummaryView.open(snapshot, changeSets);
    }
}
