package com.ibm.team.workitem.common.model;

import java.net.URL;
import java.util.List;

import com.ibm.team.process.common.IProjectAreaHandle;

/**
 * A type of work item (defect, task, ...) as configured in a project area.
 */
public interface IWorkItemType {

	/**
	 * @return the id of the type
	 */
	String getIdentifier();

	/**
	 * @return the name of the type as shown to users
	 */
	String getDisplayName();

	/**
	 * @return the icon of the type, or null
	 */
	URL getIconURL();

	/**
	 * @return the id of the type category this type belongs to
	 */
	String getCategory();

	/**
	 * @return the project area that configures this type
	 */
	IProjectAreaHandle getProjectArea();

	/**
	 * @return the custom attributes that work items of this type have
	 */
	List<IAttributeHandle> getCustomAttributes();

	/**
	 * @return the other names (aliases) by which this type is also known, never null
	 */
	List<String> getAliases();
}
