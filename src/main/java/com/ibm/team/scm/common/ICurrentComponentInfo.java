package com.ibm.team.scm.common;

import com.ibm.team.scm.common.dto.ISyncTime;

/**
 * What a workspace knows of one of its components now: its basis, the points its configuration and
 * change history have reached, and how far it has moved from its basis.
 */
public interface ICurrentComponentInfo extends IComponentInfo {

	IComponentHandle getComponent();

	/**
	 * @return the point the configuration of the component has reached
	 */
	ISyncTime configurationTime();

	/**
	 * @return the point the change history of the component has reached
	 */
	ISyncTime changeHistoryTime();

	/**
	 * @return whether the component has changes that its basis lacks
	 */
	boolean isDivergedFromBasis();

	/**
	 * @return whether the component's subcomponents have changes that their bases lack
	 */
	boolean isHierarchyDivergedFromBasis();

	/**
	 * @return how many bases the component's history holds
	 */
	long numBasisInHistory();

	/**
	 * @return how many patches are waiting to be applied to the component
	 */
	long numPendingPorts();
}
