/*
 * Runs a component replace as a repository operation. It builds the replace warning handler and
 * gets a workspace update operation bound to that handler from the operation factory. It then
 * resolves connections for the target and source workspaces, configures the replace and runs it.
 * All inputs are captured at construction and read once in repositoryRun, which reports progress
 * on a 100-unit scale.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.operations.IWorkspaceUpdateOperation;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnWorkspaceUpdate;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

class ReplaceComponentWithWorkspaceComponentAction$1 extends RepositoryOperation {
	/**
	 * Passed to the warning handler so its prompts can reach the user interface.
	 */
	private final UIContext uiContext;
	private final WorkspaceNamespace toReplace;
	private final WorkspaceNamespace replacementSource;
	private final boolean hierarchicalReplace;

	ReplaceComponentWithWorkspaceComponentAction$1(UIContext context, WorkspaceNamespace namespace, WorkspaceNamespace replacementSource, boolean hierarchicalReplace) {
		this.uiContext = context;
		this.toReplace = namespace;
		this.replacementSource = replacementSource;
		this.hierarchicalReplace = hierarchicalReplace;
	}

	public void repositoryRun(IProgressMonitor monitor,
			IStatusCollector problems) throws TeamRepositoryException {
		
		// Progress splits as 5 + 5 + 90 = 100: a small share for each connection lookup and the
		// rest for the update itself.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// The handler receives the target namespace so that its multiple-hierarchy check knows
		// which component is being replaced.
		WarnWorkspaceUpdate dilemmaHandler = new ReplaceComponentWithWorkspaceComponentAction$1$1(
                this.uiContext,
                Messages.ReplaceComponentAction_OPERATION_TITLE,
                Messages.ReplaceComponentWithWorkspaceComponentAction_REPLACE_MESSAGE,
                Messages.ReplaceComponentWithWorkspaceComponentAction_CHECKIN_AND_REPLACE_BUTTON,
                Messages.ReplaceComponentWithWorkspaceComponentAction_REPLACE_BUTTON,
                this.toReplace);
        
        // The handler is attached when the operation is created, so warnings raised during this
        // operation go through the replace-specific callbacks.
        IWorkspaceUpdateOperation op = IOperationFactory.instance.getWorkspaceUpdateOperation(dilemmaHandler);              
        IWorkspaceConnection workspaceConnection = this.toReplace.getWorkspaceConnection(progress.newChild(5));
        IWorkspaceConnection sourceWorkspace = this.replacementSource.getWorkspaceConnection(progress.newChild(5));
        // The target namespace's component id becomes a handle in a one-element list, so exactly
        // one component is named for replacement.
        List<IComponentHandle> componentToReplace = Collections.singletonList((IComponentHandle) this.toReplace.getComponentId().toHandle());
        // The caller's hierarchy flag is passed through unchanged together with both workspace
        // connections.
        op.replace(workspaceConnection, sourceWorkspace, componentToReplace, this.hierarchicalReplace);
        // The remaining 90 units of progress go to running the configured operation.
        op.run(progress.newChild(90));

		
	}
}
