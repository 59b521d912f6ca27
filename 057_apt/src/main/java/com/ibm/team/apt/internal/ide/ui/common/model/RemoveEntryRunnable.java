/*
 * Removes a non-root entry from the viewer and can first store each item's expanded flag on its
 * entry as an UnfilteredState.
 */
package com.ibm.team.apt.internal.ide.ui.common.model;

import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.core.runtime.Assert;

class RemoveEntryRunnable extends OutlineEntryUpdateRunnable {

	private final boolean fSaveState;
	
	public RemoveEntryRunnable( OutlineModelViewer viewer, OutlineEntry<?> entry, boolean saveState) {
		super(viewer, entry);
		fSaveState= saveState;
		Assert.isLegal( !entry.isRootEntry(), "Can't remove root entry from viewer!");
	}
	
	@Override
	protected void doRun() {
		OutlineEntry<?> entry= getEntry();
		
		// State must be saved before remove; once the items are gone, findOutlineItem cannot find
		// them.
		if( fSaveState ) {
			saveState( entry );
		}
		getViewer().remove( entry);
		super.doRun();
	}
	
	/**
	 * Recursion stops at any entry that has no item in the viewer, so children of such an entry
	 * are not visited.
	 */
	private void saveState( OutlineEntry<?> entry ) {
		OutlineItem outlineItem= getViewer().findOutlineItem( entry );
		if( null != outlineItem ) {
			UnfilteredState unfilteredState= new UnfilteredState();
			unfilteredState.setExpanded( outlineItem.getExpanded());
			entry.setUnfilteredState( unfilteredState);
			for (IViewEntry<?> child : entry.getChildren()) {
				saveState( (OutlineEntry<?>) child);
			}
		}
	}
}
