package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interface defines a DTO implementation for a Section within a Presentations resource
 */
public interface Section {

    public String getId();
    public void setId(String id);
    public void unsetId();
    public boolean isSetId();
    /**
     * There is no setter, so presentations are added through the returned list.
     */
    public List getPresentations();
    public void unsetPresentations();
    public boolean isSetPresentations();

}
