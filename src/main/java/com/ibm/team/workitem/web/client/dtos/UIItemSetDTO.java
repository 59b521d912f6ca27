package com.ibm.team.workitem.web.client.dtos;

import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

public class UIItemSetDTO extends ParameterDTO {

    /**
     * Pairs one attribute name with the UIItemDTO values to show for it.
     */
    public UIItemSetDTO() {
    }
    
    /**
     * The attribute ID for which the UI values should be displayed
     */
    public String attributeName;
    
    /**
     * Array of UIItemDTO elements and the way it should be displayed
     */ 
    public UIItemDTO[] uiItems;

   
}
