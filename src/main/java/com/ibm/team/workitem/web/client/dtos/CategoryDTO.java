package com.ibm.team.workitem.web.client.dtos;

import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

/**
 * Bag of DTO used to send/receive data from the REST API
 * 
 */
public class CategoryDTO extends UIItemDTO {

    /**
     * Extends UIItemDTO rather than ParameterDTO directly, and adds only the path.
     */
    public CategoryDTO() {
    }
    
    /**
     * Path to the category
     */
    public String path;
}
