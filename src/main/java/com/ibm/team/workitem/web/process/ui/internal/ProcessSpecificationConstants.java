package com.ibm.team.workitem.web.process.ui.internal;

import com.ibm.jdojo.lang.DojoObject;

public class ProcessSpecificationConstants extends DojoObject
{
	/**
	 * Id of the configuration element that contains artifact bindings
	 */
	public static final String WORKFLOW_BINDING_CONFIG_DATA_ID = "com.ibm.team.workitem.configuration.workflowBinding"; //$NON-NLS-1$
	/**
	 * Id of the workflow configuration data
	 */
	public static final String WORKFLOW_CONFIG_DATA_ID = "com.ibm.team.workitem.configuration.workflow"; //$NON-NLS-1$
	/**
	 * Id of the work item types configuration data
	 */
	public static final String WORKITEM_TYPES_CONFIG_DATA_ID = "com.ibm.team.workitem.configuration.workItemTypes"; //$NON-NLS-1$
	/**
	 * Id of the providers configuration data
	 */
	public static final String PROVIDERS_CONFIG_DATA_ID = "com.ibm.team.workitem.configuration.providers"; //$NON-NLS-1$
	
	/**
	 * Name of the ESignature precondition ID
	 */
	public static final String ESIGNATURE_PRECONDITION_ID = "com.ibm.team.workitem.advisor.eSignature"; //$NON-NLS-1$
	
	/**
	 * Name of the State-Based modification precondition ID
	 */
	public static final String STATE_BASED_MODIFICATION_PRECONDITION_ID = "com.ibm.team.workitem.advisor.stateBasedModification"; //$NON-NLS-1$
	
    /**
	 * Name of the common attribute to unassign when team area attribute changes
	 */
	public static final String UNASSIGN_ON_AREA_CHANGE_FEATURE= "unassignOnAreaChange"; //$NON-NLS-1$
	
	/**
	 * Name of the common attribute to assign when users click start working
	 */
	public static final String ASSIGN_ON_START_WORKING_FEATURE= "assignOnStartWorking"; //$NON-NLS-1$

	/**
	 * Name of common attribute to assign when users click resolve
	 */
	public static final String ASSIGN_ON_RESOLVE_FEATURE= "assignOnResolve"; //$NON-NLS-1$
	
	/**
	 * Built in attributes that can be required
	 */
	public static final String[] SUPPORTED_BUILT_IN_ATTRIBUTES_FOR_REQUIREDNESS = new String[]{"description", "dueDate", "duration", "category", "foundIn", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"owner", "target", "summary", "internalTags", "internalPriority", "internalSeverity", "timeSpent", "correctedEstimate"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	
	/**
	 * Built in attributes that can be read-only
	 */
	public static final String[] SUPPORTED_BUILT_IN_ATTRIBUTES_FOR_READONLYNESS = new String[]{"description", "dueDate", "duration", "category", "foundIn", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"owner", "target", "summary", "internalTags", "internalPriority", "internalSeverity", "timeSpent", "correctedEstimate","internalComments","internalState"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * Built in attributes ids for implied properties
	 */
	public static final String[] SUPPORTED_IMPLIED_ATTRIBUTES_ASSIGN_RESOLVE = new String[]{"owner", "target"}; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Same ids as SUPPORTED_IMPLIED_ATTRIBUTES_ASSIGN_RESOLVE, but a separate array, so each list
	 * can change alone.
	 */
	public static final String[] SUPPORTED_IMPLIED_ATTRIBUTES_ASSIGN_STARTWORKING = new String[]{"owner", "target"}; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Built in attributes that hold durations
	 */
	public static final String[] SUPPORTED_BUILT_IN_ATTRIBUTES_OF_DURATION = new String[]{"duration", "timeSpent", "correctedEstimate"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	
}
