/*
 * Pushes changes to the given properties of a non-root entry into its viewer item. It then runs
 * the superclass step.
 */
package com.ibm.team.apt.internal.ide.ui.common.model;

import org.eclipse.core.runtime.Assert;

class UpdateEntryRunnable extends OutlineEntryUpdateRunnable {

	private final String[] fProperties;
	
	public UpdateEntryRunnable( OutlineModelViewer viewer, OutlineEntry<?> entry, String[] properties) {
		super(viewer, entry);
		Assert.isLegal( !entry.isRootEntry(), "Can't update root entry!");
		fProperties= properties;
	}

	@Override
	protected void doRun() {
		getViewer().update( getEntry(), fProperties);
		super.doRun();
	}
}
