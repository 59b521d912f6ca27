package com.ibm.team.workitem.web.client.dtos;

/**
 * Bag of DTO used to send/receive data from the REST API
 * 
 * @See LEVEL=1
 */
public class WorkItemSummaryDTO extends ParameterDTO {

    /**
     * workItemItemId is the item ID string, while id is the work item number as an int, 0 unless
     * set. Owner, creator and category each come as an item ID string plus a name. State,
     * priority, severity, type2 and resolution each pair a raw attribute value with a label, and
     * most add an icon URL. Dates such as modified travel as strings.
     */
    public WorkItemSummaryDTO() {
    }

    /**
     * Item ID as string
     */
    public String workItemItemId;

    /**
     *work item Id as integer
     */
    public int id;

    /**
     *work item state  attribute value
     */
    public String state;

    /**
     *work item state label
     */
    public String stateName;

    /**
     *work item state icon URL
     */
    public String stateIconURL;

    /**
     *work item priority  attribute value
     */
    public String priorityValue;

    /**
     *work item priority label
     */
    public String priorityName;

    /**
     * @LEVEL=10
     */    
    public String priorityIconURL;

    /**
     *work item severity attribute value
     */
    public String severityValue;

    /**
     *work item severity label
     */
    public String severityName;

    /**
     * @LEVEL=10
     */
    public String severityIconURL;

    /**
     * summary of a work item
     */
    public String summary;

    /**
     * Item ID as string
     */
    public String ownerItemId;

    /**
     *work item owner name
     */
    public String ownerName;

    /**
     * Item id as string
     */
    public String creatorItemId;

    /**
     * work item creator name
     */
    public String creatorName;

    /**
     *last modified date time of a work item
     */
    public String modified;

    /**
     *work item type2 attribute value
     */
    public String type2;

    /**
     *work item type2 label
     */
    public String typeName;

    /**
     * @LEVEL=10
     */
    public String typeIconURL;

    /**
     *work item resolution attribute value
     */
    public String resolution;

    /**
     *work item resolution label
     * @LEVEL=3
     */
    public String resolutionName;

    /**
     *work item resolution icon URL
     * @LEVEL=10 
     */
    public String resolutionIconURL;


    /**
     * work item description as to string
     * @LEVEL=3
     */
    public String description;

    /**
     * category identifier
     * @LEVEL=10
     */    
    public String categoryItemId;
    
    /**
     * category name
     * @LEVEL=3
     */    
    public String categoryName;
 
    /**
     * tags for work item
     * @LEVEL=10
     */        
    public String[] tags;
    

    /**
     * @LEVEL=10
     */
    
    public String locationUri;

}
