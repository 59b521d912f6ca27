package com.ibm.team.scm.common.internal.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.scm.common.internal.query.BaseWorkspaceQueryModel;

/**
 * The query model of workspaces and streams.
 */
public class WorkspaceQueryModelImpl extends AuditableQueryModelImpl implements BaseWorkspaceQueryModel.WorkspaceQueryModel {

	public WorkspaceQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("Workspace", "com.ibm.team.scm"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
