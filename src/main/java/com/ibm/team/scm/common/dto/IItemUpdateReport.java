package com.ibm.team.scm.common.dto;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * An update of one versionable in a workspace: its state before and after.
 */
public interface IItemUpdateReport {

	/**
	 * @return the versionable updated
	 */
	IVersionableHandle item();

	IComponentHandle getComponent();

	/**
	 * @return the component the versionable was in before the update
	 */
	IComponentHandle getPriorComponent();

	/**
	 * @return the state before the update, or null where the update added the versionable
	 */
	IVersionableHandle getPreviousState();

	/**
	 * @return the state after the update, or null where the update deleted the versionable
	 */
	IVersionableHandle getNewCurrentState();
}
