package com.ibm.team.tpt.internal.common.mspimport.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * A state of a workflow in which work counts as done.
 */
public interface DoneStatesDTO extends EObject {

	String getIdentifier();

	void setIdentifier(String newIdentifier);

	void unsetIdentifier();

	boolean isSetIdentifier();

	String getName();

	void setName(String newName);

	void unsetName();

	boolean isSetName();
}
