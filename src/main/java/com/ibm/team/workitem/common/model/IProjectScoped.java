package com.ibm.team.workitem.common.model;

import com.ibm.team.process.common.IProjectAreaHandle;

/**
 * An item that belongs to one project area.
 */
public interface IProjectScoped {

	/**
	 * @return the project area the item belongs to
	 */
	IProjectAreaHandle getProjectArea();
}
