package com.ibm.team.apt.api.common.planning;

/**
 * Group modes are configuration elements identified by the ID constants below. NONE_GROUP_MODE_ID
 * stands for no grouping at all.
 */
public interface IGroupModeDescription extends IConfigurationElement {
	
	/**
	 * The ID of group mode that indicates that we have no groups at all
	 */
	public final static String NONE_GROUP_MODE_ID = "com.ibm.team.apt.groupmode.none";
	
	/**
	 * The ID of group mode that indicates that we have grouping both
	 * by iteration and folder
	 */
	public final static String FOLDER_GROUP_MODE_ID = "com.ibm.team.apt.groupmode.folder";

	/**
	 * The ID of group mode that indicates that we use task priorities
	 * for grouping
	 */
	public final static String PRIORITY_GROUP_MODE_ID = "com.ibm.team.apt.groupmode.priority";

	/**
	 * The ID of group mode that indicates that we use task owners
	 * for grouping
	 */
	public final static String OWNER_GROUP_MODE_ID = "com.ibm.team.apt.groupmode.owner";

	/**
	 * The ID of group mode that indicates that we use task cycles
	 * for grouping
	 */
	public final static String ITERATION_GROUP_MODE_ID = "com.ibm.team.apt.groupmode.iteration";
	
	/**
	 * The ID of group mode that indicates that we use task teams
	 * for grouping
	 */
	public final static String TEAM_GROUP_MODE_ID = "com.ibm.team.apt.groupmode.team";

	/**
	 * The ID of group mode that indicates that we use task categories
	 * for grouping
	 */
	public final static String CATEGORY_GROUP_MODE_ID = "com.ibm.team.apt.groupmode.category";

	/**
	 * The ID of group mode that indicates that we use task tags
	 * for grouping
	 */
	public final static String TAGS_GROUP_MODE_ID = "com.ibm.team.apt.groupmode.tags";
	
	/**
	 * The ID of group mode that indicates that we use task quickquery
	 * for grouping
	 */
	public final static String QUICKQUERY_GROUP_MODE_ID = "com.ibm.team.apt.groupmode.quickQuery";

	/**
	 * Same com.ibm.team.apt.groupmode prefix as the other group mode IDs, but without javadoc.
	 */
	public final static String WORKFLOW_GROUP_MODE_ID = "com.ibm.team.apt.groupmode.workflow";

	/**
	 * These two are implementation names rather than group mode IDs, in the form
	 * getImplementationName() returns.
	 */
	public static final String ENUM_GROUP_PROVIDER_IMPLEMENTATION_NAME = "com.ibm.team.apt.shared.ui.internal.structure.EnumerationGroupProvider"; //$NON-NLS-1$
	
	public static final String PLANNEDTIME_PROVIDER_IMPLEMENTATION_NAME = "com.ibm.team.apt.shared.ui.internal.structure.PlannedTimeGroupProvider"; //$NON-NLS-1$
}
