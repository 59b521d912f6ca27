/*
 * Describes a quick information widget with its target part and tab, link type, direction and
 * properties.
 */
package com.ibm.team.workitem.web.client.dtos;

public class QuickInformationDTO  extends ParameterDTO {
    public String title;
    public String widget;
    public String targetPartId;
    public String targetTabId;
    public String linkTypeId;
    public boolean isSourceLink;
    public Property[] properties;
    public QuickInformationDTO() {
    }
}
