package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interface defines a DTO implementation for a TabReference within an Editor in a Presentations resource
 */
public interface TabReference {

    /**
     * This refers to a tab by id, and title can be unset on its own.
     */
    public String getTabId();
    public void setTabId(String tabId);
    public void unsetTabId();
    public boolean isSetTabId();
    public String getTitle();
    public void setTitle(String title);
    public void unsetTitle();
    public boolean isSetTitle();
    /**
     * There is no setter, so properties are added through the returned list.
     */
    public List getProperties();
    public void unsetProperties();
    public boolean isSetProperties();

}
