package com.ibm.team.workitem.api.common;

/**
 * Attribute ids for calls such as WorkItem.getValue. Several ids differ from the names people see.
 * Severity, priority, state, resolution and tags carry an internal prefix. The estimate is
 * duration, filed against is category, and planned for is target. ID, TYPE, PROJECT_AREA, SUMMARY
 * and PLANNED_FOR must keep the same values as the IWorkItem constants.
 */
public interface WorkItemAttributes {
	
	/**
	 * The severity attribute.
	 */
	public static final String SEVERITY = "internalSeverity";
	
	/**
	 * The priority attribute.
	 */
	public static final String PRIORITY = "internalPriority";
	
	/**
	 * The found in attribute.
	 */
	public static final String FOUND_IN = "foundIn";

	/**
	 * The identifier attribute.
	 */
	public static final String ID = "id";
	
	/**
	 * The work item type attribute.
	 */
	public static final String TYPE = "workItemType";
	
	/**
	 * The project area attribute.
	 */
	public static final String PROJECT_AREA = "projectArea";
	
	/**
	 * The summary attribute.
	 */
	public static final String SUMMARY = "summary";
	
	/**
	 * The state attribute.
	 */
	public static final String STATE = "internalState";
	
	/**
	 * The creator attribute.
	 */
	public static final String CREATOR = "creator";
	
	/**
	 * The owner attribute.
	 */
	public static final String OWNER = "owner";
	
	/**
	 * The description attribute.
	 */
	public static final String DESCRIPTION = "description";

	/**
	 * The creation date attribute.
	 */
	public static final String CREATION_DATE = "creationDate";
	
	/**
	 * The resolution attribute.
	 */
	public static final String RESOLUTION = "internalResolution";
	
	/**
	 * The due date attribute.
	 */
	public static final String DUE_DATE = "dueDate";
	
	/**
	 * The estimate attribute.
	 */
	public static final String ESTIMATE = "duration";
	
	/**
	 * The corrected estimate attribute.
	 */
	public static final String CORRECTED_ESTIMATE = "correctedEstimate";
	
	/**
	 * The time spent attribute.
	 */
	public static final String TIME_SPENT = "timeSpent";

	/**
	 * The filed against attribute.
	 */
	public static final String FILED_AGAINST = "category";

	/**
	 * The planned for attribute.
	 */
	public static final String PLANNED_FOR = "target";
	
	/**
	 * The resolver attribute.
	 */
	public static final String RESOLVER = "resolver";
	
	/**
	 * The resolution date attribute.
	 */
	public static final String RESOLUTION_DATE = "resolutionDate";
	
	/**
	 * The tags attribute.
	 */
	public static final String TAGS = "internalTags";
	
	/**
	 * The modified attribute.
	 */
	public static final String MODIFIED = "modified";
	
	/**
	 * The modified by attribute.
	 */
	public static final String MODIFIED_BY = "modifiedBy";
}
