package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * What the planning REST services send the web client: values, key.
 */
public interface MappingEntryDTO extends EObject {
	String getKey();
}
