/*
 * Shows the configuration history of one workspace namespace through a paged query, with a flag
 * that hides baselines. The flag is mutable through setHideBaselines and is read only when
 * createQuery runs. It must therefore be set before the query is created to have any effect.
 * Because the flag takes part in equals and hashCode, it should not be changed while the input is
 * stored as a hash key.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.internal.filesystem.ui.views.history.queries.PagedConfigurationHistoryViewQuery;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.jface.viewers.IFilter;

public class WorkspaceConfigurationHistoryViewInput extends AbstractConfigurationHistoryViewInput {
	
	private boolean hidingBaselines = false;
	
	public WorkspaceConfigurationHistoryViewInput(WorkspaceNamespace context) {
		this(context, null);
	}
	
	public WorkspaceConfigurationHistoryViewInput(WorkspaceNamespace context, IFilter selectionTester) {
		super(context, selectionTester);
	}

	/**
	 * Non-workspace namespaces yield null; the new input starts with hidingBaselines false and no
	 * selection filter, so neither is carried over from this input.
	 */
	public AbstractHistoryViewInput getHistoryInputForCurrentFlowTarget(ItemNamespace collaboratorPlace) {
		if (collaboratorPlace instanceof WorkspaceNamespace) {
			WorkspaceNamespace workspaceNamespace = (WorkspaceNamespace) collaboratorPlace;
			return new WorkspaceConfigurationHistoryViewInput(workspaceNamespace);
		}
		return null;
	}

	@Override
	public boolean getShowDateAddedColumn() {
		return true;
	}
	@Override
	public boolean getShowAddedByColumn() {
		return true;
	}

	public ISetWithListeners createQuery(final IOperationRunner runner, final int pageSize) {
		// The page size, the current hide flag and the runner go straight into the paged query
		// along with the workspace namespace.
		return new PagedConfigurationHistoryViewQuery((WorkspaceNamespace)getNamespace(), pageSize, isHidingBaselines(), runner);
	}
	
	public void setHideBaselines(boolean value) {
		this.hidingBaselines = value;
	}
	public boolean isHidingBaselines() {
		return hidingBaselines;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false; a base of 961
		// with hidingBaselines true gives 31 * 961 + 1231 = 31022.
		result = prime * result + (hidingBaselines ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		WorkspaceConfigurationHistoryViewInput other = (WorkspaceConfigurationHistoryViewInput) obj;
		if (hidingBaselines != other.hidingBaselines)
			return false;
		return true;
	}

	
}
