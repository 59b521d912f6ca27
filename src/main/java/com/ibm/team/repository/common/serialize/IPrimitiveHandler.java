package com.ibm.team.repository.common.serialize;

/**
 * Handles custom primitive serialization/deserialization.
 */

public interface IPrimitiveHandler {
    /**
     * Converts one primitive value to and from its string form. Failures in either direction
     * surface as SerializeException.
     */
    public String objectToString(Object object) throws SerializeException;
    public Object stringToObject(String value) throws SerializeException;
    public String[] getXsiType();

    /**
     * A type handler can return true if an "empty" value is valid for this type of object.
     * 
     * @return true if an "empty" value is valid for this type of object
     */
    boolean isEmptyValid();
}
