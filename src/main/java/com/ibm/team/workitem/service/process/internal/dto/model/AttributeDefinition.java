/*
 * Declares the accessors for one attribute definition: id, name, type id, a read-only flag and
 * five lists for dependencies and for value set, value, default value and validator providers.
 * Scalars follow a get, set, unset and isSet pattern, and instances come from
 * DtoFactory.createAttributeDefinition.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interfaces defines a DTO implementation for an AttributeDefinition (used for creating new Attribute Types)
 */
public interface AttributeDefinition {

    public String getId();
    public void setId(String id);
    public void unsetId();
    public boolean isSetId();
    public String getName();
    public void setName(String name);
    public void unsetName();
    public boolean isSetName();
    public String getTypeId();
    public void setTypeId(String typeId);
    public void unsetTypeId();
    public boolean isSetTypeId();
    /**
     * Read isSetReadOnly alongside this, since false from the getter alone does not show whether
     * the flag was given.
     */
    public boolean isReadOnly();
    public void setReadOnly(boolean newReadOnly);
    public void unsetReadOnly();
    public boolean isSetReadOnly();
    /**
     * None of the list-valued features has a setter, so callers edit the returned lists in place.
     */
    public List getDependsOn();
    public void unsetDependsOn();
    public boolean isSetDependsOn();
    public List getValueSetProvider();
    public void unsetValueSetProvider();
    public boolean isSetValueSetProvider();
    public List getValueProvider();
    public void unsetValueProvider();
    public boolean isSetValueProvider();
    public List getDefaultValueProvider();
    public void unsetDefaultValueProvider();
    public boolean isSetDefaultValueProvider();
    public List getValidator();
    public void unsetValidator();
    public boolean isSetValidator();
}
