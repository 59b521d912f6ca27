/*
 * Gives one allocation grid entry an action that switches its element into or out of date range
 * edit mode. The element is read from the view entry once, at construction, and the action's id
 * comes from it. The label and handle both read the current mode. Only leaving edit mode
 * recalculates the roll-ups, against the same entry.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab.actions;

import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.web.ui.internal.view.plan.actions.Action;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationElement;
import com.ibm.team.tpt.web.ui.internal.TPTImagePool;

/**
 * Toggles the edit mode of an allocation date range.
 * Leaving edit mode updates the roll-ups of the allocation.
 *
 */
public class EditAllocationAction extends Action {
	private final IViewEntry<? extends IMappable> fAllocationViewEntry;
	private AllocationElement fAllocationElement;
	private final String fID;
	
	public EditAllocationAction(IViewEntry<? extends IMappable> viewEntry) {
		this.fAllocationViewEntry = viewEntry;
		assert this.fAllocationViewEntry != null;
		// The cast assumes the entry wraps an AllocationElement. Any other element throws
		// ClassCastException here.
		this.fAllocationElement = (AllocationElement) this.fAllocationViewEntry.getElement();
		// The id is unique per element. For example, identifier 42 gives edit.allocation.42.
		this.fID = "edit.allocation." + fAllocationElement.getIdentifier(); //$NON-NLS-1$
	}

	@Override
	public String getId() {
		return this.fID;
	}

	@Override
	public String getIconUrl() {
		return TPTImagePool.EDIT.toUri();
	}
	
	@Override
	public String getName() {
		String name = "Edit Date Range"; //$NON-NLS-1$
		// The label names what handle will do next, so while editing it offers to complete.
		if(fAllocationElement.isInEditMode()) {
			name = "Complete Editing date range"; //$NON-NLS-1$
		}
		return name;
	}

	@Override
	public boolean canHandle() {
		return true;
	}

	@Override
	public void handle() {
		if(fAllocationElement.isInEditMode()) {
			fAllocationElement.exitEditMode();
			// Roll-ups are recalculated after exiting, so they use the edited date range.
			fAllocationElement.updateRollUps(fAllocationViewEntry);
		} else {
			fAllocationElement.enterEditMode();
		}
	}
}
