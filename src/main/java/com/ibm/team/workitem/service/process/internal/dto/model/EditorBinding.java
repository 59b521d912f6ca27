package com.ibm.team.workitem.service.process.internal.dto.model;

/**
 * This interface defines the DTO implementation for a work item type editor binding
 */
public interface EditorBinding {
    /**
     * Id and target can each be unset, so check isSet before relying on either value.
     */
    public String getId();
    public void setId(String id);
    public void unsetId();
    public boolean isSetId();
    public String getTarget();
    public void setTarget(String target);
    public void unsetTarget();
    public boolean isSetTarget();


}
