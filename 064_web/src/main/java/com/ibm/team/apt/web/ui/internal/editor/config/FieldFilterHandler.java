/*
 * Resets the owner's filter when the quick filter box is empty once whitespace is trimmed; a box
 * with any other text is left untouched here.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;

class FieldFilterHandler implements IEventHandler<Event> {

	final PlanModesWidget.QuickQueryTextField owner;

	FieldFilterHandler(PlanModesWidget.QuickQueryTextField field) {
		this.owner = field;
	}

	
	public void handle(Event event) {
		String filterVal = dojo.trim(owner.fTextField.value);
		// Because the value is trimmed first, a box holding only spaces also counts as reset.
		if(filterVal.length() == 0) // when the filter box value has reset
		{
			owner.resetFilter();
		}

	}
}
