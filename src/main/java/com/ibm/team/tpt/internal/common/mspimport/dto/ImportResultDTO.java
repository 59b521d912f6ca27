package com.ibm.team.tpt.internal.common.mspimport.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * The answer to a request to import a Microsoft Project file: the id of the import task that runs
 * it.
 */
public interface ImportResultDTO extends EObject {

	String getTaskId();

	void setTaskId(String newTaskId);

	void unsetTaskId();

	boolean isSetTaskId();
}
