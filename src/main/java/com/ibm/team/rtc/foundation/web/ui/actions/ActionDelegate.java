package com.ibm.team.rtc.foundation.web.ui.actions;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IActionItem;

/**
 * This forwards everything to one IAction. Item members fall back to defaults when the delegate is
 * not an IActionItem.
 */
public class ActionDelegate extends DojoObject implements IAction, IActionItem, IEventAction {
	
	private IAction fDelegate;

	public ActionDelegate(IAction action) {
		// An assert is not always checked, so a null action surfaces at the first forwarded call.
		assert (action != null);
		fDelegate = action;
	}
	
	@Override
	public int getStyle() {
		if (fDelegate instanceof IActionItem) {
			return ((IActionItem) fDelegate).getStyle();
		}
		// Style 1 is the default when the delegate has no style of its own.
		return 1;
	}
	
	@Override
	public boolean isChecked() {
		if (fDelegate instanceof IActionItem) {
			return ((IActionItem) fDelegate).isChecked();
		}
		return false;
	}

	@Override
	public String getId() {
		return fDelegate.getId();
	}

	@Override
	public String getName() {
		return fDelegate.getName();
	}

	@Override
	public String getIconUrl() {
		return fDelegate.getIconUrl();
	}

	/**
	 * Indicates whether this action can handle the current selection.
	 * 
	 * @return <code>true</code> if this action can handle the current
	 *         selection
	 */
	public boolean canHandle() {
		return fDelegate.canHandle();
	}

	/**
	 * Handles the current selection of the user interface element sourcing
	 * this item.
	 */
	public void handle() {
		fDelegate.handle();
	}

	@Override
	public void handleWithEvent(_Widget widget, Event event, HTMLElement location) {
		// Only event-aware delegates receive the widget, event and location. Others get a plain
		// handle().
		if (fDelegate instanceof IEventAction) {
			((IEventAction) fDelegate).handleWithEvent(widget, event, location);
		} else {
			this.handle();
		}
	}

}
