/*
 * Single callback for a key-down event, returning a boolean.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.dom.events.KeyboardEvent;

public interface IKeyboardHandler {
	public boolean onKeyDown(KeyboardEvent e);
}
