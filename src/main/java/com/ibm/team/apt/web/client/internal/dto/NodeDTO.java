/*
 * Node with a value string and an array of outgoing strings.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class NodeDTO {

    public String value;

    public String[] outgoing;

}
