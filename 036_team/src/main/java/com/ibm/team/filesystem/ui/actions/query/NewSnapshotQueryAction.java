/*
 * Supplies the snapshot-specific parts of the shared new-query action: a fresh snapshot query
 * editor input, a job name from the message bundle, and opening of that input in the snapshot
 * query editor.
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
        return Messages.NewSnapshotQueryAction_JobName;
    }

    @Override
    public void openQueryEditor(IWorkbenchPage page, ScmQueryEditorInput input) {
        // An input of any other type is silently ignored, so no editor opens for it.
        if (input instanceof SnapshotQueryEditorInput)
            SnapshotQueryEditor.open(page, (SnapshotQueryEditorInput) input);
    }

}
