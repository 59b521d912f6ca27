/*
 * Fans one indexing registration out to several index events, passing the same recorder to each.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IJRSIndexRecorder;

import java.util.ArrayList;
import java.util.List;

public class CompoundIndexEvent implements IJRSIndexEvent {

	private ArrayList<IJRSIndexEvent> events;

	public CompoundIndexEvent() {
		super();
		events = new ArrayList<IJRSIndexEvent>();
	}

	public void add(IJRSIndexEvent event) {
		events.add(event);
	}

	public void addAll(List<IJRSIndexEvent> events) {
		this.events.addAll(events);
	}

	@SuppressWarnings("deprecation")
	public void registerIndexingChanges(IJRSIndexRecorder recorder) {
		// Runs events in the order they were added.
		for (IJRSIndexEvent event : events) {
			event.registerIndexingChanges(recorder);
		}
	}
}
