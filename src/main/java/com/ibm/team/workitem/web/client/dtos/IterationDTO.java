package com.ibm.team.workitem.web.client.dtos;

/**
 * Bag of DTO used to send/receive data from the REST API
 * 
 * @See LEVEL=1
 */
public class IterationDTO extends ParameterDTO {

    /**
     * Every field has a native setter declared to return IterationDTO, so settings can be chained.
     */
    public IterationDTO() {
    }
    
    /**
     * Item ID as string
     */
    public String id;
    public native IterationDTO id(String value);


    public String iconUrl;
    public native IterationDTO iconUrl(String value);

    /**
     * is current iteration
     */
    public boolean current;
    /**
     * current, isArchived and isNullValue are plain booleans and read false until set.
     */
    public native IterationDTO current(boolean value);
    
    
    /**
     * is archived
     * 
     * @LEVEL=10
     */
    public boolean isArchived;
    public native IterationDTO isArchived(boolean value);
    
 
    /**
     * is NULL iteration
     * 
     * @LEVEL=10
     */
    public boolean isNullValue;
    public native IterationDTO isNullValue(boolean value);

    
    /**
     * The item type
     * @LEVEL=2
     */
    public String itemType;
    public native IterationDTO itemType(String value);
    
    
    /**
     * The label
     * @LEVEL=2
     */
    public String label;
    /**
     * label and itemType are strings and stay null until set.
     */
    public native IterationDTO label(String value);
    
    /**
     * the current arguments that can be used for the next iteration
     * this is used to support (start|end)(Next|Previous)(Day|Week|Month|Year) arguments etc.
     * @LEVEL=3
     */
    public String arguments;

    /**
     * The arguments travel as one string; startDate and endDate are strings as well, not date
     * objects.
     */
    public native IterationDTO arguments(String value);

    /**
     * end date for this iteration instance
     * 
     * @LEVEL=3
     */
    public String endDate;

    public native IterationDTO endDate(String value);

    /**
     * start date for this iteration instance
     * 
     * @LEVEL=3
     */
    public String startDate;

    public native IterationDTO startDate(String value);

}
