package com.ibm.team.repository.common.internal.marshal.impl;

/**
 * Constants used to marshal and demarshal JSON
 */
public interface JSONConstants {
    /**
     * a property name for the type name
     */
    public final static String TYPENAME = "com.ibm.team.repository.typeName";
}
