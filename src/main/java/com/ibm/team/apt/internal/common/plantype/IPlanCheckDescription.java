package com.ibm.team.apt.internal.common.plantype;

/**
 * A check of a plan and the kinds of problems it reports.
 */
public interface IPlanCheckDescription extends IPlanConfigurationElement {

	/**
	 * When a plan check runs.
	 */
	enum Trigger {
		/**
		 * The user runs the check.
		 */
		manual,

		/**
		 * The check runs whenever the plan changes.
		 */
		automatic;
	}

	Trigger getTrigger();

	IProblemDescription[] getProblemDefinitions();
}
