package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * What the planning REST services send the web client: title, work item type, url.
 */
public interface CALMServiceDescriptorDTO extends EObject {
	String getWorkItemType();

	void setWorkItemType(String value);
}
