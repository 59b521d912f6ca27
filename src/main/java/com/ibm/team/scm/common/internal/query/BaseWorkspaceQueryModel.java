package com.ibm.team.scm.common.internal.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.scm.common.internal.query.impl.WorkspaceQueryModelImpl;

/**
 * The query model of workspaces and streams.
 */
public interface BaseWorkspaceQueryModel extends BaseAuditableQueryModel {

	interface WorkspaceQueryModel extends BaseWorkspaceQueryModel, ISingleItemQueryModel {
		WorkspaceQueryModel ROOT = new WorkspaceQueryModelImpl(null, null);
	}
}
