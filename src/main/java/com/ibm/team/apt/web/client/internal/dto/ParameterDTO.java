/*
 * One key/value string pair; ConfigurationDTO and ColumnDescriptorDTO hold arrays of these.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ParameterDTO {
    public String key;

    public String value;
}
