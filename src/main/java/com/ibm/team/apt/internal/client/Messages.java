/*
 * Holds the localized strings of this package as NLS message fields. The static initializer fills
 * each public static String field from the entry with the same key in the messages bundle, so a
 * field name must match its bundle key exactly.
 */
package com.ibm.team.apt.internal.client;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle that initializeMessages loads, given as a
	 * package-qualified path.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.client.messages"; //$NON-NLS-1$

	public static String EstimateMode_TIME_REMAINING_LABEL;
	public static String EstimateMode_TIME_SPENT_LABEL;
	
	public static String DurationAdjuster_TIME_REMAINING_EXCEEDS_ESTIMATE;
	
	public static String IterationPlanClient_DELETE_ITERATION_PLAN;
	public static String IterationPlanClient_FETCHING_ITERATION_PLAN;
	public static String IterationPlanClient_FETCHING_ITERATION_PLAN_DATA;
	public static String IterationPlanClient_LOADING_MY_WORK_DATA;
	public static String IterationPlanClient_OPERATION_DELETE_PLAN_MODE;
	public static String IterationPlanClient_OPERATION_SAVE_PLAN_MODE;
	public static String IterationPlanClient_SAVE_ITERATION_PLAN;

	public static String IterationPlanData_MONITOR_SAVING_PLAN;
	public static String IterationPlanData_OVERVIEW_PAGE_NAME;
	
	public static String PlanItemWorkItemAttribute_UNKNOWN_WORKITEM_ATTRIBUTE;
	
	public static String PlanningInformationArtifactFactory_PLAN_ITERATION;
	
	public static String ResolvedIterationPlan_BELONGS_TO_ITERATION;
	public static String ResolvedIterationPlan_BELONGS_TO_TEAM_AREA;
	public static String ResolvedIterationPlan_BELONGS_TO_UNASSIGNED_ITERATION;
	public static String ResolvedIterationPlan_MONITOR_RESOLVING_ITEMS;
	
	public static String ResolvedPersonalPlan_BELONGS_TO_OTHER_OWNER;
	public static String ResolvedPersonalPlan_JOB_UPDATE_RESOURCEPLANNINGDATA;
	public static String ResolvedPersonalPlan_MY_WORK_LABEL;
	public static String ResolvedPersonalPlan_MONITOR_ADOPTING_WORK_ITEM;
    public static String ResolvedPersonalPlan_MONITOR_REFRESHING_WORK_ITEMS;
    public static String ResolvedPersonalPlan_MONITOR_RESOLVING_ADDTIONAL_ITEMS;
    public static String ResolvedPersonalPlan_MONITOR_SAVE;
    
	public static String ResolvedPlan_MISSING_ATTRIBUTE_DESCRIPTOR;
	public static String ResolvedPlan_MONITOR_INITIALIZE_PLAN_ITEM;
	public static String ResolvedPlan_MONITOR_LOAD_ADDITIONAL_DATA;
	public static String ResolvedPlan_MONITOR_SAVE;
	/**
	 * Field names are bundle keys, so renaming one here means renaming the key in the properties
	 * file too.
	 */
	public static String ResolvedPlan_MONITOR_WRITE_SQUENCE_VALUE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The fields are only read statically, so the class is not instantiated.
	 */
	private Messages() {
	}
}
