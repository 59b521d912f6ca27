package com.ibm.team.foundation.common;

import java.net.URL;

/**
 * A kind of event that feeds and notifications show, as contributed by a plug-in.
 */
public interface IEventType {

	/**
	 * @return the category of the news items of this type
	 */
	String getCategoryId();

	/**
	 * @return the URL of the icon of the event type, or <code>null</code> if it has none
	 */
	URL getIconUrl();
}
