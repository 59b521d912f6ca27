/*
 * Service provider item with its link type and name, a service document URL, and flags for whether
 * selection and creation dialogs exist.
 */
package com.ibm.team.apt.web.client.internal.dto;

@SuppressWarnings("nls")
public class CALMServiceProviderDTO extends UIItemDTO {
    public String linkTypeId;

    public String linkName;

    public String serviceDocumentUrl;

    public boolean hasSelectionDialog;

    public boolean hasCreationDialog;
}
