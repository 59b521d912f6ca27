package com.ibm.team.apt.web.client.internal.dto;

public class GeneralConfigurationDTO extends UIItemDTO {

    public String readLicenseMessage;

    /**
     * seconds, minutes, hours, days
     */
    public String outputFormat;

    /**
     * COMPLEXITY or WORK
     */
    public String progressMode;

    /**
     * complexityAttribute is a full object, not an id string.
     */
    public ComplexityAttributeDTO complexityAttribute;

}
