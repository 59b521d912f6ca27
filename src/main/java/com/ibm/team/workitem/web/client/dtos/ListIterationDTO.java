package com.ibm.team.workitem.web.client.dtos;

public class ListIterationDTO extends IterationDTO {

    /**
     * Adds list-only fields to IterationDTO; their names start with an underscore.
     */
    public ListIterationDTO() {
    }


    
    /**
     * the original label of the instance
     * @LEVEL=10
     */
    public String _originalLabel;
    
    /**
     * is recent instance
     * @LEVEL=10
     */
    public boolean _isRecent;

}
