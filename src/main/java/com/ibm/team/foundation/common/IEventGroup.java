package com.ibm.team.foundation.common;

import java.net.URL;
import java.util.Collection;

/**
 * A named group of event types, which a user can show or hide together.
 */
public interface IEventGroup {

	String getId();

	String getName();

	/**
	 * @return the URL of the icon of the group, or <code>null</code> if it has none
	 */
	URL getIconUrl();

	/**
	 * @return the ids of the event types in the group
	 */
	Collection<String> getEventTypeIds();

	/**
	 * @return whether the events of the group are shown when the user has not chosen
	 */
	boolean isVisibleByDefault();
}
