/*
 * Describes one editor page by its layout, key-value properties and the sections it contains.
 */
package com.ibm.team.workitem.web.client.dtos;

/**
 * Maps to an IPagePresentation instance
 */
public class PagePresentationDTO  extends ParameterDTO {
    public String layout;
    public Property[] properties;
    public SectionPresentationDTO[] sections;
    public PagePresentationDTO() {
    }

}
