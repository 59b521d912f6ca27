package com.ibm.team.scm.common.internal.dto;

import java.util.List;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;

/**
 * What a search for baselines asks for: the component, the creators, a filter on the name, the
 * range of creation times, and the order.
 */
public interface BaselineSearchCriteria extends Virtual, IBaselineSearchCriteria {
	IComponentHandle getRequiredComponent();

	List<IContributorHandle> getFilterByCreatorOptional();

	NameFilter getOptionalNameFilter();

	DateRange getOptionalDateRange();

	boolean isOldestFirst();

	void setOldestFirst(boolean value);
}
