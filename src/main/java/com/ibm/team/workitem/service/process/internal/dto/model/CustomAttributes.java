package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interface defines a DTO implementation for CustomAttributes resource
 */
public interface CustomAttributes {

    public String getCategory();
    public void setCategory(String category);
    public void unsetCategory();
    public boolean isSetCategory();
    /**
     * Attributes has no setter, so add to the returned list instead.
     */
    public List getAttributes();
    public void unsetAttributes();
    public boolean isSetAttributes();

}
