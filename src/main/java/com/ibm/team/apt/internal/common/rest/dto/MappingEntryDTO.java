package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * What the planning REST services send the web client: values, key.
 */
public interface MappingEntryDTO extends EObject {
	List getValues();

	String getKey();

	void setKey(String value);
}
