package com.ibm.team.workitem.web.client.dtos;

import com.ibm.team.workitem.web.client.dtos.query.StatusDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

public class ValueSetDTO extends ParameterDTO {

    /**
     * Possible values and a workflow StatusDTO come back together in one object.
     */
    public ValueSetDTO() {
    }

    /**
     * Possible value array for the attribute passed in URI parameter
     */
    public UIItemDTO[] valueSet;
    
    /**
     * workflow status
     */
    public StatusDTO status;

}
