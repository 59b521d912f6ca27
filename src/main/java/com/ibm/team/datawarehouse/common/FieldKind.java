package com.ibm.team.datawarehouse.common;

/**
 * Enumeration describing the possible kinds of fields.
 * <p>
 * Field kinds are used to define the perceived type of a field used in a warehouse query resulting
 * returned to the application.
 */
public enum FieldKind {

    /**
     * expresses boolean values
     */
    BOOLEAN,

    /**
     * expresses string values
     */
    STRING,

    /**
     * expresses integer values
     */
    INTEGER,

    /**
     * expresses long values
     */
    LONG,

    /**
     * expresses double values
     */
    DOUBLE,

    /**
     * expresses time stamp values
     */
    TIMESTAMP,

    /**
     * expresses unique item or object identifier(s)
     */
    UUID,

    /**
     * expresses a float value
     */
    FLOAT,

    /**
     * expresses a big decimal value
     */
    BIGDECIMAL,

    /**
     * expresses an enum value
     */
    ENUM

}
