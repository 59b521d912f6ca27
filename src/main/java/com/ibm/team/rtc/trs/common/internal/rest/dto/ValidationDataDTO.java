package com.ibm.team.rtc.trs.common.internal.rest.dto;

/**
 * Base type for validation data transfer objects.
 * 
 */
public interface ValidationDataDTO {
   
    /**
     * Entry id is feature 0, and all three repair data types inherit it.
     */
    String getEntryId();
    
    void setEntryId(String id);
    void unsetEntryId();
    boolean isSetEntryId();

}
