/*
 * Extends the common work item API with the raw value lookup that Attribute.getValue falls back
 * to, a set check, and the project area and type ids.
 */
package com.ibm.team.workitem.web.client.internal;

public interface IWorkItem extends com.ibm.team.workitem.api.common.WorkItem {

	public Object getValue(String attributeId);
	
	public boolean isAttributeSet(String attributeId);
	
	public String getProjectAreaItemId();

	public String getWorkItemTypeId();
}
