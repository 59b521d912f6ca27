/*
 * Enumeration literal with an int sequence value and a literal identifier string.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class EnumerationElementDTO extends UIItemDTO {

    public int sequenceValue;

    public String literalIdentifier;

}
