package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * A data transfer object of the planning REST services.
 */
public interface CALMServiceDescriptorDTO extends EObject {
	String getTitle();

	void setTitle(String value);

	String getWorkItemType();

	void setWorkItemType(String value);

	String getUrl();

	void setUrl(String value);
}
