package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interface defines a DTO implementation for an Editor section within a Presentations resource
 */
public interface Editor {

    public String getId();
    public void setId(String id);
    public void unsetId();
    public boolean isSetId();
    /**
     * Child tabs have no setter and are filled through the returned list.
     */
    public List getChildTabs();
    public void unsetChildTabs();
    public boolean isSetChildTabs();

}
