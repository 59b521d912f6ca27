package com.ibm.team.scm.common.dto;

import com.ibm.team.scm.common.IComponentHandle;

/**
 * The state of one component of a workspace at a point in time.
 */
public interface IComponentStateSummary {

	IComponentHandle getComponent();

	/**
	 * @return the point in the component's configuration history the summary describes
	 */
	ISyncTime getConfigurationTime();
}
