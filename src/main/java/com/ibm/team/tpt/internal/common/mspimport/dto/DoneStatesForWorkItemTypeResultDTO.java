package com.ibm.team.tpt.internal.common.mspimport.dto;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * The done states of the work item types of a project area.
 */
public interface DoneStatesForWorkItemTypeResultDTO extends EObject {

	List getDoneStatesForWorkItemTypes();

	void unsetDoneStatesForWorkItemTypes();

	boolean isSetDoneStatesForWorkItemTypes();
}
