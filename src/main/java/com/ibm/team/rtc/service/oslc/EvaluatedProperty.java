package com.ibm.team.rtc.service.oslc;

/**
 * Property values evaluated from resources, associating the value, type and representation
 */
public final class EvaluatedProperty implements IEvaluatedProperty {

    private final IOslcResourceType valueType;
    private final Representation representation;
    private final Object value;
    
    /**
     * Indicate that a value is evaluated that doesn't use representations
     * @param valueType the type of the property value (its namespace in OSLC)
     * @param value the value
     * @return value and type
     */
    public static IEvaluatedProperty create(IOslcResourceType valueType, Object value) {
        // Representation.NA marks a value that has a single form.
        return new EvaluatedProperty(valueType, Representation.NA, value);
    }
    
    /**
     * Indicate that a value is evaluated that use different representations
     * @param valueType the type of the property value (its namespace in OSLC)
     * @param representation the demanded representation of the value
     * @param value the value
     * @return value, type and representation
     */
    public static IEvaluatedProperty create(IOslcResourceType valueType, Representation representation, Object value) {
        return new EvaluatedProperty(valueType, representation, value);
    }

    /**
     * Private, so instances come only from the create methods. Fields are final, but the value is
     * stored as given.
     */
    private EvaluatedProperty(IOslcResourceType valueType, Representation representation, Object value) {
        this.valueType = valueType;
        this.representation = representation;
        this.value = value;
    }
    
    @Override
    public IOslcResourceType getValueType() {
        return valueType;
    }

    @Override
    public Representation getRepresentation() {
        return representation;
    }

    @Override
    public Object getValue() {
        return value;
    }
}
