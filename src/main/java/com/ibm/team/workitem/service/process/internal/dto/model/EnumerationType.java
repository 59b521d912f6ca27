/*
 * Declares the accessors for an enumeration type definition: id, display name, a store-in-database
 * flag, an external value and a list of literals. Instances come from
 * DtoFactory.createEnumerationType, and each scalar can be set, unset and tested with isSet.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interface defines a DTO implementation for an EnumerationType (used to define new enumeration types)
 */
public interface EnumerationType {

    public String getId();
    public void setId(String id);
    public void unsetId();
    public boolean isSetId();
    public String getDisplayName();
    public void setDisplayName(String displayName);
    public void unsetDisplayName();
    public boolean isSetDisplayName();
    public boolean isStoreInDb();
    public void setStoreInDb(boolean storeInDb);
    public void unsetStoreInDb();
    public boolean isSetStoreInDb();
    /**
     * Literals have no setter, so callers edit the returned list.
     */
    public List getLiterals();
    public void unsetLiterals();
    public boolean isSetLiterals();
    public String getExternalValue();
    public void setExternalValue(String externalValue);
    public void unsetExternalValue();
    public boolean isSetExternalValue();

}
