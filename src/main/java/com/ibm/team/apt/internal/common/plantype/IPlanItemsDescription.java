package com.ibm.team.apt.internal.common.plantype;

/**
 * What items a plan of a plan type holds.
 */
public interface IPlanItemsDescription extends IConfigurationElement {

	/**
	 * @return whether the plan holds the items of a release (of an iteration and its children)
	 */
	boolean isReleasePlan();

	/**
	 * @return whether the plan holds the items of a product backlog
	 */
	boolean isProductPlan();
}
