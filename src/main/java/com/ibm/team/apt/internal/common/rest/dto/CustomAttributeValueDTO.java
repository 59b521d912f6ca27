package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * A data transfer object of the planning REST services.
 */
public interface CustomAttributeValueDTO extends EObject {
	String getAttributeId();

	void setAttributeId(String value);

	String getValue();

	void setValue(String value);
}
