/*
 * Callbacks for a focus gain and a focus loss, each given the DOM event.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.dom.events.Event;

public interface IFocusListener {
	public void onFocusGain(Event e);
	
	public void onFocusLost(Event e);
}
