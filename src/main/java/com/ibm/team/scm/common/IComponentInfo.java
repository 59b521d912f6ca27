package com.ibm.team.scm.common;

import java.util.Date;

import com.ibm.team.repository.common.IContributorHandle;

/**
 * What a workspace knows of one of its components: the baseline it is based on, and who delivered
 * it and when.
 */
public interface IComponentInfo {

	/**
	 * @return the baseline the component's configuration is based on
	 */
	IBaselineHandle basis();

	/**
	 * @return who delivered the basis, or null
	 */
	IContributorHandle deliveredBy();

	/**
	 * @return when the basis was delivered, or null
	 */
	Date deliveryDate();
}
