/*
 * Process area subtype that adds an array of development line strings.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ProjectAreaItemDTO extends ProcessAreaItemDTO {

    public String[] devLines;

}
