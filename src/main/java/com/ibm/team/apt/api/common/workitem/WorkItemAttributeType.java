package com.ibm.team.apt.api.common.workitem;

/**
 * The list of possible attribute types (aka property types) for a work item attribute
 */
public enum WorkItemAttributeType {
    STRING,
    HTML,
    INTEGER,
    FLOAT,
    DECIMAL,
    BOOLEAN,
    DATE,
    TAGS,
    DURATION,
    UUID,
    ITEM,
    ENUMERATION,
    STATE,
    RESOLUTION,
    OTHER;

    /**
     * Matches enum names exactly and case-sensitively. Unknown names map to OTHER, so "string"
     * gives OTHER.
     */
    public static WorkItemAttributeType fromValue( String value ) {
        for( WorkItemAttributeType attrType : WorkItemAttributeType.values() ) {
            // A null value throws NullPointerException here.
            if( value.equals( attrType.name() ) ) {
                return attrType;
            }
        }
        return OTHER;
    }

}
