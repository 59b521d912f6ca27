/*
 * Builds an event for one collection change that carries the verb, with the changed resource as
 * its object and the collection as both target and source. The collection must also be an
 * IResourceHandle and an IComponent, or the casts throw ClassCastException.
 */
package com.ibm.team.lpa.collections;

import com.ibm.team.lpa.events.Event;
import com.ibm.team.lpa.events.EventSource;
import com.ibm.team.lpa.events.IVerb;
import com.ibm.team.lpa.resources.IComponent;
import com.ibm.team.lpa.resources.IResourceHandle;

public class CollectionEvent extends Event {

	protected CollectionEvent(final IResourceCollection<?> collection, final IVerb verb, final IResourceHandle resource) {
		super(verb);
		addObject(resource);
		addTarget((IResourceHandle)collection);
		setSource(new EventSource(null, (IComponent) collection, null));
	}
}
