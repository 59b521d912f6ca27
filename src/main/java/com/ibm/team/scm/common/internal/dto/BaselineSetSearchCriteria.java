package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;

/**
 * What a search for baseline sets asks for: the owning workspace or stream, the process area of
 * the owning streams, a filter on the name, the range of creation times, and the order.
 */
public interface BaselineSetSearchCriteria extends Virtual, IBaselineSetSearchCriteria {
	IWorkspaceHandle getOptionalWorkspace();

	/**
	 * @return the process area whose streams own the baseline sets, or null for any
	 */
	IAuditableHandle getOptionalProcessArea();

	NameFilter getOptionalNameFilter();

	DateRange getOptionalDateRange();

	boolean isOldestFirst();

	void setOldestFirst(boolean value);
}
