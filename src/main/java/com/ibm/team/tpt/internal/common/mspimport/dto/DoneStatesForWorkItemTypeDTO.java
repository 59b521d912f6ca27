package com.ibm.team.tpt.internal.common.mspimport.dto;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * The done states of one work item type.
 */
public interface DoneStatesForWorkItemTypeDTO extends EObject {

	String getWorkItemTypeId();

	void setWorkItemTypeId(String newWorkItemTypeId);

	void unsetWorkItemTypeId();

	boolean isSetWorkItemTypeId();

	List getDoneStates();

	void unsetDoneStates();

	boolean isSetDoneStates();
}
