package com.ibm.team.foundation.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

/**
 * Provides text and images from a given object from the pattern item vocabulary
 * 
 * This should be extended to contribute text and image for objects
 */
public interface IServerLabelProvider {
	/**
	 * Provides a text for the given object.
	 * 
	 * @param context the label provider context
	 * @param object
	 *            the object to get text for
	 * @return a text for the objet
	 * @throws TeamRepositoryException on any service error
	 */
	public String getText(ServerLabelProviderContext context, Object object) throws TeamRepositoryException;
	
	/**
	 * Provides a text for the given object.
	 * 
	 * @param object
	 *            the object to get text for
	 * @return a text for the objet
	 * @throws TeamRepositoryException on any service error
	 */
	public String getText(Object object) throws TeamRepositoryException;
	
	/**
	 * Provides an image representation for the given object.
	 * 
	 * @param object
	 *            the object to get image for
	 * @return an image representation for the object
	 * @throws TeamRepositoryException on any service error
	 */
	public URL getImageUrl(Object object) throws TeamRepositoryException;

	/**
	 * Provides an image representation for the given object.
	 * 
	 * @param object
	 *            the object to get image for
	 * @param defaultImageURL image to be used as a fallback if there's any problem in building the URL.
	 * @return an image representation for the object
	 * @throws TeamRepositoryException on any service error
	 */
	public URL getImageUrl(Object object, URL defaultImageURL) throws TeamRepositoryException;
	
}
