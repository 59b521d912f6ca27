/*
 * Provides the component-query form of the new-query action. It supplies a fresh component query
 * input, its job name, and an editor opener that only acts on a component input.
 */
package com.ibm.team.filesystem.ui.actions.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.components.ComponentQueryEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.components.ComponentQueryEditorInput;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.ui.IWorkbenchPage;

public class NewComponentQueryAction extends NewScmQueryAction {
	@Override
	public ScmQueryEditorInput getQueryEditorInput() {
		return ComponentQueryEditorInput.newComponentQuery();
	}

	@Override
	public String getJobName() {
		return Messages.NewComponentQueryAction_JobName;
	}

	@Override
	public void openQueryEditor(IWorkbenchPage page, ScmQueryEditorInput input) {
		// Any other input type is ignored, so no editor opens.
		if (input instanceof ComponentQueryEditorInput) {
			ComponentQueryEditor.open(page, (ComponentQueryEditorInput)input);
		}
	}

}
