package com.ibm.team.workitem.service.process.internal.dto.model;

/**
 * This interface defines a DTO implementation for a PresentationProperty section within a Presentations resource
 */
public interface PresentationProperty {

    /**
     * This is a key and value pair, and each side can be unset on its own.
     */
    public String getKey();
    public void setKey(String key);
    public void unsetKey();
    public boolean isSetKey();
    public String getValue();
    public void setValue(String value);
    public void unsetValue();
    public boolean isSetValue();


}
