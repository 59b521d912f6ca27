/*
 * Read-only view of a service provider's name, service document URL, link types and the dialogs it
 * offers.
 */
package com.ibm.team.calm.foundation.web.model;

public interface ICalmServiceProvider {
	public String getName();
	public String getServiceDocumentUrl();
	public String getItemLinkType();
	public String getItemLinkName();
	public String getProjectLinkType();
	public boolean hasSelectionDialog();
	public boolean hasCreationDialog();
}
