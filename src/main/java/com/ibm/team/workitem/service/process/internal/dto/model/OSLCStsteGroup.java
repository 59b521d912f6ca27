package com.ibm.team.workitem.service.process.internal.dto.model;

/**
 * This interface defines a DTO implementation for an OSLC state group
 */
public interface OSLCStsteGroup {

    /**
     * State, resolution and id can each be unset on their own, so check isSet for each.
     */
    public String getState();
    public void setState(String state);
    public void unsetState();
    public boolean isSetState();
    public String getResolution();
    public void setResolution(String resolution);
    public void unsetResolution();
    public boolean isSetResolution();
    public String getId();
    public void setId(String id);
    public void unsetId();
    public boolean isSetId();
}
