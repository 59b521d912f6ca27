package com.ibm.team.scm.common.internal.dto;

import java.util.List;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;

/**
 * What a search for components asks for: the owners, a filter on the name, the range of
 * modification times, and the order.
 */
public interface ComponentSearchCriteria extends Virtual, IComponentSearchCriteria {
	List<IAuditableHandle> getFilterByOwnerOptional();

	NameFilter getOptionalNameFilter();

	DateRange getOptionalDateRange();

	boolean isOldestFirst();

	void setOldestFirst(boolean value);
}
