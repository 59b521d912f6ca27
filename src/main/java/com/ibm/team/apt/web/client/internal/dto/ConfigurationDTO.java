package com.ibm.team.apt.web.client.internal.dto;

public class ConfigurationDTO extends UIItemDTO {
    public String id;

    public String name;

    public String description;

    /**
     * Currently this is the element id, but should become a URI
     */
    public String implementation;

    /**
     * If this property exists, then the configuration is deprecated.
     */
    public String deprecated;
    
    /**
     * Extra settings as ParameterDTO key/value pairs, the same type that ColumnDescriptorDTO uses.
     */
    public ParameterDTO[] parameters;

}
