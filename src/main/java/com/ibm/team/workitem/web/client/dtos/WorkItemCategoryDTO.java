/*
 * Plain data holder extending ParameterDTO with category and item ids, name and description,
 * status flags, and a String array of associated team areas beside a single defaultTeamArea.
 */
package com.ibm.team.workitem.web.client.dtos;

public class WorkItemCategoryDTO extends ParameterDTO {
    
    public String categoryId;

    public String itemId;

    public boolean isArchived;

    public boolean isFiltered;

    public boolean isModified;

    public boolean isReadAccessEnabled;

    public String name;

    public String description;

    public String[] associatedTeamAreas;

    public String defaultTeamArea;
}
