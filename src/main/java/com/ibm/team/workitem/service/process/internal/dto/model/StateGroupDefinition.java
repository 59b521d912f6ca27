package com.ibm.team.workitem.service.process.internal.dto.model;

/**
 * This interface is the DTO implementation for a StateGroupDefinition resource within a Workflow resource
 */
public interface StateGroupDefinition {

    /**
     * Category, id, name and icon can each be unset on their own, so check isSet before use.
     */
    public String getCategory();
    public void setCategory(String category);
    public void unsetCategory();
    public boolean isSetCategory();
    public String getId();
    public void setId(String id);
    public void unsetId();
    public boolean isSetId();
    public String getName();
    public void setName(String name);
    public void unsetName();
    public boolean isSetName();
    public String getIcon();
    public void setIcon(String icon);
    public void unsetIcon();
    public boolean isSetIcon();

}
