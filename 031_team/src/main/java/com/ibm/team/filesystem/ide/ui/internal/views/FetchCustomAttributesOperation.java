/*
 * Repository operation behind the Add button: it resolves the section's project area in the
 * background and hands the next prompt to the UI thread. With a project area, the defined
 * attribute names are fetched and a picker is shown. Without one, a free-form dialog asks for both
 * name and value.
 */
package com.ibm.team.filesystem.ide.ui.internal.views;

import com.ibm.team.filesystem.ide.ui.internal.util.DisplayHelper;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

class FetchCustomAttributesOperation
		extends RepositoryOperation {
	final AbstractCustomAttributeSection section;

	FetchCustomAttributesOperation(AbstractCustomAttributeSection section) {
		this.section = section;
	}

	public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
			throws TeamRepositoryException, OperationFailedException {
		// Thirty units go to finding the project area. The remaining 70 cover the name lookup,
		// which resolves the project area again within its own share.
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		IProjectAreaHandle projectArea = section.getAssociatedProjectArea(progress.newChild(30));
		if (projectArea != null) {
			final Collection<String> availableCustomAttributes = section.getAvailableCustomAttributes(progress.newChild(70));
			// Dialogs must open on the UI thread, so the prompt is posted asynchronously against
			// the section's control.
			DisplayHelper.asyncExec(section.control, new PickCustomAttributeRunnable(this, availableCustomAttributes) );
		} else {
			// otherwise, prompt for a new custom attribute
			DisplayHelper.asyncExec(section.control, new NewCustomAttributeRunnable(this) );
		}
	}
}
