/*
 * Declares a work item attribute id and a hook that updates a plan element from a work item proxy.
 */
package com.ibm.team.apt.web.client.internal.model.attributes.workitems;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

public interface IWorkItemAttributeFacade {
	public String getWorkItemAttributeId();
	public void updateFromProxy(IPlanElement planElement, WorkItemProxy workItemProxy);
}
