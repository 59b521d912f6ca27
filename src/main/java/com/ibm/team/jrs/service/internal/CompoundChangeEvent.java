/*
 * Bundles several change events into one that can be handed to a recorder in a single call.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSChangeEventRecorder;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

public class CompoundChangeEvent implements IJRSChangeEvent {

	private ArrayList<IJRSChangeEvent> events = new ArrayList<IJRSChangeEvent>();
	
	public void add(IJRSChangeEvent event){
		events.add(event);
	}
	
	public void addAll(List<IJRSChangeEvent> events){
		this.events.addAll(events);
	}
	
	public void recordChanges(IJRSChangeEventRecorder recorder)
			throws TeamRepositoryException {

		// Events are recorded in the order they were added; an exception from one stops the rest.
		for (IJRSChangeEvent event: events)
			event.recordChanges(recorder);
	}

}
