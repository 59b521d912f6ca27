/*
 * Declares the contract for a work item attribute record: an id, a string identifier, a name, a
 * type id, a type name and an enumeration flag. Each property has a getter, a setter, an unset
 * method and an isSet query.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

public interface WorkItemAttribute {
    String getId();

    void setId(String value);

    void unsetId();

    boolean isSetId();

    String getStringIdentifier();

    void setStringIdentifier(String value);

    void unsetStringIdentifier();

    boolean isSetStringIdentifier();

    String getName();

    void setName(String value);

    void unsetName();

    boolean isSetName();

    String getTypeId();

    void setTypeId(String value);

    void unsetTypeId();

    boolean isSetTypeId();

    String getTypeName();

    void setTypeName(String value);

    void unsetTypeName();

    boolean isSetTypeName();

    boolean isIsEnumeration();

    void setIsEnumeration(boolean value);

    void unsetIsEnumeration();

    boolean isSetIsEnumeration();
}
