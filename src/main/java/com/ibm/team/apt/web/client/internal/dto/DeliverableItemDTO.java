/*
 * Deliverable item with a project area, a name, filtered and archived flags, and a creation date
 * string.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class DeliverableItemDTO extends UIItemDTO {

    public String projectArea;

    public String name;
    
    public boolean isFiltered;
    
    public boolean isArchived;

    public String creationDate;
}
