package com.ibm.team.workitem.web.client.dtos;

/**
 * 
 * Strongly typed wrapper of link DTO used for server - client exchanges
 * 
 * @See LEVEL=3
 */
public class LinkDTO extends ParameterDTO {

    /**
     * target is typed Object and may hold an item id object or a web uri string, so read it by
     * type.
     */
    public LinkDTO() {
    }

    public String itemId;

    /**
     * Description or comment
     * 
     * @LEVEL=4
     */
    public String comment;

    /**
     * Url of link target
     * 
     * @LEVEL=4
     */
    public String url;

    /**
     * Can be other item id object or web uri to redirect to
     * 
     */
    public Object target;

    /**
     * Can store web uri
     * 
     */
    public String weburi;

}
