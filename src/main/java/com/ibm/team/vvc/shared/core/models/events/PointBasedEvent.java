/*
 * Base for events tied to a point. It adds a persisted point reference to ScopeEvent, and each
 * constructor passes straight through to the matching parent constructor.
 */
package com.ibm.team.vvc.shared.core.models.events;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

public abstract class PointBasedEvent extends ScopeEvent {

	public PointBasedEvent() {
		super();
	}
	
	public PointBasedEvent(boolean genId) {
		super(genId);
	}
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#point")
	private String point;
	
	public String getPoint() {
		return point;
	}
	
	public void setPoint(String point) {
		this.point = point;
	}	
}
