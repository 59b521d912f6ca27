/*
 * Bundles what a drag-and-drop move needs to know about where an item would land. It holds the
 * view entry under the cursor, the drop location relative to that entry as ItemMovePolicy defines
 * it, and the SWT drop event. All three are set in the constructor and only read afterwards.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.ide.ui.common.structure.ItemMovePolicy;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Defines a possible drop target for a move operation.
 */
public class DropTarget {
	
	private IViewEntry<?> fTargetEntry;
	private ItemMovePolicy.DropLocation fLocation;
	private DropTargetEvent fEvent;
	
	public DropTarget(IViewEntry<?> targetEntry, ItemMovePolicy.DropLocation location, DropTargetEvent event) {
		fTargetEntry = targetEntry;
		fLocation = location;
		fEvent = event;
	}
	
	public IViewEntry<?> getTargetEntry() {
		return fTargetEntry;
	}
	
	public ItemMovePolicy.DropLocation getLocation() {
		return fLocation;
	}
	
	public DropTargetEvent getEvent() {
		return fEvent;
	}
	
}
