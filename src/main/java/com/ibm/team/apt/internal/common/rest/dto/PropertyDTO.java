package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * A data transfer object of the planning REST services.
 */
public interface PropertyDTO extends EObject {
	String getKey();

	void setKey(String value);

	String getValue();

	void setValue(String value);
}
