package com.ibm.team.process.internal.authoring.jfs.model;

/**
 * Directive keys are distinct Object instances, so lookups in BuildContext must use these exact
 * constants.
 */
public class ElementBuilderDirectives {

	public static final Object ITERATION_STRUCTURE_ONLY = new Object();
	
	/**
	 * Presence alone, with any value, makes builders compute element offsets.
	 */
	public static final Object COMPUTE_ELEMENT_OFFSETS = new Object();
	
	public static final Object DEVELOPMENT_LINE = new Object();
	
	public static final Object ITERATION_PATH_INFOS = new Object();
	/**
	 * True means the resulting XML will have a reference to the schema file (for schema validation).
	 * False or absence => no schema reference.
	 */
	public static final Object USE_SCHEMA = new Object();
	/**
	 * The location of the process state schema.
	 */
	public static final String PROCESS_STATE_SCHEMA_LOCATION = "http://com.ibm.team.process platform:/plugin/com.ibm.team.process.common/schema/ProcessState.xsd"; //$NON-NLS-1$
	/**
	 * The location of the process specification schema.
	 */
	public static final String PROCESS_SPECIFICATION_SCHEMA_LOCATION = "http://com.ibm.team.process platform:/plugin/com.ibm.team.process.common/schema/ProcessSpecification.xsd"; //$NON-NLS-1$
	/**
	 * The location of the team customization schema.<br>
	 */
	public static final String TEAM_CUSTOMIZATION_SCHEMA_LOCATION = "http://com.ibm.team.process platform:/plugin/com.ibm.team.process.common/schema/TeamCustomization.xsd"; //$NON-NLS-1$
	/**
	 * True means the XML will have an "xmlns" attribute.
	 */
	public static final Object INCLUDE_XMLNS_ATTRIBUTE = new Object();
}
