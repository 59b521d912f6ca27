/*
 * Reloads the editor's system definition item in the background as a user-initiated editor job. On
 * the UI thread, once any error or warning header has been set, it hands the final status to the
 * editor's refresh-complete handler, unless the editor is disposed.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors.jobs;

import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class RefreshLanguageDefinitionJob extends BaseEditorJob {
	public RefreshLanguageDefinitionJob(AbstractSystemDefinitionEditor editor) {
		super(NLS.bind(Messages.RefreshLanguageDefinitionJob_Name, editor.getSystemDefinitionTypeName()), true, editor);
	}

	@Override
	protected String getShortName() {
		return Messages.RefreshLanguageDefinitionJob_Short_Name;
	}

	protected void internalRunProtected(IProgressMonitor monitor) throws Exception {
		refreshLanguageDefinition(monitor);
	}

	protected void refreshLanguageDefinition(IProgressMonitor monitor) throws Exception {

		getEditor().refreshSystemDefinitionItem(monitor);

	}

	@Override
	protected void internalJobFinished(IStatus result) {
		// The editor receives the same status whatever its severity, including failures.
		getEditor().internalHandleRefreshComplete(result);
	}
}
