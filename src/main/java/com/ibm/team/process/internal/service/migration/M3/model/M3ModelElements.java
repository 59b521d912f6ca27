/*
 * Holds the XML vocabulary of the M3 process settings format as string constants for element and
 * attribute names, plus int codes for kinds of configuration point. The builders compare incoming
 * SAX local names against these element names to pick the class to create, and the model classes
 * pass the attribute names to getAttribute. M3ProcessConfiguration keys its TYPE_MAP and
 * ATTRIBUTE_MAP by the element names here, so the strings and the int codes must stay paired.
 */
package com.ibm.team.process.internal.service.migration.M3.model;

public class M3ModelElements {
	/**
	 * The builders accept an element either with this namespace URI or with an empty one, so
	 * documents without a namespace parse as well.
	 */
	public static final String NAMESPACE_URI = "http://com.ibm.team.process"; //$NON-NLS-1$
	
	/**
	 * The development line, iteration, role and event id constants alias this one, so changing it
	 * renames all of them at once; the static and configuration-data id constants repeat the
	 * literal and would not follow.
	 */
	public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	
	public static final String PROCESS_SETTINGS_ELEMENT = "process-settings"; //$NON-NLS-1$
	public static final String INITIALIZATION_ELEMENT = "initialization"; //$NON-NLS-1$
	public static final String DEVELOPMENT_LINES_ELEMENT = "development-lines"; //$NON-NLS-1$
	
	public static final String ROLE_DEFINITIONS_ELEMENT = "role-definitions"; //$NON-NLS-1$
	public static final String ROLE_DEFINITION_ELEMENT = "role-definition"; //$NON-NLS-1$
	public static final String ROLE_DEFINITION_ID_ATTRIBUTE = "role-id"; //$NON-NLS-1$
	public static final String ROLE_DEFINITION_CARDINALITY_ATTRIBUTE = "cardinality"; //$NON-NLS-1$
	public static final String ROLE_DEFINITION_DESCRIPTION_ATTRIBUTE = "description"; //$NON-NLS-1$
	
	public static final String STATIC_ELEMENT = "static"; //$NON-NLS-1$
	public static final String STATIC_CONFIGURATION_DATA_ELEMENT = "static-configuration-data"; //$NON-NLS-1$
	public static final String STATIC_CONFIGURATION_DATA_ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	public static final String STATIC_ROLE_ELEMENT = "role"; //$NON-NLS-1$
	public static final String STATIC_ROLE_ID_ATTRIBUTE = "id";  //$NON-NLS-1$
	public static final String STATIC_OPERATION_ELEMENT = "static-operation";  //$NON-NLS-1$
	public static final String STATIC_OPERATION_ID_ATTRIBUTE = "id";  //$NON-NLS-1$
	
	public static final String DEVELOPMENT_LINE_ELEMENT = "development-line"; //$NON-NLS-1$
	public static final String DEVELOPMENT_LINE_ID_ATTRIBUTE =  ID_ATTRIBUTE;
	public static final String DEVELOPMENT_LINE_NAME_ATTRIBUTE = NAME_ATTRIBUTE;
	
	public static final String ITERATION_ELEMENT = "iteration"; //$NON-NLS-1$
	public static final String ITERATION_ID_ATTRIBUTE = ID_ATTRIBUTE;
	public static final String ITERATION_NAME_ATTRIBUTE = NAME_ATTRIBUTE;
	
	/**
	 * Same string as STATIC_ROLE_ELEMENT; which meaning applies depends only on where the element
	 * sits in the tree.
	 */
	public static final String ROLE_ELEMENT = "role"; //$NON-NLS-1$
	public static final String ROLE_ID_ATTRIBUTE = ID_ATTRIBUTE;
	
	public final static String EVENT_ELEMENT = "event";
	public final static String EVENT_ID_ATTRIBUTE = ID_ATTRIBUTE;
	public final static String EVENT_HANDLERS_ELEMENT = "handlers";
	public final static String EVENT_HANDLER_ELEMENT = "handler";
	public final static String EVENT_HANDLER_ID = "id"; // $NON-NLS-1$
	public final static String CONFIGURATION_DATA_ELEMENT = "configuration-data";
	public final static String CONFIGURATION_DATA_ID_ATTRIBUTE = "id";
	public final static String CONFIGURATION_FINAL_ATTRIBUTE = "final";
	public final static String OPERATION_ELEMENT = "operation";
	public final static String OPERATION_ID_ATTRIBUTE = "id";
	public final static String ADVISORS_ELEMENT = "advisors";
	public final static String ADVISOR_ELEMENT = "advisor";
	public final static String PARTICIPANTS_ELEMENT = "participants";
	public final static String PARTICIPANT_ELEMENT = "participant";
	public final static String PERMISSIONS_ELEMENT = "permissions";
	public final static String PERMISSIONS_DESCRIPTION_ATTRIBUTE = "description";
	public final static String ACTION_ELEMENT = "action";
	public final static String PROCESS_STATE_ELEMENT = "process-state";
	/**
	 * ITERATION_START_DATE_ATTRIBUTE and START_DATE_ATTRIBUTE share one value, as do the two
	 * end-date constants, so either constant of a pair reads the same attribute.
	 */
	public final static String ITERATION_START_DATE_ATTRIBUTE = "start"; // $NON-NLS-1$
	public final static String ITERATION_END_DATE_ATTRIBUTE = "end"; // $NON-NLS-1$
	public final static String CURRENT_ITERATION_ATTRIBUTE = "current"; // $NON-NLS-1$
	public final static String START_DATE_ATTRIBUTE = "start"; // $NON-NLS-1$
	public final static String END_DATE_ATTRIBUTE = "end"; // $NON-NLS-1$

	/**
	 * Codes 1 to 5 are what M3ProcessConfiguration.getConfigurationPointType returns, one per
	 * entry of its ELEMENTS array; 0 is not in that mapping.
	 */
	public final static int UNKNOWN_TYPE = 0;
	public final static int OPERATION_TYPE = 1;
	public final static int EVENT_TYPE = 2;
	public final static int CONFIGURATION_DATA_TYPE = 3;
	public final static int STATIC_CONFIGURATION_DATA_TYPE = 4;
	public final static int STATIC_OPERATION_TYPE = 5;
	
	
	/**
	 * These kinds use negative codes, so they never collide with the configuration point codes 0
	 * to 5 above.
	 */
	public final static int PARTICIPANT_TYPE = -1;
	public final static int ADVISOR_TYPE = -2;
	public final static int EVENT_HANDLER_TYPE = -3;

}
