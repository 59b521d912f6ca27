package com.ibm.team.links.common;

import java.util.Collection;

/**
 * The links that a link query found: a collection of {@link ILink}s that can be
 * split by the id of their link type.
 */
public interface ILinkCollection extends Collection<ILink> {

	/**
	 * @param linkTypeId the id of a link type
	 * @return the links of this collection whose type has the given id; an empty
	 *         collection when there are none
	 */
	Collection<ILink> getLinksById(String linkTypeId);

	/**
	 * @return the ids of the link types of the links in this collection, each once
	 */
	Collection<String> getLinkTypeIds();
}
