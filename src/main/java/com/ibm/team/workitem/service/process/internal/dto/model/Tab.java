package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interface defines a DTO implementation for a Tab within a Editor within a Presentations resource
 */
public interface Tab {

    public String getId();
    public void setId(String id);
    public void unsetId();
    public boolean isSetId();
    public String getLayout();
    public void setLayout(String layout);
    public void unsetLayout();
    public boolean isSetLayout();
    /**
     * Child sections have no setter and are filled through the returned list.
     */
    public List getChildSections();
    public void unsetChildSections();
    public boolean isSetChildSections();

}
