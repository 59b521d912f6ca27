package com.ibm.team.apt.api.common.workitem;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.process.IProjectArea;

/**
 * Work item view that extends IUIItem with working-copy access, typed handles to the project area,
 * type and workflow, and key-based values.
 */
public interface IWorkItem extends IUIItem {
	/**
	 * Retrieve current working copy item
	 * @param <T> expected work item class
	 * @param clas expected work item class
	 * @return working copy item if available and convertible, <code>null</code> else
	 */
	<T> T getWorkingCopyObject(Class<T> clas);
	
	/**
	 * Set the work item working copy to the new value  
	 * @param workItem the new working copy
	 */
	void setWorkingCopyObject(Object workItem);

	/**
	 * Retrieve the associated project area.
	 * @return the associated project area, never <code>null</code>
	 */
	IUIItemHandle<IProjectArea> getProjectArea();

	/**
	 * Retrieve the work item type id. Since a workitem type is always scoped by the project 
	 * area you must take care to also retrieve the project area when retrieving the work item type
	 * for display. Might return <code>null</code> for old work items.
	 * @return work item type id may be <code>null</code> for old work items.
	 */
	IUIItemHandle<IWorkItemType> getWorkItemType();
	
	/**
	 * Retrieve the work flow info from the work item.
	 * @return the work flow info or <code>null</code>
	 */
	IUIItemHandle<IWorkflowInfo> getWorkflowInfo();
	
	/**
	 * Reads a value by key, the counterpart of setValue below.
	 */
	Object getValue(String key);
	
	void setValue(String key, Object value);

	/**
	 * Returns the display label of the work item's id.
	 */
	String getIdLabel();
}
