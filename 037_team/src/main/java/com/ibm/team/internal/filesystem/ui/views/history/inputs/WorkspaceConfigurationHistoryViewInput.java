/*
 * The configuration history of a workspace, with an optional selection filter passed to the
 * superclass. It is the middle step of a widening chain. A versionable-in-workspace input widens
 * to this input, this widens to the workspace's baselines, and those widen again (as all states)
 * to the repository's baselines. A flow-target switch is offered only toward another workspace
 * namespace.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.jface.viewers.IFilter;

public class WorkspaceConfigurationHistoryViewInput extends AbstractConfigurationHistoryViewInput {
	public WorkspaceConfigurationHistoryViewInput(WorkspaceNamespace context) {
		// With no selection tester, the superclass gets null for it.
		this(context, null);
	}

	public WorkspaceConfigurationHistoryViewInput(WorkspaceNamespace context, IFilter selectionTester) {
		super(context, selectionTester);
	}

	@Override
	public AbstractHistoryViewInput getHistoryInputForCurrentFlowTarget(ItemNamespace collaboratorPlace) {
		if (collaboratorPlace instanceof WorkspaceNamespace) {
			WorkspaceNamespace workspaceNamespace= (WorkspaceNamespace) collaboratorPlace;
			// The new input is built with no selection tester, whatever tester this input had.
			return new WorkspaceConfigurationHistoryViewInput(workspaceNamespace);
		}
		
		// Any namespace that is not a workspace, null included, gives no input.
		return null;
	}

	@Override
	public String getBiggerInputDescription() {
		return Messages.FileHistoryInput_2;
	}

	@Override
	public AbstractHistoryViewInput getBiggerInput() {
		WorkspaceNamespace workspaceNamespace= (WorkspaceNamespace) getNamespace();
		BaselinesInWorkspaceHistoryViewInput input= new BaselinesInWorkspaceHistoryViewInput(workspaceNamespace);
		return input;
	}

	@Override
	public boolean getShowDateAddedColumn() {
		return true;
	}

	@Override
	public boolean getShowAddedByColumn() {
		return true;
	}
}
