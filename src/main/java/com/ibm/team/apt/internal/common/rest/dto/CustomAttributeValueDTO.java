package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * What the planning REST services send the web client: attribute id, value.
 */
public interface CustomAttributeValueDTO extends EObject {
	String getAttributeId();

	String getValue();
}
