/*
 * Common work item accessors for tree object rows; Unix nodes ignore the UUID.
 */
package com.ibm.team.enterprise.automation.ui.table;

public interface IAutomationObjectsNode {

	public String getWorkItemNumber();

	public String getWorkItemUUID();

	public void setWorkItemNumber(String workItemNumber);

	public void setWorkItemUUID(String workItemUUID);

}
