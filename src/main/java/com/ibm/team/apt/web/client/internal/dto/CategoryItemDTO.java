/*
 * Category item with its id, a parent string, and archived and unassigned flags.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class CategoryItemDTO extends UIItemDTO {

    public String categoryId;

    public String parent;

    public boolean archived;

    public boolean unassigned;
}
