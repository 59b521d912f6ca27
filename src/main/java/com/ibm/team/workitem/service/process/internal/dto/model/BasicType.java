package com.ibm.team.workitem.service.process.internal.dto.model;

/**
 * This interface defines a DTO implementation for a BasicType (i.e. used in defining new attribute types)
 */
public interface BasicType {
    /**
     * Id and display name can each be unset on their own, and isSet reports which were given.
     */
    public String getId();
    public void setId(String id);
    public void unsetId();
    public boolean isSetId();
    public String getDisplayName();
    public void setDisplayName(String displayName);
    public void unsetDisplayName();
    public boolean isSetDisplayName();

}
