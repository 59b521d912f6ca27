/*
 * Iteration type item that adds only an id string to UIItemDTO.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class IterationTypeDTO extends UIItemDTO {

    public String id;

}
