/*
 * On a click in the quick filter box, selects the text already there so that typing replaces it. A
 * box that is empty or shows the placeholder is instead cleared, along with the stored filter
 * value, and a change is signalled.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;

class FieldClickHandler implements IEventHandler<MouseEvent> {

	final PlanModesWidget.QuickQueryTextField owner;

	FieldClickHandler(PlanModesWidget.QuickQueryTextField field) {
		this.owner = field;
	}

	public void handle(MouseEvent event) {
		if (owner.fTextField.value != "" //$NON-NLS-1$
				&& owner.fTextField.value != "Type to Filter") { //$NON-NLS-1$
			owner.fTextField.select();
		} else {
			owner.fTextField.value = ""; //$NON-NLS-1$
			owner.fFilterValue = ""; //$NON-NLS-1$
			owner.onChange();
		}
	}
}
