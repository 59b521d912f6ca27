package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

/**
 * Finds the change events of a kind of feed, from the parameters of the feed
 * request. Each is contributed through an extension and picked by the request.
 */
public interface IFeedItemQuery {

	/**
	 * What a query found: the change events of the feed, with what the feed
	 * service needs to cache the feed document and title it.
	 */
	public static class Response {
		/** The change events, newest first. */
		public final Collection<IChangeEvent> _items;
		/** The key the feed document is cached under, or null not to cache it. */
		public final String _cacheKey;
		/** When the cached document was made, or null. */
		public final Timestamp _cacheAge;
		/** The title of the feed, or null for the default title. */
		public final String _feedTitle;

		public Response(Collection<IChangeEvent> items, String cacheKey, Timestamp cacheAge, String feedTitle) {
			_items = items;
			_cacheKey = cacheKey;
			_cacheAge = cacheAge;
			_feedTitle = feedTitle;
		}
	}

	/**
	 * @param queryParms the parameters of the feed request
	 * @return the key the feed document for these parameters is cached under,
	 *         or null when it isn't cached
	 */
	public String getCacheKey(Map<String, String[]> queryParms);

	/**
	 * @param queryParms the parameters of the feed request
	 * @param since only events after this time, or null for all
	 * @param maxResults at most this many events
	 */
	public Response getItems(Map<String, String[]> queryParms, Timestamp since, int maxResults)
			throws FeedItemNotFoundException, FeedBadRequestException, TeamRepositoryException;
}
