/*
 * Carries out a component replace from a baseline as a queued repository operation. repositoryRun
 * builds a ReplaceFromBaselineDilemmaHandler with the replace title, message and button labels,
 * and gets a workspace update operation bound to that handler. It then opens connections to the
 * workspace and the baseline, sets up either a hierarchical or a plain replace, and finally runs
 * the update. Any dilemma raised while the update runs goes to that handler.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.operations.IWorkspaceUpdateOperation;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnWorkspaceUpdate;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

class ReplaceFromBaselineOperation extends RepositoryOperation {

	private final UIContext uiContext;
	private final WorkspaceNamespace toReplace;
	private final BaselineNamespace replacementSource;
	private final boolean hierarchicalReplace;

	/**
	 * namespace, namespace1 and z become toReplace, replacementSource and hierarchicalReplace, in
	 * that order.
	 */
	ReplaceFromBaselineOperation(UIContext context, WorkspaceNamespace namespace, BaselineNamespace namespace1, boolean z) {
		uiContext = context;
		toReplace = namespace;
		replacementSource = namespace1;
		hierarchicalReplace = z;
	}

	public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
			throws TeamRepositoryException {
		// 100 units in total: 5 each for opening the two connections and 90 for the update itself.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Make sure that the user wants to replace the component
		// with files from the selected baseline
		WarnWorkspaceUpdate dilemmaHandler = new ReplaceFromBaselineDilemmaHandler(this, uiContext,
				Messages.ReplaceComponentAction_OPERATION_TITLE,
				Messages.ReplaceComponentWithWorkspaceComponentAction_REPLACE_MESSAGE,
				Messages.ReplaceComponentWithWorkspaceComponentAction_CHECKIN_AND_REPLACE_BUTTON,
				Messages.ReplaceComponentWithWorkspaceComponentAction_REPLACE_BUTTON, toReplace);
		IWorkspaceUpdateOperation op = IOperationFactory.instance.getWorkspaceUpdateOperation(dilemmaHandler);
		
		IWorkspaceConnection workspaceConnection = toReplace.getWorkspaceConnection(progress.newChild(5));
		IBaselineConnection baselineConnection = replacementSource.getBaselineConnection(progress.newChild(5));
		// This flag comes from the baseline dialog's result. These calls only set up the replace;
		// op.run below carries it out using the remaining 90 units.
		if (hierarchicalReplace) {
			op.replaceFromHierarchicalBaseline(workspaceConnection, baselineConnection);
		} else {
			op.replace(workspaceConnection, baselineConnection);
		}
		op.run(progress.newChild(90));
	}

}
