package com.ibm.team.rtc.service.oslc;

/**
 * Property values evaluated from resources, associating the value, type and representation
 */
public interface IEvaluatedProperty {

    public IOslcResourceType getValueType();

    /**
     * EvaluatedProperty reports NA when it was created without a representation.
     */
    public Representation getRepresentation();

    public Object getValue();
}
