/*
 * Supplies the workspace variant of a new SCM query action: it creates an empty workspace query
 * editor input, names the background job and opens the workspace query editor for that input.
 */
package com.ibm.team.filesystem.ui.actions.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.workspaces.WorkspaceQueryEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.workspaces.WorkspaceQueryEditorInput;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.ui.IWorkbenchPage;

public class NewWorkspaceQueryAction extends NewScmQueryAction {

    @Override
    public ScmQueryEditorInput getQueryEditorInput() {
        return WorkspaceQueryEditorInput.newWorkspaceQuery();
    }
    
    @Override
    public String getJobName() {
        return Messages.NewWorkspaceQueryAction_JobName;
    }

    @Override
    public void openQueryEditor(IWorkbenchPage page, ScmQueryEditorInput queryEditorInput) {
        // An input of any other type is ignored, so nothing opens and no error is raised.
        if (queryEditorInput instanceof WorkspaceQueryEditorInput) {
            WorkspaceQueryEditor.open(page, (WorkspaceQueryEditorInput) queryEditorInput);
        }
    }
    
}
