/*
 * Service provider entry with a service document URL, item id, description, and selection and
 * creation dialog flags; PlanLinkTypeDTO lists these.
 */
package com.ibm.team.apt.web.client.internal.dto;

@SuppressWarnings("nls")
public class OSLCItemServiceProviderDTO {
    public String serviceDocumentUrl;

    public String itemId;

    public String description;

    public boolean hasSelectionDialog;

    public boolean hasCreationDialog;
}
