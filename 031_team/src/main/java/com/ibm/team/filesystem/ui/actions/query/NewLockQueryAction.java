/*
 * Provides the lock-query form of the new-query action. It supplies a fresh lock query input, its
 * job name, and an editor opener that only acts on a lock input.
 */
package com.ibm.team.filesystem.ui.actions.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.locks.LockQueryEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.locks.LockQueryEditorInput;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.ui.IWorkbenchPage;

public class NewLockQueryAction extends NewScmQueryAction {
	@Override
	public ScmQueryEditorInput getQueryEditorInput() {
		return LockQueryEditorInput.newLockQuery();
	}

	@Override
	public String getJobName() {
		return Messages.NewLockQueryAction_JobName;
	}

	@Override
	public void openQueryEditor(IWorkbenchPage page, ScmQueryEditorInput input) {
		// Any other input type is ignored, so no editor opens.
		if (input instanceof LockQueryEditorInput) {
			LockQueryEditor.open(page, (LockQueryEditorInput)input);
		}
	}

}
