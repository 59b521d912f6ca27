package com.ibm.team.tpt.internal.common.mspimport.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * The progress of an import task: what it has created and updated so far, what is still to come,
 * and how it ended.
 */
public interface ImportProgressDTO extends EObject {

	int getWorkItemsCreated();

	void setWorkItemsCreated(int newWorkItemsCreated);

	void unsetWorkItemsCreated();

	boolean isSetWorkItemsCreated();

	long getAvgTimePerWorkItem();

	void setAvgTimePerWorkItem(long newAvgTimePerWorkItem);

	void unsetAvgTimePerWorkItem();

	boolean isSetAvgTimePerWorkItem();

	String getSummaryMessage();

	void setSummaryMessage(String newSummaryMessage);

	void unsetSummaryMessage();

	boolean isSetSummaryMessage();

	String getProgressState();

	void setProgressState(String newProgressState);

	void unsetProgressState();

	boolean isSetProgressState();

	int getWorkItemsUpdated();

	void setWorkItemsUpdated(int newWorkItemsUpdated);

	void unsetWorkItemsUpdated();

	boolean isSetWorkItemsUpdated();

	int getWorkItemsToBeCreated();

	void setWorkItemsToBeCreated(int newWorkItemsToBeCreated);

	void unsetWorkItemsToBeCreated();

	boolean isSetWorkItemsToBeCreated();

	int getWorkItemsToBeUpdated();

	void setWorkItemsToBeUpdated(int newWorkItemsToBeUpdated);

	void unsetWorkItemsToBeUpdated();

	boolean isSetWorkItemsToBeUpdated();

	int getDuplicateWorkItems();

	void setDuplicateWorkItems(int newDuplicateWorkItems);

	void unsetDuplicateWorkItems();

	boolean isSetDuplicateWorkItems();

	boolean isIsSuccessful();

	void setIsSuccessful(boolean newIsSuccessful);

	void unsetIsSuccessful();

	boolean isSetIsSuccessful();
}
