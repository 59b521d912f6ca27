/*
 * Maps one string key to an array of string values.
 */
package com.ibm.team.apt.web.client.internal.dto;

@SuppressWarnings("nls")
public class MappingEntryDTO {

    public String key;

    public String[] values;

}
