/*
 * Plain public-field transfer record for a service provider, copied field by field by
 * CalmServiceProvider.createProvider.
 */
package com.ibm.team.calm.foundation.web.client.dtos;

public class ServiceProviderDTO {
	public String name;
	public String serviceDocumentUrl;
	public String itemLinkType;
	public String itemLinkName;
	public String projectLinkType;
	public boolean hasSelectionDialog;
	public boolean hasCreationDialog;
}
