package com.ibm.team.workitem.service.process.internal.dto.model;

/**
 * This interface defines a DTO implementation for an OSLC work item type binding
 */
public interface OSLCTypeBinding {

    /**
     * A binding pairs one OSLC type id with one work item type id, and either may be unset.
     */
    public String getOslcTypeId();
    public void setOslcTypeId(String oslcTypeId);
    public void unsetOslcTypeId();
    public boolean isSetOslcTypeId();
    public String getWorkItemTypeId();
    public void setWorkItemTypeId(String workItemTypeId);
    public void unsetWorkItemTypeId();
    public boolean isSetWorkItemTypeId();
}
