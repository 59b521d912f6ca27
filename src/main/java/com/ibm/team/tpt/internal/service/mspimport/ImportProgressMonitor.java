/*
 * An immutable, serializable snapshot of one import job's progress: creation and update counts,
 * duplicates, average time per work item, success flag, messages and state. Progress is reported
 * by building a new instance rather than changing one. Equality is by value, which lets a
 * distributed map's replace compare an expected snapshot by content.
 */
package com.ibm.team.tpt.internal.service.mspimport;

import java.io.Serializable;

public class ImportProgressMonitor implements Serializable {

	private static final long serialVersionUID = 7400472295622776147L;
	private final int fWorkItemsCreated;
	private final int fWorkItemsToBeCreated;
	private final int fWorkItemsUpdated;
	private final int fWorkItemsToBeUpdated;
	private final int fDuplicateWorkItems;
	private final long fAvgTimePerWorkItem;
	private final boolean fIsSuccessful;
	private final String fMessages;
	private final ImportProgressStates fProgressState;

	public ImportProgressMonitor(int workItemsCreated, int workItemsToBeCreated, int workItemsUpdated,
			int workItemsToBeUpdated, int duplicateWorkItems, long avgTimePerWorkItem, boolean isSuccessful,
			String messages, ImportProgressStates progressState) {
		fWorkItemsCreated = workItemsCreated;
		fWorkItemsToBeCreated = workItemsToBeCreated;
		fWorkItemsUpdated = workItemsUpdated;
		fWorkItemsToBeUpdated = workItemsToBeUpdated;
		fDuplicateWorkItems = duplicateWorkItems;
		fAvgTimePerWorkItem = avgTimePerWorkItem;
		fIsSuccessful = isSuccessful;
		fMessages = messages;
		fProgressState = progressState;
	}

	public int getWorkItemsCreated() {
		return fWorkItemsCreated;
	}

	public int getWorkItemsToBeCreated() {
		return fWorkItemsToBeCreated;
	}

	public int getWorkItemsUpdated() {
		return fWorkItemsUpdated;
	}

	public int getWorkItemsToBeUpdated() {
		return fWorkItemsToBeUpdated;
	}

	public long getAvgTimePerWorkItem() {
		return fAvgTimePerWorkItem;
	}

	public int getDuplicateWorkItems() {
		return fDuplicateWorkItems;
	}

	public boolean isSuccessful() {
		return fIsSuccessful;
	}

	public String getMessages() {
		return fMessages;
	}

	public ImportProgressStates getProgressState() {
		return fProgressState;
	}

	/**
	 * Two monitors are equal when all nine fields match; the state and messages comparisons treat
	 * two nulls as equal.
	 */
	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// This is an exact class match, so an instance of a subclass never equals an instance of
		// this class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ImportProgressMonitor other = (ImportProgressMonitor) obj;
		if (fWorkItemsCreated != other.fWorkItemsCreated) {
			return false;
		}
		if (fWorkItemsToBeCreated != other.fWorkItemsToBeCreated) {
			return false;
		}
		if (fWorkItemsUpdated != other.fWorkItemsUpdated) {
			return false;
		}
		if (fWorkItemsToBeUpdated != other.fWorkItemsToBeUpdated) {
			return false;
		}
		if (fDuplicateWorkItems != other.fDuplicateWorkItems) {
			return false;
		}
		if (fAvgTimePerWorkItem != other.fAvgTimePerWorkItem) {
			return false;
		}
		if (fIsSuccessful != other.fIsSuccessful) {
			return false;
		}
		if (fProgressState == null) {
			if (other.fProgressState != null) {
				return false;
			}
		} else if (!fProgressState.equals(other.fProgressState)) {
			return false;
		}
		if (fMessages == null) {
			if (other.fMessages != null) {
				return false;
			}
		} else if (!fMessages.equals(other.fMessages)) {
			return false;
		}
		return true;
	}

	/**
	 * Combines the fields with the prime 31, leaving out fDuplicateWorkItems; equal objects still
	 * hash equally, since equals compares that field too.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + fWorkItemsCreated;
		result = prime * result + fWorkItemsToBeCreated;
		result = prime * result + fWorkItemsUpdated;
		result = prime * result + fWorkItemsToBeUpdated;
		// The cast keeps only the low 32 bits, so 4294967301 (2^32 + 5) contributes 5.
		result = prime * result + (int) (fAvgTimePerWorkItem);
		result = prime * result + hashCodeForBool(fIsSuccessful);
		result = prime * result + ((fProgressState == null) ? 0 : fProgressState.hashCode());
		result = prime * result + ((fMessages == null) ? 0 : fMessages.hashCode());

		return result;
	}

	/**
	 * Hash code contribution of a boolean value.
	 * 
	 * @param boolVal
	 * @return 1 for true, 0 for false
	 */
	public int hashCodeForBool(boolean boolVal) {
		// Gives true the contribution 1 and false the contribution 0.
		return boolVal ? 1 : 0;
	}
}
