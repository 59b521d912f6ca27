/*
 * Returns the allowed values of type T for a work item attribute, given a context and narrowed by
 * a filter text.
 */
package com.ibm.team.workitem.api.common.providers;

import com.ibm.team.workitem.api.common.WorkItem;

import java.util.List;

public interface IFilteredValueSetProvider<T> {
	
	public List<? extends T> getFilteredValueSet(String attributeId, WorkItem workItem, IContext context, String filterText) throws Exception;
}
