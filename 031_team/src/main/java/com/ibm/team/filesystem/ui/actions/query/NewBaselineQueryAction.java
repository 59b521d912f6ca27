/*
 * Provides the baseline-query form of the new-query action. It supplies a fresh baseline query
 * input, its job name, and an editor opener that only acts on a baseline input.
 */
package com.ibm.team.filesystem.ui.actions.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.baselines.BaselineQueryEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.baselines.BaselineQueryEditorInput;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.ui.IWorkbenchPage;

public class NewBaselineQueryAction extends NewScmQueryAction {
	@Override
	public ScmQueryEditorInput getQueryEditorInput() {
		return BaselineQueryEditorInput.newBaselineQuery();
	}

	@Override
	public String getJobName() {
		return Messages.NewBaselineQueryAction_JobName;
	}

	@Override
	public void openQueryEditor(IWorkbenchPage page, ScmQueryEditorInput input) {
		// Any other input type is ignored, so no editor opens.
		if (input instanceof BaselineQueryEditorInput) {
			BaselineQueryEditor.open(page, (BaselineQueryEditorInput)input);
		}
	}

}
