package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * What the planning REST services send the web client: label, enabled, color, priority, expression.
 */
public interface ColorizeDTO extends EObject {
	String getLabel();
}
