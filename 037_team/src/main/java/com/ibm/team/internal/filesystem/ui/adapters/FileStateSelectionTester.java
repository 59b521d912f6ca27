/*
 * Filters history entries, keeping those whose target item's state equals a given state id.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.jface.viewers.IFilter;

public class FileStateSelectionTester implements IFilter {

    private StateId selectedState;

    public FileStateSelectionTester(StateId fileItem) {
	this.selectedState = fileItem;
    }

    @Override
    public boolean select(Object entry) {
	IHistoryEntry histEnt = (IHistoryEntry) entry;
	AbstractFileSystemItemWrapper wrapper = histEnt.getTargetItem();
	// Entries without a target item are rejected. A non-IHistoryEntry argument throws
	// ClassCastException at the cast above.
	if (wrapper != null && wrapper.getFileItem().equals(selectedState)) {
	    return true;
	} else {
	    return false;
	}

    }

}
