/*
 * Supplies the snapshot variant of a new SCM query action: it creates an empty snapshot query
 * editor input, names the background job and opens the snapshot query editor for that input.
 */
package com.ibm.team.filesystem.ui.actions.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.snapshots.SnapshotQueryEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.snapshots.SnapshotQueryEditorInput;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.ui.IWorkbenchPage;

public class NewSnapshotQueryAction extends NewScmQueryAction {

    @Override
    public ScmQueryEditorInput getQueryEditorInput() {
        return SnapshotQueryEditorInput.newSnapshotQuery();
    }
    
    @Override
    public String getJobName() {
        return Messages.NewWorkspaceQueryAction_JobName;
    }

    @Override
    public void openQueryEditor(IWorkbenchPage page, ScmQueryEditorInput queryEditorInput) {
        // An input of any other type is ignored, so nothing opens and no error is raised.
        if (queryEditorInput instanceof SnapshotQueryEditorInput) {
            SnapshotQueryEditor.open(page, (SnapshotQueryEditorInput) queryEditorInput);
        }
    }
    
}
