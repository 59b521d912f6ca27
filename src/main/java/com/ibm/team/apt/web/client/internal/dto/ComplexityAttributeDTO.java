/*
 * Complexity attribute item with an attribute id, label and unit; GeneralConfigurationDTO and
 * IterationPlanProgressDTO reference it.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ComplexityAttributeDTO extends UIItemDTO {

    public String attributeId;

    public String label;

    public String unit;

}
