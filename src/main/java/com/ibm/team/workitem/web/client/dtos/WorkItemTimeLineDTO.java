/*
 * Plain data holder extending ParameterDTO with an item id, a name and an isDefault flag.
 */
package com.ibm.team.workitem.web.client.dtos;

public class WorkItemTimeLineDTO extends ParameterDTO {

    public boolean isDefault;

    public String itemId;

    public String name;

}
