package com.ibm.team.workitem.service.internal;

import java.net.URL;

/**
 * Gives the label text and the icon of the values of a work item attribute, on the server.
 */
public interface IServerLabelProvider {

	/**
	 * @param value a value of the attribute
	 * @return the text that labels the value
	 */
	String getText(Object value);

	/**
	 * @param value a value of the attribute
	 * @return the URL of the value's icon, or null when it has none
	 */
	URL getImageUrl(Object value);
}
