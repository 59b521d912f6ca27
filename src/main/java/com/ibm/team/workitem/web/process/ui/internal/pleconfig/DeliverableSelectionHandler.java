/*
 * Handles a change on a deliverable drop-down: reads the selected value and stores it as the
 * attribute id on each binding in the page's shared static link-binding list whose link type
 * matches the cell's, then marks the page dirty.
 */
package com.ibm.team.workitem.web.process.ui.internal.pleconfig;

import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;

class DeliverableSelectionHandler implements IEventHandler<Event> {
	
	final WorkItemsPLEMappingPage.LinkMappingDeliverableDropdownCell cell;
	
	private final HTMLSelectElement result;

	DeliverableSelectionHandler(WorkItemsPLEMappingPage.LinkMappingDeliverableDropdownCell cell, HTMLSelectElement result) {
		this.cell = cell;
		this.result = result;	
	}
	public void handle(Event event) {
		

		final String selectedDeliverableId = result.value;
		final String linkTypeId = cell._linkTypeId;
		
		for (WorkItemsPLEMappingPage.PLEWorkItemLinkBinding b : WorkItemsPLEMappingPage.fLinkBindingModel._linkBindingList) {
			
			// If no binding matches, nothing changes and the page stays clean.
			if(b._linkTypeId.equals(linkTypeId)) {
				
				b.setAttributeId(selectedDeliverableId);
				
				// Runs once for each matching binding, not once per event.
				WorkItemsPLEMappingPage.setDirtyFlag(cell._page);
				
			}
			
		}
		
	}

}
