package com.ibm.team.scm.common.dto;

import java.util.Collection;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * The locks held on versionables of one component of a stream.
 */
public interface IComponentLockReport {

	IComponentHandle getComponent();

	Collection<IVersionableLock> getLocks();

	/**
	 * @return the lock held on the versionable, or null
	 */
	IVersionableLock getLockReport(IVersionableHandle versionable);
}
