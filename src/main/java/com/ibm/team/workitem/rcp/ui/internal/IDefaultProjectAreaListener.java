package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.process.common.IProjectAreaHandle;

/**
 * Classes implementing this interface are notified when the default project
 * area changes.
 */
public interface IDefaultProjectAreaListener {

	/**
	 * Called when the current default project area changed
	 *
	 * @param oldProjectArea the old
	 * @param newProjectArea the new
	 */
	public void defaultProjectAreaChanged(IProjectAreaHandle oldProjectArea, IProjectAreaHandle newProjectArea);
}
