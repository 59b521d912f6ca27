package com.ibm.team.workitem.web.client.dtos;

public class WorkItemEditableProperties extends ParameterDTO {

    /**
     * requiredProperties and readOnlyProperties list properties as strings; allValues holds one
     * value set per attribute.
     */
    public WorkItemEditableProperties() {
    }

    /**
     * All values for this attribute
     */
    public UIItemSetDTO[] allValues;
    
    /**
     * Required properties for Creation
     */
    public String[] requiredProperties;

    /**
     * Readonly on the current state
     */
    public String[] readOnlyProperties;
}
