package com.ibm.team.workitem.web.client.dtos;

public class WorkItemDTO extends ParameterDTO {

    /**
     * attributes is read by DTOUtil.getAttributeMap, which skips entries with a null key or value.
     */
    public WorkItemDTO() {
    }

    /**
     * array of attributes
     */
    public AttributeEntry[] attributes;

    /**
     * Item ID as string
     */
    public String itemId;
    public native WorkItemDTO itemId(String value);

    /**
     * Native setter declared to return WorkItemDTO, like the others here, for chained setting.
     */
    public native WorkItemDTO attributes(AttributeEntry[] value);

    /**
     * The resource url to the workitem
     * 
     * @LEVEL=3
     */
    public String locationUri;
    public native WorkItemDTO locationUri(String value);

    /**
     * Item id for the current state
     * 
     * @LEVEL=3
     */
    public String stateId;
    public native WorkItemDTO stateId(String value);
    
    /**
     * Publicly accessible URL
     * @LEVEL=3
     */
    public String url;
    public native WorkItemDTO url(String value);

    /**
     * The web uri of the work item
     * 
     * @LEVEL=3
     */
    public String weburi;
    public native WorkItemDTO weburi(String value);
    
    public LinkTypeDTO[] linkTypes;
    public native WorkItemDTO linkTypes(LinkTypeDTO[] value);
}
