package com.ibm.team.workitem.web.client.dtos;

/**
 * 
 * Strongly typed wrapper of inline link DTO used for server - client exchanges
 * 
 * @See LEVEL=2
 */
public class InlineLinkDTO extends ParameterDTO {

    public InlineLinkDTO() {
    }

    /**
     * Start of the linked span; its end is offset + length, e.g. 4 + 3 = 7.
     */
    public int offset;
    
    public int length;

    /**
     * An array, like weburi below.
     */
    public String[] uri;
    
    /**
     * the web URI of the link target
     * if there are multiple targets, then an array will be returned.
     * e.g. { workitemId, workitemWebURI }
     * 
     * if the link target is not known yet, e.g. the link target is
     * contributed by another extension, this value will be null
     * 
     * @LEVEL=3
     */
    public String[] weburi;
}
