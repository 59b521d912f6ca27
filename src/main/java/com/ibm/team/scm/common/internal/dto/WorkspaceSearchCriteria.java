package com.ibm.team.scm.common.internal.dto;

import java.util.List;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

/**
 * What a search for workspaces and streams asks for: the kind (streams, workspaces or both), the
 * owners, filters on the name and the owner's name (matched together, or either), the range of
 * modification times, a flow, and the order.
 */
public interface WorkspaceSearchCriteria extends Virtual, IWorkspaceSearchCriteria {
	WorkspaceEnum getKind();

	void setKind(WorkspaceEnum value);

	List<IAuditableHandle> getFilterByOwnerOptional();

	NameFilter getOptionalNameFilter();

	NameFilter getOptionalOwnerNameFilter();

	boolean isNameUnion();

	DateRange getOptionalDateRange();

	FlowFilter getOptionalFlowFilter();

	boolean isOldestFirst();
}
