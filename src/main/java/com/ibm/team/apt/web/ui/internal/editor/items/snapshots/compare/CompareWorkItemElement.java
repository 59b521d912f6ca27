package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

import com.ibm.team.apt.web.client.internal.dto.CompareSnapshotWorkItemMemberDTO;

/**
 * Represents a work item in the view
 */
public class CompareWorkItemElement extends AbstractCompareElement {

	private final CompareSnapshotWorkItemMemberDTO fRemovedWI;
	private final CompareSnapshotWorkItemMemberDTO fAddedWI;
	private final CompareSnapshotWorkItemMemberDTO fModifiedWI;
	
	/**
	 * Initializes the super class with given parameters and stores the work items of each category.
	 * 
	 * @param id : identifier of the element
	 * @param modifiedWI : the modified work item, if any
	 * @param removedWI : the removed work item, if any
	 * @param addedWI : the added work item, if any
	 * @param groupElement : the group the element belongs to
	 */
	public CompareWorkItemElement(String id, CompareSnapshotWorkItemMemberDTO modifiedWI, CompareSnapshotWorkItemMemberDTO removedWI, CompareSnapshotWorkItemMemberDTO addedWI, CompareGroupElement groupElement) {
		// The label is always empty; rows are keyed by id and group only.
		super(id, "", groupElement); //$NON-NLS-1$
		// Each of the three may be null; the cell for that column then shows the placeholder. The
		// constructor's argument order differs from the field order.
		fRemovedWI = removedWI;
		fAddedWI = addedWI;
		fModifiedWI = modifiedWI;
	}
	
	public CompareSnapshotWorkItemMemberDTO getAddedWI() {
		return fAddedWI;
	}
	
	public CompareSnapshotWorkItemMemberDTO getModifiedWI() {
		return fModifiedWI;
	}
	
	public CompareSnapshotWorkItemMemberDTO getRemovedWI(){
		return fRemovedWI;
	}
	
	// the work items rows do not have a row header
	public boolean isSubRowHeaderAttribute() {
		// Always false for work item rows.
		return false;
	}
}
