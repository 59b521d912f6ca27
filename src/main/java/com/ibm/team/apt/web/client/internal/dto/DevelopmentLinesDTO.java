/*
 * Item that adds only an array of timeline strings to UIItemDTO's fields.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class DevelopmentLinesDTO extends UIItemDTO {

    public String[] timelines;

}
