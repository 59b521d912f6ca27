package com.ibm.team.scm.common.process;

import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

/**
 * A delta of an SCM operation that changes the configuration of a workspace or stream (a check-in,
 * for instance).
 */
public interface IChangeHistoryModificationDelta {

	/**
	 * @return the workspace or stream whose history is changed
	 */
	IContextHandle getHistorySource();

	/**
	 * @return what the change did to the versionables of the configuration
	 */
	IUpdateReport getUpdateReport();
}
