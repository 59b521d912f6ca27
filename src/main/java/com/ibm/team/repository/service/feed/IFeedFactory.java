package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributor;


/**
 * Makes the parts of the feed being answered: the feed service hands one to
 * each change event renderer, for the request it serves.
 */
public interface IFeedFactory {

	/**
	 * @return a new entry for the change event
	 */
	public IFeedEntry createEntry(IChangeEvent event);

	/**
	 * @param uri the address the link points to; a relative one is taken from
	 *        the public root of the server
	 */
	public IFeedLink createLink(String uri);

	public IFeedCategory createCategory(String term);

	/**
	 * @param type the kind of text; HTML when null
	 */
	public IFeedText createText(String text, IFeedText.Type type);

	/**
	 * @return the person for the contributor, with its details when it has
	 *         some
	 */
	public IFeedPerson createPerson(IContributor contributor);

	/**
	 * @return the contributor who asked for the feed
	 */
	public IContributor getAuthenticatedContributor();
}
