package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * What the planning REST services send the web client: title, work item type, url.
 */
public interface CALMServiceDescriptorDTO extends EObject {
	String getTitle();

	void setTitle(String value);

	String getWorkItemType();

	void setWorkItemType(String value);

	String getUrl();

	void setUrl(String value);
}
