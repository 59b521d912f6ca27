package com.ibm.team.apt.internal.client.planchecker;

/**
 * Constants for problem IDs. 
 * 
 * This are the built-in plan checks provided by the plan type.
 * The Planning PlugIns provide IDs that start with the prefix <tt>com.ibm.team.apt.problem.</tt>.
 *
 */
public class Problems {

	/**
	 * A required attribute is not set
	 */
	public static final String REQUIRED_ATTRIBUTE = "com.ibm.team.apt.problem.requiredAttribute"; //$NON-NLS-1$
	
	/**
	 * Given priority does not match with the priority of the backlog positions. 
	 */
	public static final String PRIORITY_MISMATCH = "com.ibm.team.apt.problem.priorityMismatch"; //$NON-NLS-1$
	
	/**
	 * The work item is completely scheduled after due date.
	 */
	public static final String SCHEDULED_AFTER_DUE_DATE = "com.ibm.team.apt.problem.schedule.afterDueDate"; //$NON-NLS-1$

	/**
	 * The work item is completely scheduled after iteration ends. 
	 */
	public static final String SCHEDULED_AFTER_ITERATION_END = "com.ibm.team.apt.problem.schedule.afterIterationEnd"; //$NON-NLS-1$
	
	/**
	 * The work item blocks another work item that is scheduled earlier.
	 */
	public static final String  BLOCKS_SCHEDULED_EARLIER = "com.ibm.team.apt.problem.schedule.blocks"; //$NON-NLS-1$
	
	/**
	 * The work item depends on another work item that is scheduled later.
	 */
	public static final String  DEPENDS_ON_SCHEDULED_LATER = "com.ibm.team.apt.problem.schedule.depends"; //$NON-NLS-1$
	
	/**
	 * A work item is scheduled before one of its children.
	 */
	public static final String  BEFORE_CHILDREN = "com.ibm.team.apt.problem.schedule.children"; //$NON-NLS-1$
	
	/**
	 * A work item has a due date, but is not completely scheduled. 
	 */
	public static final String  MISSED_DUE_DATE = "com.ibm.team.apt.problem.schedule.noduedate"; //$NON-NLS-1$
	
	/**
	 * An unresolved work item has an estimate of 0 or no estimate. 
	 */
	public static final String  NO_ESTIMATE = "com.ibm.team.apt.problem.schedule.noestimate"; //$NON-NLS-1$
	
	/**
	 * An unresolved parent work item has only resolved children. 
	 */
	public static final String  PARENT_OPEN_CHILD_RESOLVED = "com.ibm.team.apt.problem.openParentResolvedChild"; //$NON-NLS-1$
	
	/**
	 * Estimate exceeds available capacity of user or team.
	 */
	public static final String  INVALID_ESTIMATE = "com.ibm.team.apt.problem.invalid.estimate"; //$NON-NLS-1$
	
	/**
	 * Spent time exceeds available capacity of user or team. 
	 */
	public static final String  INVALID_TIME_SPENT = "com.ibm.team.apt.problem.invalid.timespent"; //$NON-NLS-1$
	
	/**
	 * Sum of spent and remaining time exceeds available capacity of user or team. 
	 */
	public static final String  INVALID_TIME_REMAINING = "com.ibm.team.apt.problem.invalid.timeremaining"; //$NON-NLS-1$
	/**
	 * Corrected estimate exceeds available capacity of user or team. 
	 */
	public static final String  INVALID_CORRECTED_ESTIMATE = "com.ibm.team.apt.problem.invalid.correctedestimate"; //$NON-NLS-1$
	

}
