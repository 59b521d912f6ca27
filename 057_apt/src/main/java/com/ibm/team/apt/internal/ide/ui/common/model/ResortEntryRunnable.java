/*
 * Re-sorts the children of an entry in place; for the root entry, null is passed, which sorts the
 * outline's root item.
 */
package com.ibm.team.apt.internal.ide.ui.common.model;

class ResortEntryRunnable extends OutlineEntryUpdateRunnable {
	
	public ResortEntryRunnable(OutlineModelViewer viewer, OutlineEntry<?> entry) {
		super(viewer, entry);
	}
	
	@Override
	protected void doRun() {
		OutlineEntry<?> entry= getEntry();
		OutlineEntry<?> resortEntry= entry.isRootEntry() ? null : entry;
		getViewer().resort( resortEntry);
		super.doRun();
	}
}
