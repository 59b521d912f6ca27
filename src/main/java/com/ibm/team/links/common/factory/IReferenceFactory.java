package com.ibm.team.links.common.factory;

import java.net.URI;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.internal.links.impl.ReferenceFactory;
import com.ibm.team.repository.common.IItemHandle;

/**
 * Creates the references that stand at the ends of links: to items of the repository, or to
 * resources by their URI.
 */
public interface IReferenceFactory {
	IReferenceFactory INSTANCE = new ReferenceFactory();

	/**
	 * @return a reference to the item
	 */
	IItemReference createReferenceToItem(IItemHandle item);

	/**
	 * @return a reference to the item, with the comment
	 */
	IItemReference createReferenceToItem(IItemHandle item, String comment);

	/**
	 * @return a reference to the item, with the comment and extra information
	 */
	IItemReference createReferenceToItem(IItemHandle item, String comment, String extraInfo);

	/**
	 * @return a reference to the resource of the URI
	 */
	IURIReference createReferenceFromURI(URI uri);

	/**
	 * @return a reference to the resource of the URI, with the comment
	 */
	IURIReference createReferenceFromURI(URI uri, String comment);

	/**
	 * @return a reference to the resource of the URI, with the comment and extra information
	 */
	IURIReference createReferenceFromURI(URI uri, String comment, String extraInfo);

	/**
	 * @return a reference to the resource of the URI, with the comment, extra information and the
	 *         content type of the resource
	 */
	IURIReference createReferenceFromURI(URI uri, String comment, String extraInfo, String contentType);
}
