package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.feed.IFeedItemQuery;

/**
 * A feedItemQuery extension element: the id a feed request names the query
 * by, and the extension service that implements it.
 */
public interface IFeedItemQueryDescriptor {

	public String getIdAttribute();

	/**
	 * @return the descriptor of the element's extensionService child, or null
	 *         when it has none
	 */
	public IExtensionServiceElementDescriptor<IFeedItemQuery> getExtensionServiceElementDescriptor();
}
