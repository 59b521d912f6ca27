package com.ibm.team.scm.common.dto;

import java.util.Collection;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * The locks held in a stream, by component.
 */
public interface IStreamLockReport {

	IWorkspaceHandle getStream();

	Collection<IComponentLockReport> getComponentLocks();

	/**
	 * @return the locks held in the component, or null where none are
	 */
	IComponentLockReport getComponentLockReport(IComponentHandle component);
}
