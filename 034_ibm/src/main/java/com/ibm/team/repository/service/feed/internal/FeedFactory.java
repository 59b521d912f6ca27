package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.feeds.IFeedEventType;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorDetails;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.feed.IFeedCategory;
import com.ibm.team.repository.service.feed.IFeedEntry;
import com.ibm.team.repository.service.feed.IFeedFactory;
import com.ibm.team.repository.service.feed.IFeedLink;
import com.ibm.team.repository.service.feed.IFeedPerson;
import com.ibm.team.repository.service.feed.IFeedText;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds feed entries, links, categories, texts and persons for one authenticated contributor,
 * with its own copy of the feed parameters and the event type mappings given at construction.
 */
class FeedFactory implements IFeedFactory {
	private static Log _logger = LogFactory.getLog(FeedFactory.class);
	FeedFactory(FeedService feedSvc, IRepositoryItemService itemSvc, Map feedParms, Map<String, IFeedEventType> eTypeMappings) {
		if (feedSvc == null) {
			throw new IllegalArgumentException("feedService must not be null"); //$NON-NLS-1$
		}
		feedService = feedSvc;
		itemService = itemSvc;

		IContributorHandle contribHandle = feedService.getAuthenticatedContributor();
		_contrib = null;
		// A failed fetch is only logged, so construction still succeeds; _contrib then stays null
		// and getAuthenticatedContributor throws IllegalStateException later.
		try {
			_contrib = (IContributor) itemService.fetchItem(contribHandle, IRepositoryItemService.COMPLETE);
		} catch (TeamRepositoryException ex) {
			_logger.error(Messages.getServerString("FeedFactory.ERROR_AUTH_USER"), ex); //$NON-NLS-1$
		}
		// We take feedParms and copy into _feedParameters.  This allows us to do a "safe" copy
		// where we know that 'feedParms' implements Map properly and uses Strings for keys
		if (feedParms != null) {
			// Throws IllegalArgumentException on a non-String key or a non-String[] value, so a
			// malformed map makes the constructor fail.
			_feedParameters = this.convertParmsToSafe(feedParms);
		} else {
			_feedParameters = new HashMap<String, String[]>();
		}
		if (eTypeMappings != null) {
			// The given map is kept as is, not copied; a null map becomes an empty one so
			// createEntry can look up without a null check.
			_eventTypeMappings = eTypeMappings;
		} else {
			_eventTypeMappings = new HashMap<String, IFeedEventType>();
		}
	}

	//----------------------------------------------- IFeedFactory --------------------------------------------
	public IFeedEntry createEntry(IChangeEvent event) {
		FeedEntry entry = null;
		// A null event still yields an entry, built with the no-argument FeedEntry constructor.
		if (event == null) {
			entry = new FeedEntry();
		} else {
			String eventTypeId = event.getCategory();
			IFeedEventType eType = null;
			
			// An entry gets a null event type both when the event has no category and when the
			// category has no mapping.
			if (eventTypeId != null) {
				eType = _eventTypeMappings.get(eventTypeId);
			}
			entry = new FeedEntry((ChangeEvent) event, this, feedService, itemService, eType);
		}
		return entry;
	}
	public IFeedLink createLink(String uri) {
		// If there's no public URI root, we can't possibly do a switch, so exit early
		String publicUriRoot = feedService.getPublicUri();
		// A null uri always ends in IllegalArgumentException from FeedLink, whichever path is
		// taken.
		if (publicUriRoot == null) {
			return new FeedLink(uri);
		}
		// See if the uri that we've got is actually a relative or absolute URI.  If we
		// can't construct a Location, then just add the uri to the feed as-is.
		Location loc = null;
		try {
			loc = Location.location(new URI(uri));
		} catch (Exception e) {
			// Not a usable URI; handled below
		}
		if (loc == null) {
			return new FeedLink(uri);
		}
		String newUri = uri;
		// An absolute URI whose repository root is not a prefix of the repository URL is returned
		// unchanged.
		if (loc.isAbsolute()) {
			// URI is absolute.  Compare its substance root (e.g. protocol/host/port) with
			// that of the server computed root.  If they're the same, then we can switch
			// out the public root.
			if (feedService.getRepositoryURL().startsWith(loc.getRepoUri())) {
				// Can be switched, create new Location and get absolute URI
				loc = Location.location(loc, publicUriRoot, null);
				newUri = loc.toAbsoluteUri().toString();
			}
		} else {
			// It's relative, so just put the public root in front of it. 
			newUri = feedService.getPublicRepositoryURL() + newUri;
		}
		return new FeedLink(newUri);
	}
	public IFeedCategory createCategory(String term) {
		return new FeedCategory(term, null, null);
	}
	public IFeedText createText(String text, IFeedText.Type type) {
		return new FeedText(text, type);
	}
	public IFeedText FeedText(String text) {
		return new FeedText(text);
	}
	/**
	 * A failed details fetch is only logged at debug level; the person is then built without
	 * details and so gets the default image.
	 */
	public IFeedPerson createPerson(IContributor contributor) {
		if (contributor != null) {
			try {
				IContributorDetailsHandle detailsHandle = contributor.getDetails();
				if (detailsHandle != null) {
					ContributorDetails contributorDetails = (ContributorDetails) itemService
							.fetchItem(detailsHandle, null);
					return new FeedPerson(this, (Contributor) contributor, contributorDetails);
				}
			} catch (TeamRepositoryException tre) {
				_logger.debug("Non-fatal exception while fetching contributor details for contributor "
						+ contributor.getUserId(), tre);
			}
		}
		return new FeedPerson(this, (Contributor) contributor);
	}
	public IContributor getAuthenticatedContributor() {
		if (_contrib == null) {
			throw new IllegalStateException("Contributor not initialized");
		}
		return _contrib;
	}
	/**
	 * The caller gets a read-only view of the map; the String[] values inside it are the same
	 * arrays, not copies.
	 */
	public Map<String, String[]> getFeedParameters() {
		if (_feedParameters == null) {
			return Collections.unmodifiableMap(new HashMap<String, String[]>());
		} else {
			return Collections.unmodifiableMap(_feedParameters);
		}
	}
	
	/**
	 * A null value becomes an empty array, so {"a": null} turns into {"a": []}.
	 */
	private Map<String, String[]> convertParmsToSafe(Map parms) {
		HashMap<String, String[]> newParms = new HashMap<String, String[]>();
		Iterator<Map.Entry> entries = parms.entrySet().iterator();
		
		while (entries.hasNext()) {
			Map.Entry entry = entries.next();
			Object key = entry.getKey();
			if (!(key instanceof String)) {
				throw new IllegalArgumentException("parameter map must use Strings for keys");
			}
			Object value = entry.getValue();
			if (value != null) {
				if (!(value instanceof String[])) {
					throw new IllegalArgumentException("feed parameter map must use String[] for values");
				}
				newParms.put((String)key, (String[])value);
			} else {
				newParms.put((String)key, new String[0]);
			}
		}
		
		return newParms;
	}

	private final FeedService feedService;
	private final IRepositoryItemService itemService;
	private IContributor _contrib;
	private final Map<String,String[]>_feedParameters;
	private final Map<String,IFeedEventType> _eventTypeMappings;
}
