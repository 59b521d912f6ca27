/*
 * Action that can also be handled with the widget, DOM event and element that triggered it.
 */
package com.ibm.team.rtc.foundation.web.ui.actions;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;

public interface IEventAction extends IAction {
	void handleWithEvent(_Widget widget, Event event, HTMLElement location);
}
