/*
 * Service entry with a title, a work item type and a URL; PlannedItemsPageDTO lists these.
 */
package com.ibm.team.apt.web.client.internal.dto;

@SuppressWarnings("nls")
public class CALMServiceDescriptorDTO {
    public String title;

    public String workItemType;

    public String url;
}
