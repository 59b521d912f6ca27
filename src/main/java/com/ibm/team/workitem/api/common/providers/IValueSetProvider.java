/*
 * Returns the full list of allowed values of type T for a work item attribute, given a context,
 * with no filter text.
 */
package com.ibm.team.workitem.api.common.providers;

import com.ibm.team.workitem.api.common.WorkItem;

import java.util.List;

public interface IValueSetProvider<T> {
	
	public List<? extends T> getValueSet(String attributeId, WorkItem workItem, IContext context) throws Exception;
	
}
