package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * What the planning REST services send the web client: name, source.
 */
public interface ScriptDTO extends EObject {
	String getName();

	String getSource();
}
