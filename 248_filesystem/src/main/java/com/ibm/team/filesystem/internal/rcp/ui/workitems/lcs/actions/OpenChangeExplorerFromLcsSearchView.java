/*
 * Opens the selected search view change sets in the change explorer, wrapped in a ChangeSetInput
 * together with the context that the inherited run method resolved.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.actions;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.scm.common.IChangeSet;

import java.util.List;

import org.eclipse.ui.IWorkbenchPage;

public class OpenChangeExplorerFromLcsSearchView extends OpenChangeSetsFromLcsSearchView {
    @Override
    public void openChangeSets(IWorkbenchPage page, List<IChangeSet> changeSets, SnapshotId contextId) {
        ChangesViewConverter.openChangeExplorer(page,
            new ChangeSetInput(contextId, changeSets));
    }
}
