package com.ibm.team.process.internal.authoring.common.model;

/**
 * Directive keys are plain identity objects. A lookup only matches when the map given to
 * BuildContext.setDirectives uses these same instances as keys.
 */
public class ElementBuilderDirectives {
	
    /**
     * The value (if present in the map presented to <code>ModelGenerator.generate</code>) limits parsing to the iteration structure only
     */
    public final static Object ITERATION_STRUCTURE_ONLY  = new Object();
    /**
     * If present, compute the start and end offsets for an element
     */
    public final static Object COMPUTE_ELEMENT_OFFSETS = new Object();
    /**
     * A full development line in xml format
     */
    public final static Object DEVELOPMENT_LINE = new Object();
    /**
     * Include paths for iterations relative to project area
     */
    public final static Object ITERATION_PATH_INFOS = new Object();
    /**
     * Attribute name for a <code>ProcessDataFactory.Schema</code> specifying the schema to be used to parse an XML model.
     */
    public final static Object USE_SCHEMA = new Object();
    
    /**
     * Each value is a namespace followed by a location, separated by a space, in the form used by
     * xsi:schemaLocation.
     */
    public static final String PROCESS_STATE_SCHEMA_LOCATION = "http://com.ibm.team.process platform:/plugin/com.ibm.team.process.common/schema/ProcessState.xsd"; //$NON-NLS-1$
    public static final String PROCESS_SPECIFICATION_SCHEMA_LOCATION = "http://com.ibm.team.process platform:/plugin/com.ibm.team.process.common/schema/ProcessSpecification.xsd"; //$NON-NLS-1$
    public static final String TEAM_CUSTOMIZATION_SCHEMA_LOCATION = "http://com.ibm.team.process platform:/plugin/com.ibm.team.process.common/schema/TeamCustomization.xsd"; //$NON-NLS-1$
    
    /**
     * Include the xmlns attribute for the parsed element when it is serialized
     */
    public final static Object INCLUDE_XMLNS_ATTRIBUTE = new Object();
}
