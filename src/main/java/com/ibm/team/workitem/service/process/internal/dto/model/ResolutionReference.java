package com.ibm.team.workitem.service.process.internal.dto.model;

/**
 * This interface defines a DTO implementation for a reference to a resolution in a Workflow resource
 */
public interface ResolutionReference {

    /**
     * This refers to a resolution by id, and group can be unset separately.
     */
    public String getId();
    public void setId(String id);
    public void unsetId();
    public boolean isSetId();
    public String getGroup();
    public void setGroup(String group);
    public void unsetGroup();
    public boolean isSetGroup();

}
