/*
 * Wraps an IAction as an action item and passes id, name, icon, enablement and handling through to
 * it. Style and checked state come from the wrapped action only when it is an AbstractAction;
 * otherwise the defaults 1 and false apply.
 */
package com.ibm.team.rtc.foundation.web.ui.actions;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IActionItem;

public class ActionItem extends DojoObject implements IActionItem, IEventAction {

	private IAction fAction;

	public ActionItem(IAction action) {
		assert (action != null);
		fAction = action;
	}
	
	@Override
	public String getId() {
		return fAction.getId();
	}
	
	@Override
	public String getName() {
		return fAction.getName();
	}

	@Override
	public String getIconUrl() {
		return fAction.getIconUrl();
	}
	
	@Override
	public int getStyle() {
		if (fAction instanceof AbstractAction) {
			return ((AbstractAction) fAction).getStyle();
		}
		return 1;
	}
	
	@Override
	public boolean isChecked() {
		if (fAction instanceof AbstractAction) {
			return ((AbstractAction) fAction).isChecked();
		}
		return false;
	}
	
	@Override
	public boolean canHandle() {
		if (fAction != null) {
			return fAction.canHandle();
		}
		// With no wrapped action the item reports that it can handle.
		return true;
	}
	
	@Override
	public void handle() {
		fAction.handle();		
	}
	
	@Override
	public void handleWithEvent(_Widget widget, Event event, HTMLElement location) {
		// Event details reach the wrapped action only if it implements IEventAction; otherwise
		// they are dropped and plain handle runs.
		if (fAction instanceof IEventAction) {
			((IEventAction) fAction).handleWithEvent(widget, event, location);
		} else {
			this.handle();
		}				
	}
	
	protected IAction getAction() {
		return fAction;
	}
}
