/*
 * Configuration entry for a plan attribute that adds its attribute type, read-only and internal
 * flags, and a query id.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class PlanAttributeDTO extends ConfigurationDTO {
    /**
     * WORK_ITEM_ATTRIBUTE, DERIVED_BOOLEAN, WI_TYPE_LOCK, WI_CATEGORY_LOCK, CUSTOM
     */
    public String attributeType;

    public boolean readOnly;

    public boolean internal;

    public String queryId;
}
