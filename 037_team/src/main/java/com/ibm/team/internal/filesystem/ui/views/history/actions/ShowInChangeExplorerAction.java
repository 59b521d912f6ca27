/*
 * Opens the collected change sets in the change explorer, relying on the base action to gather
 * them and wrapping the snapshot and change sets as a change set input.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.List;

import org.eclipse.ui.IWorkbenchPage;

public class ShowInChangeExplorerAction extends ShowChangeSetsAction {
    /**
     * The list may be empty when no selected entry had a change set.
     */
    protected void open(IWorkbenchPage page, SnapshotId snapshot, List<IChangeSetHandle> changeSets) {
        ChangesViewConverter.openChangeExplorer(page, new ChangeSetInput(snapshot, changeSets));
    }
}
