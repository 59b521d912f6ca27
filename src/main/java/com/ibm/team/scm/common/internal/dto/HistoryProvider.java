package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;

/**
 * The ServiceHistoryProvider of the scm data transfer metamodel: a change history named by the
 * history itself, by a baseline, or by a component in a workspace or stream. The service reads an
 * explicit history first, then the baseline, then the workspace and component.
 */
public interface HistoryProvider extends Virtual, ServiceHistoryProvider {
	WorkspaceComponentPair getWorkspaceComponentPair();

	void setWorkspaceComponentPair(WorkspaceComponentPair value);

	boolean isSetWorkspaceComponentPair();

	IBaselineHandle getBaseline();

	void setBaseline(IBaselineHandle value);

	boolean isSetBaseline();

	ChangeHistoryHandle getChangeHistory();

	void setChangeHistory(ChangeHistoryHandle value);
}
