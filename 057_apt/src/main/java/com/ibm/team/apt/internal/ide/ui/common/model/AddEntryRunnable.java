/*
 * Adds one non-root outline entry to the viewer under its parent. It then runs the inherited
 * update and reapplies saved expansion state to the entry's visible subtree. The constructor
 * rejects root entries, so each added entry has a parent entry.
 */
package com.ibm.team.apt.internal.ide.ui.common.model;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.core.runtime.Assert;

/**
 * The AddEntryRunnable class implements a runnable for adding an entry to the
 * viewer.
 */
class AddEntryRunnable extends OutlineEntryUpdateRunnable
{
	public AddEntryRunnable(OutlineModelViewer outlineViewer, OutlineEntry<?> anEntry) {
		super(outlineViewer, anEntry);
		Assert.isLegal(!anEntry.isRootEntry(), "Can't add root entry to viewer!");
	}
	
	@Override
    protected void doRun()
	{
		OutlineEntry<?> entry = getEntry();
		OutlineEntry<?> parentEntry = (OutlineEntry<?>)entry.getParent();
		// A root parent is not passed to the viewer; the entry's model is used as the parent
		// element instead.
		Object parentElement = parentEntry.isRootEntry() ? entry.getModel() : parentEntry;
		getViewer().add(parentElement, entry);
		super.doRun();
		restoreState(entry);
	}
	
	private void restoreState(OutlineEntry<?> entry)
	{
		if(entry.isVisible())
		{
			UnfilteredState state = entry.getUnfiltered();
			if(state != null)
			{
				getViewer().setExpandedState(entry, state.wasExpanded());
				// The state is cleared once applied, and children are visited only while entries
				// are visible and have saved state.
				entry.setUnfilteredState(null);
				for(IViewEntry<?> e: entry.getChildren())
					restoreState((OutlineEntry<?>) e);
			}
		}
	}
}
