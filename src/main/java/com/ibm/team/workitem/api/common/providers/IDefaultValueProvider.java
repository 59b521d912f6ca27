/*
 * Supplies a default value of type T for a work item attribute, given a context.
 */
package com.ibm.team.workitem.api.common.providers;

import com.ibm.team.workitem.api.common.WorkItem;

public interface IDefaultValueProvider<T> {
	
	public T getDefaultValue(String attributeId, WorkItem workItem, IContext context) throws Exception;
}
