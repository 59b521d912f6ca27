/*
 * Plan link type with a display name, an icon URL, its service providers and the links configured
 * for it.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class PlanLinkTypeDTO {
    public String linkTypeId;

    public String displayName;

    public String iconUrl;

    public OSLCItemServiceProviderDTO[] serviceProviders;

    public PlanLinkDTO[] configuredLinks;
}
