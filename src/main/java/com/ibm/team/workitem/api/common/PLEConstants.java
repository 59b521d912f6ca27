/*
 * Holds shared string constants: a table of link type identifiers, two context keys, a derived
 * value identifier and three OSLC-related names.
 */
package com.ibm.team.workitem.api.common;

public interface PLEConstants {
	
	/**
	 * Twelve identifiers, all under the com.ibm.team.workitem.linktype namespace; eight sit
	 * directly under it or in qm, and the rest are grouped by rm or am segments.
	 */
	public static final String[] PLE_WORKITEM_LINK_TYPES = {
		"com.ibm.team.workitem.linktype.affectsExecutionResult", //$NON-NLS-1$
		"com.ibm.team.workitem.linktype.blocksTestExecutionRecord", //$NON-NLS-1$
		"com.ibm.team.workitem.linktype.testedByTestCase", //$NON-NLS-1$
		"com.ibm.team.workitem.linktype.implementsRequirement", //$NON-NLS-1$
		"com.ibm.team.workitem.linktype.qm.relatedTestCase", //$NON-NLS-1$
		"com.ibm.team.workitem.linktype.qm.relatedTestScript", //$NON-NLS-1$
		"com.ibm.team.workitem.linktype.qm.relatedExecutionRecord", //$NON-NLS-1$
		"com.ibm.team.workitem.linktype.qm.relatedTestPlan", //$NON-NLS-1$
		"com.ibm.team.workitem.linktype.rm.tracksRequirement", //$NON-NLS-1$
		"com.ibm.team.workitem.linktype.rm.relatedRequirement", //$NON-NLS-1$
		"com.ibm.team.workitem.linktype.am.elaboratedBy", //$NON-NLS-1$
		"com.ibm.team.workitem.linktype.qm.relatedTestResult" //$NON-NLS-1$
	};
	
	/**
	 * Two context keys that differ only in their suffix, one for releases and one for attributes.
	 */
	public static final String PLE_RELEASES_CONTEXT_KEY = "PLEReleases"; //$NON-NLS-1$
	public static final String PLE_ATTRIBUTES_CONTEXT_KEY = "PLEAttributes"; //$NON-NLS-1$
	
	public static final String DERIVED_FROM_PLANNED_FOR_VALUE = "com.ibm.team.workitem.ple.derivedFromPlannedFor"; //$NON-NLS-1$
	
	/**
	 * The first name uses a dotted form and the next a colon-prefixed form, so neither can be
	 * built from the other.
	 */
	public static final String OSLC_CONFIG_CONTEXT_PARAM = "oslc_config.context"; //$NON-NLS-1$
	public static final String OSLC_USAGE_PARAM = "oslc:usage"; //$NON-NLS-1$
	public static final String HAS_DEFAULT_OSLC_LINK_TYPE_MAPPINGS = "hasOslcDefaultLinkTypeMappings"; //$NON-NLS-1$
}
