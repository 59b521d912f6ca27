/*
 * Describes an editor layout by its id, its pages and its link detection configuration.
 */
package com.ibm.team.workitem.web.client.dtos;

/**
 * Maps to an IEditorPresentation instance
 */
public class EditorPresentationDTO  extends ParameterDTO {
    public String id;
    public PagePresentationDTO[] pages;
    public LinkDetectionConfigDTO linkDetectionConfig;
    public EditorPresentationDTO() {
    }

}
