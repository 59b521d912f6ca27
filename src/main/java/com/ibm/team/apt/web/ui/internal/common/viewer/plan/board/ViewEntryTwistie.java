/*
 * Twistie that mirrors a view entry's expansion in the viewer. The database value true means
 * collapsed, which is the case when the entry has no expansion hull. Clicks write the inverse
 * value to the viewer.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.SimpleTwistie;
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer;

public class ViewEntryTwistie extends SimpleTwistie {

	public static class ViewEntryTwistieParameters extends _Widget._WidgetParameters {
		public IViewEntry<?> fViewEntry;
		public IViewModelViewer fViewer;

		public native ViewEntryTwistieParameters fViewEntry(IViewEntry<?> viewEntry);
		public native ViewEntryTwistieParameters fViewer(IViewModelViewer viewer);
	}
	
	private final IViewEntry<?> fViewEntry;
	private final IViewModelViewer fViewer;
	
	public ViewEntryTwistie(ViewEntryTwistieParameters args) {
		fViewEntry = args.fViewEntry;
		fViewer = args.fViewer;
	}

	@Override
	public void setGadgetValue(Object value) {
		super.setGadgetValue(value);
		
		// Writes to the viewer only when the value differs. When refreshGadget sets the value read
		// from the viewer, nothing is written back.
		if (getDatabaseValue() != getGadgetValue().booleanValue()) {
	       setDatabaseValue(value);
	    }
	}

	/**
	 * Syncs the twistie and the parent's collapsed state with the viewer's expansion state.
	 */
	@Override
	public void refreshGadget() {
		boolean value = getDatabaseValue();

		setGadgetValue(value);
		// Keeps the parent's collapsed flag consistent with the value just read.
		if (getParent() != null && getParent().isCollapsed() != value) {
			getParent().setIsCollapsed(value);
		}
	}

	public boolean getDatabaseValue() {
		// A parent that cannot collapse always reads as expanded.
		if (getParent() != null && !getParent().isCollapsible()) {
			return false;
		}
		return fViewer.getExpansionHull((IViewEntry<? extends IMappable>) fViewEntry) == null;
	}

	public void setDatabaseValue(Object value) {
		// Stores the inverse: collapsed (true) sets the expanded state to false.
		fViewer.setExpandedState((IViewEntry<? extends IMappable>) fViewEntry, !(Boolean) value);
	}

	public boolean onMouseClick(MouseEvent event) {
		// Only clicks inside the twistie are handled and stopped. The toggle goes to the viewer;
		// the gadget value is not changed here.
		if (dojo.isDescendant(event.target, domNode)) {
			dojo.stopEvent(event);
			setDatabaseValue(!getGadgetValue());
			return true;
		}
		return false;
	}

}
