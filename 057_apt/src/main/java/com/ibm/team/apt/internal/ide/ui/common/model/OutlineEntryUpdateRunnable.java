package com.ibm.team.apt.internal.ide.ui.common.model;

import org.eclipse.core.runtime.Assert;

/**
 * Base class for runnables that process the pending updates of an outline entry.
 */
abstract class OutlineEntryUpdateRunnable extends OutlineModelViewerRunnable {
	private final OutlineEntry<?> fEntry;
	
	public OutlineEntryUpdateRunnable(OutlineModelViewer viewer, OutlineEntry<?> entry) {
		super(viewer);
		Assert.isLegal(entry != null);
		fEntry= entry;
	}
		
	@Override
	protected void doRun() {
		// Commits the entry's pending state and disposes its removed children, recursing into
		// children when the state includes their updates.
		fEntry.processUpdate();
	}
	
	protected OutlineEntry<?> getEntry() {
		return fEntry;
	}
}
