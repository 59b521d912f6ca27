package com.ibm.team.repository.common.feeds;

import java.util.Collection;

/**
 * Knows the object types, verbs and event types of the feeds.
 */
public interface IFeedEventTypeManager {

	Collection<? extends IFeedObjectType> getObjectTypes();

	Collection<? extends IFeedVerb> getVerbs();

	Collection<? extends IFeedEventType> getEventTypes();
}
