/*
 * Column entry naming an attribute, a width string and key/value ParameterDTO pairs; PlanMode2DTO
 * holds these.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ColumnDescriptorDTO {

    public String attribute;

    public String width;

    public ParameterDTO[] parameters;

}
