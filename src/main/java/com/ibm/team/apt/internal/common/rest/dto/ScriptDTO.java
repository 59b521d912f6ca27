package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * A data transfer object of the planning REST services.
 */
public interface ScriptDTO extends EObject {
	String getName();

	void setName(String value);

	String getSource();

	void setSource(String value);
}
