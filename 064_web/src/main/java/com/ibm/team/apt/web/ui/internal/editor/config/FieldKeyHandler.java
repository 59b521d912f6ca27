/*
 * Handles key events in the quick filter box: Escape empties the box, and every key then signals a
 * change to the owner.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;

class FieldKeyHandler implements IEventHandler<KeyboardEvent> {

	final PlanModesWidget.QuickQueryTextField owner;

	FieldKeyHandler(PlanModesWidget.QuickQueryTextField field) {
		this.owner = field;
	}

	
	public void handle(KeyboardEvent event) {
		switch (event.keyCode) {
		// 27 is the Escape key
		case 27: {
			owner.fTextField.value = ""; //$NON-NLS-1$
		}
		
		}
		// This runs after the switch for every key code, so ordinary typing also triggers a
		// change.
		owner.onChange();
	}
}
