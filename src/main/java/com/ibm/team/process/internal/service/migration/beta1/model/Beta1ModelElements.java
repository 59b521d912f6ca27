/*
 * Table of element names, attribute keys and type codes for the beta1 process XML. The builders
 * and model elements use it to match tags and read attributes. Many per-element attribute
 * constants alias ID_ATTRIBUTE, NAME_ATTRIBUTE, START_DATE_ATTRIBUTE or END_DATE_ATTRIBUTE.
 * Changing one of those shared values therefore renames the attribute for every element that
 * aliases it. Several builders accept an element either under NAMESPACE_URI or with an empty URI.
 */
package com.ibm.team.process.internal.service.migration.beta1.model;

public class Beta1ModelElements {

	/**
	 * The builders compare against this value or the empty string, so both qualified and
	 * unqualified documents are matched.
	 */
	public static final String NAMESPACE_URI = "http://com.ibm.team.process"; //$NON-NLS-1$

	/**
	 * Generic attribute keys. Most of the per-element id and name constants below point here
	 * instead of repeating the literal.
	 */
	public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	
	/**
	 * Shared date keys, reused by the project-phase, milestone and milestone-phase interval
	 * elements.
	 */
	public static final String START_DATE_ATTRIBUTE = "start"; //$NON-NLS-1$
	public static final String END_DATE_ATTRIBUTE = "end"; //$NON-NLS-1$

	public static final String PROCESS_SETTINGS_ELEMENT = "process-settings"; //$NON-NLS-1$
	
	public static final String INITIALIZATION_ELEMENT = "initialization"; //$NON-NLS-1$

	/**
	 * Matched by Beta1DevelopmentLinesConfigurationBuilder to recognise the container of
	 * development lines.
	 */
	public static final String DEVELOPMENT_LINES_ELEMENT = "development-lines"; //$NON-NLS-1$

	public static final String ROLE_DEFINITIONS_ELEMENT = "role-definitions"; //$NON-NLS-1$

	public static final String ROLE_DEFINITION_ELEMENT = "role-definition"; //$NON-NLS-1$
	/**
	 * Role definitions use their own role-id key, not the generic id attribute.
	 */
	public static final String ROLE_DEFINITION_ID_ATTRIBUTE = "role-id"; //$NON-NLS-1$
	public static final String ROLE_DEFINITION_CARDINALITY_ATTRIBUTE = "cardinality"; //$NON-NLS-1$
	public static final String ROLE_DEFINITION_DESCRIPTION_ATTRIBUTE = "description"; //$NON-NLS-1$
	
	public static final String STATIC_ELEMENT = "static"; //$NON-NLS-1$

	public static final String STATIC_CONFIGURATION_DATA_ELEMENT = "static-configuration-data"; //$NON-NLS-1$
	public static final String STATIC_CONFIGURATION_DATA_ID_ATTRIBUTE = ID_ATTRIBUTE;
	
	/**
	 * Holds the same string as ROLE_ELEMENT, so a test on the local name alone matches both.
	 */
	public static final String STATIC_ROLE_ELEMENT = "role"; //$NON-NLS-1$
	public static final String STATIC_ROLE_ID_ATTRIBUTE = ID_ATTRIBUTE;

	public static final String STATIC_OPERATION_ELEMENT = "static-operation"; //$NON-NLS-1$
	public static final String STATIC_OPERATION_ID_ATTRIBUTE = ID_ATTRIBUTE;
	
	/**
	 * Matched by Beta1DevelopmentLineBuilder. The id and name getters of a development line read
	 * the two aliased keys below.
	 */
	public static final String DEVELOPMENT_LINE_ELEMENT = "development-line"; //$NON-NLS-1$
	public static final String DEVELOPMENT_LINE_ID_ATTRIBUTE = ID_ATTRIBUTE;
	public static final String DEVELOPMENT_LINE_NAME_ATTRIBUTE = NAME_ATTRIBUTE;

	public static final String ITERATION_ELEMENT = "iteration"; //$NON-NLS-1$
	public static final String ITERATION_ID_ATTRIBUTE = ID_ATTRIBUTE;
	public static final String ITERATION_NAME_ATTRIBUTE = NAME_ATTRIBUTE;
	
	public static final String PROJECT_PHASE_ELEMENT = "project-phase"; //$NON-NLS-1$
	public static final String PROJECT_PHASE_ID_ATTRIBUTE = ID_ATTRIBUTE;
	public static final String PROJECT_PHASE_NAME_ATTRIBUTE = NAME_ATTRIBUTE;
	
	public static final String MILESTONE_ELEMENT = "milestone"; //$NON-NLS-1$
	public static final String MILESTONE_ID_ATTRIBUTE = ID_ATTRIBUTE;
	public static final String MILESTONE_NAME_ATTRIBUTE = NAME_ATTRIBUTE;

	public static final String MILESTONE_PHASE_ELEMENT = "milestone-phase"; //$NON-NLS-1$
	public static final String MILESTONE_PHASE_ID_ATTRIBUTE = ID_ATTRIBUTE;
	public static final String MILESTONE_PHASE_NAME_ATTRIBUTE = NAME_ATTRIBUTE;

	/**
	 * Same literal as STATIC_ROLE_ELEMENT.
	 */
	public static final String ROLE_ELEMENT = "role"; //$NON-NLS-1$
	public static final String ROLE_ID_ATTRIBUTE = ID_ATTRIBUTE;
	
	public static final String EVENT_ELEMENT = "event"; //$NON-NLS-1$
	public static final String EVENT_ID_ATTRIBUTE = ID_ATTRIBUTE;

	public static final String EVENT_HANDLERS_ELEMENT = "handlers"; //$NON-NLS-1$
	public static final String EVENT_HANDLER_ELEMENT = "handler";//$NON-NLS-1$
	/**
	 * Unlike its neighbours, this constant has no _ATTRIBUTE suffix, but it is still the generic
	 * id key.
	 */
	public static final String EVENT_HANDLER_ID = ID_ATTRIBUTE;

	public static final String CONFIGURATION_DATA_ELEMENT = "configuration-data"; //$NON-NLS-1$
	public static final String CONFIGURATION_DATA_ID_ATTRIBUTE = ID_ATTRIBUTE;
	/**
	 * A separate key of its own, not an alias of the generic id or name keys.
	 */
	public static final String CONFIGURATION_FINAL_ATTRIBUTE = "final"; //$NON-NLS-1$

	public static final String OPERATION_ELEMENT = "operation"; //$NON-NLS-1$
	public static final String OPERATION_ID_ATTRIBUTE = ID_ATTRIBUTE;
	
	public static final String ADVISORS_ELEMENT = "advisors"; //$NON-NLS-1$
	
	public static final String ADVISOR_ELEMENT = "advisor"; //$NON-NLS-1$
	
	public static final String PARTICIPANTS_ELEMENT = "participants"; //$NON-NLS-1$
	
	public static final String PARTICIPANT_ELEMENT = "participant"; //$NON-NLS-1$
	
	public static final String PERMISSIONS_ELEMENT = "permissions"; //$NON-NLS-1$
	/**
	 * The same literal as ROLE_DEFINITION_DESCRIPTION_ATTRIBUTE.
	 */
	public static final String PERMISSIONS_DESCRIPTION_ATTRIBUTE = "description"; //$NON-NLS-1$

	public static final String ACTION_ELEMENT = "action"; //$NON-NLS-1$

	public static final String PROCESS_STATE_ELEMENT = "process-state"; //$NON-NLS-1$
	
	/**
	 * Unlike the other development-line keys, this one is not an alias of a generic attribute.
	 */
	public static final String DEVELOPMENT_LINE_DEFAULT_ATTRIBUTE = "default"; //$NON-NLS-1$
	
	public static final String CURRENT_PROJECT_PHASE_ELEMENT = "current-project-phase"; //$NON-NLS-1$
	public static final String CURRENT_PROJECT_PHASE_ID_ATTRIBUTE = ID_ATTRIBUTE;
	
	public static final String CURRENT_MILESTONE_PHASE_ELEMENT = "current-milestone-phase"; //$NON-NLS-1$
	public static final String CURRENT_MILESTONE_PHASE_ID_ATTRIBUTE = ID_ATTRIBUTE;
	
	public static final String CURRENT_MILESTONE_ELEMENT = "current-milestone"; //$NON-NLS-1$
	public static final String CURRENT_MILESTONE_ID_ATTRIBUTE = ID_ATTRIBUTE;
	
	public static final String PROJECT_PHASE_INTERVAL_ELEMENT = "project-phase-interval"; //$NON-NLS-1$
	/**
	 * Interval elements name their target with a dedicated key such as project-phase-id, while
	 * their start and end keys are the shared date keys.
	 */
	public static final String PROJECT_PHASE_INTERVAL_ID_ATTRIBUTE = "project-phase-id"; //$NON-NLS-1$
	public static final String PROJECT_PHASE_START_DATE_ATTRIBUTE = START_DATE_ATTRIBUTE;
	public static final String PROJECT_PHASE_END_DATE_ATTRIBUTE = END_DATE_ATTRIBUTE;
	
	public static final String MILESTONE_INTERVAL_ELEMENT = "milestone-interval"; //$NON-NLS-1$
	public static final String MILESTONE_INTERVAL_ID_ATTRIBUTE = "milestone-id"; //$NON-NLS-1$
	public static final String MILESTONE_START_DATE_ATTRIBUTE = START_DATE_ATTRIBUTE;
	public static final String MILESTONE_END_DATE_ATTRIBUTE = END_DATE_ATTRIBUTE;
	
	public static final String MILESTONE_PHASE_INTERVAL_ELEMENT = "milestone-phase-interval"; //$NON-NLS-1$
	public static final String MILESTONE_PHASE_INTERVAL_ID_ATTRIBUTE = "milestone-phase-id"; //$NON-NLS-1$
	public static final String MILESTONE_PHASE_START_DATE_ATTRIBUTE = START_DATE_ATTRIBUTE;
	public static final String MILESTONE_PHASE_END_DATE_ATTRIBUTE = END_DATE_ATTRIBUTE;
	
	/**
	 * Positive codes identify kinds of element, and 0 marks the unknown case.
	 */
	public static final int UNKNOWN_TYPE = 0;
	public static final int OPERATION_TYPE = 1;
	public static final int EVENT_TYPE = 2;
	public static final int CONFIGURATION_DATA_TYPE = 3;
	public static final int STATIC_CONFIGURATION_DATA_TYPE = 4;
	public static final int STATIC_OPERATION_TYPE = 5;

	/**
	 * A separate group of negative codes, so these cannot collide with the non-negative codes
	 * above.
	 */
	public static final int PARTICIPANT_TYPE = -1;
	public static final int ADVISOR_TYPE = -2;
	public static final int EVENT_HANDLER_TYPE = -3;
	
}
