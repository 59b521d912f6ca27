/*
 * Provides the change-set-query form of the new-query action. It supplies a fresh change set query
 * input, its job name, and an editor opener that only acts on a change set input.
 */
package com.ibm.team.filesystem.ui.actions.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.changesets.ChangeSetQueryEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.changesets.ChangeSetQueryEditorInput;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.ui.IWorkbenchPage;

public class NewChangeSetQueryAction extends NewScmQueryAction {
	@Override
	public ScmQueryEditorInput getQueryEditorInput() {
		return ChangeSetQueryEditorInput.newChangeSetQuery();
	}

	@Override
	public String getJobName() {
		return Messages.NewChangeSetQueryAction_JobName;
	}

	@Override
	public void openQueryEditor(IWorkbenchPage page, ScmQueryEditorInput input) {
		// Any other input type is ignored, so no editor opens.
		if (input instanceof ChangeSetQueryEditorInput) {
			ChangeSetQueryEditor.open(page, (ChangeSetQueryEditorInput)input);
		}
	}

}
