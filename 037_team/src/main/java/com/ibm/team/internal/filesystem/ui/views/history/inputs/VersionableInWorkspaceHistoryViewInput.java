/*
 * A history input for a versionable item in a workspace. Switching the flow target rewraps the
 * same item for the new namespace. The bigger input is the configuration history of the workspace,
 * whose namespace is cast to WorkspaceNamespace.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.scm.common.internal.util.StateId;

public class VersionableInWorkspaceHistoryViewInput extends AbstractVersionableHistoryViewInput {
	protected VersionableInWorkspaceHistoryViewInput(AbstractFileSystemItemWrapper itemWrapper) {
		super(itemWrapper);
	}

	@Override
	public AbstractHistoryViewInput getHistoryInputForCurrentFlowTarget(ItemNamespace collaboratorPlace) {
		// With no target namespace there is nothing to switch to.
		if (collaboratorPlace == null)
			return null;
		
		AbstractFileSystemItemWrapper focusItem = getFocusItem();
		StateId state = focusItem.getFileItem();
		String scope = focusItem.getScope();
		String fqName = focusItem.getFQName();
		
		// A new wrapper is built from the same item state, fully qualified name and scope, placed
		// in the target namespace, so the same item is shown from the other side of the flow.
		AbstractFileSystemItemWrapper newItemWrapper= AbstractFileSystemItemWrapper.newWrapper(state, fqName, collaboratorPlace, scope);
		return new VersionableInWorkspaceHistoryViewInput(newItemWrapper);
	}

	@Override
	public String getBiggerInputDescription() {
		return Messages.FileHistoryInput_1;
	}

	@Override
	public AbstractHistoryViewInput getBiggerInput() {
		// The cast requires this input's namespace to be a WorkspaceNamespace.
		WorkspaceNamespace workspaceNamespace= (WorkspaceNamespace) getNamespace();
		WorkspaceConfigurationHistoryViewInput newInput= new WorkspaceConfigurationHistoryViewInput(workspaceNamespace);
		return newInput;
	}
	
}
