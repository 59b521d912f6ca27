/*
 * Pairs an attribute id with its value, both held as strings.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class CustomAttributeValueDTO {
    public String attributeId;

    public String value;

}
