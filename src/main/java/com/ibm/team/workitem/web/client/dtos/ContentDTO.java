package com.ibm.team.workitem.web.client.dtos;

/**
 * Base Object to share content and mark down support
 * 
 */
public class ContentDTO extends ParameterDTO {

    public ContentDTO() {
    }

    public String content;
    public native ContentDTO content(String value);

    public InlineLinkDTO[] links;
    public native ContentDTO links(InlineLinkDTO[] value);

    /**
     * Tells whether content holds HTML; the setter is declared to return ContentDTO, for chaining.
     */
    public boolean isHTML;
    public native ContentDTO isHTML(boolean value);
}
