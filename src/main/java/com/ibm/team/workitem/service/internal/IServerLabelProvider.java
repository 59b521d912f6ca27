package com.ibm.team.workitem.service.internal;

import java.net.URL;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Gives the label text and the icon of the values of a work item attribute, on the server.
 */
public interface IServerLabelProvider {

	/**
	 * @param value a value of the attribute
	 * @return the text that labels the value
	 * @throws TeamRepositoryException when the value cannot be read
	 */
	String getText(Object value) throws TeamRepositoryException;

	/**
	 * @param value a value of the attribute
	 * @return the URL of the value's icon, or null when it has none
	 * @throws TeamRepositoryException when the value cannot be read
	 */
	URL getImageUrl(Object value) throws TeamRepositoryException;
}
