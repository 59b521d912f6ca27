/*
 * Configures link detection for one project area: the work item type names it covers and the names
 * used for attachments and comments.
 */
package com.ibm.team.workitem.web.client.dtos;

public class LinkDetectionConfigDTO extends ParameterDTO {
    
    public LinkDetectionConfigDTO() {
    }
    
    /**
     * Each native method is named after a field, takes that field's type and returns this DTO
     * type.
     */
    public native LinkDetectionConfigDTO projectAreaId(String value);
    
    public String projectAreaId;
    
    public native LinkDetectionConfigDTO workItemTypeNames(String[] value);
    
    public String[] workItemTypeNames;

    public native LinkDetectionConfigDTO attachmentName(String value);
    
    public String attachmentName;

    public native LinkDetectionConfigDTO commentName(String value);

    public String commentName;

}
