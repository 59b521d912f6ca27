package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.util.List;

/**
 * Holds Work Item information while work item wizards are running.
 */
public interface INewWorkItemWizardContext {

	/**
	 * Returns the project area for this Work Item context. If no project area
	 * is set then null may be returned. If getAvailableProjectAreas returns
	 * only one project area this must be the value returned.
	 * 
	 * @return the project area if set, otherwise null
	 */
	public IProjectAreaHandle getProjectArea();

	/**
	 * Sets the current project area to be used for this item.
	 */
	public void setProjectArea(IProjectAreaHandle projectArea);

	/**
	 * Returns a list of the all the available project areas for this user.
	 * 
	 * @return the List of available project areas for the user, or an empty
	 *         list if none
	 */
	public List<IProjectAreaHandle> getAvailableProjectAreas();

	/**
	 * Sets the current work item type to be used in this context. If type is
	 * null then no type is set
	 * 
	 * @param type
	 */
	public void setType(IWorkItemType type);

	/**
	 * Returns the current work item type for this context or null if none is
	 * set.
	 * 
	 * @return the work item type or null if no type is set
	 */
	public IWorkItemType getType();

	/**
	 * Returns the internal ID of the current work item type or null if no type
	 * is set.
	 * 
	 * @return the ID of the current work item type or null
	 */
	public String getTypeId();
}
