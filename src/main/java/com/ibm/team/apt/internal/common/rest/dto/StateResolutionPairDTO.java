package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * A data transfer object of the planning REST services.
 */
public interface StateResolutionPairDTO extends EObject {
	String getState();

	void setState(String value);

	String getResolution();

	void setResolution(String value);
}
