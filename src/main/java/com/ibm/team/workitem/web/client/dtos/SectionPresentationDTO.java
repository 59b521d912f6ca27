/*
 * Describes one page section: the slot it fills, its properties and its attribute presentations.
 */
package com.ibm.team.workitem.web.client.dtos;

/**
 * Maps to an ISectionPresentation instance
 */
public class SectionPresentationDTO  extends ParameterDTO {
    public String slot;
    public Property[] properties;
    public PresentationDTO[] presentations;

    public SectionPresentationDTO() {
    }

}
