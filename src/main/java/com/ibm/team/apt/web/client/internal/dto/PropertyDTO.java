/*
 * One key/value string pair; ProcessNatureDTO holds arrays of these.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class PropertyDTO {

    public String key;

    public String value;

}
