package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.lang.DojoObject;

/**
 * Contains all the plan link type IDs for the plan links table.
 * 
 */
public class PlanLinkTypes extends DojoObject {
	/**
	 * Plan link type ID.
	 */
	public static final String ID_CONTRIBUTES_TO = "com.ibm.team.apt.linktype.contributesToPlan"; //$NON-NLS-1$

	/**
	 * Plan link type ID.
	 */
	public static final String ID_TRACKS = "com.ibm.team.apt.linktype.tracksPlan"; //$NON-NLS-1$
	
	/**
	 * Plan link type ID.
	 */
	public static final String ID_IMPLEMENTS = "com.ibm.team.apt.linktype.implementsRequirementCollection"; //$NON-NLS-1$

	/**
	 * Plan link type ID for related plans.
	 */
	public static final String ID_RELATED_PLANS = "_relatedPlans"; //$NON-NLS-1$
}
