package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.feed.IFeed;
import com.ibm.team.repository.service.feed.IFeedEntry;
import com.ibm.team.repository.service.feed.IFeedLink;
import com.ibm.team.repository.service.feed.IFeedPerson;
import com.ibm.team.repository.service.feed.IFeedText;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Feed
 *
 * Note: The states of instances are not immutable. Synchronization is required
 * to ensure thread safety.
 */
public class Feed implements IFeed {

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.feed.IFeed#addEntry(com.ibm.team.repository.service.feed.IFeedEntry)
	 */
	public void addEntry(IFeedEntry entry) {
		// A null entry is rejected before any namespace is copied, so the feed is left unchanged.
		if (entry == null)
			throw new IllegalArgumentException("entry must not be null"); //$NON-NLS-1$

		// For every external namespace prefix used within the entry,
		// transfer the definition to the feed
		Iterator<Map.Entry<String, String>> iter = entry.getNamespaces().entrySet().iterator();
		// Each prefix goes through addNamespace, so a prefix the feed already declares with a
		// different URI keeps the feed's URI and only logs a warning. The entry is still added.
		while (iter.hasNext()) {
			Map.Entry<String, String> ns = iter.next();
			addNamespace(ns.getKey(), ns.getValue());
		}

		this._entries.add(entry);
	}

	/**
	 * Creates a <b>feed</b> to be filled with <b>entries</b>.
	 * 
	 * @param format
	 *            desired feed format
	 * @param id
	 *            the id of the <b>feed</b> must not be "<code>null</code>"
	 * @param title
	 *            the title of the <b>feed</b> must not be "<code>null</code>"
	 * @param updated
	 *            the updated <b>Timestamp</b> of the <b>feed</b> must not be
	 *            "<code>null</code>"
	 * @param url
	 *            the link of the feed
	 */
	protected Feed(Format format, UUID id, IFeedText title, Timestamp updated, IFeedLink url, FeedService feedService, Map<String, String[]> parmMap) {
		// Format, id, title and updated are required; url, feedService and parmMap are not
		// checked. title and url are cast to the internal FeedText and FeedLink types, so other
		// implementations of the interfaces fail with ClassCastException.
		if (format == null)
			throw new IllegalArgumentException("format must not be null");
		if (id == null)
			throw new IllegalArgumentException("id must not be null");
		if (title == null)
			throw new IllegalArgumentException("title must not be null");
		if (updated == null)
			throw new IllegalArgumentException("updated must not be null");
		
		this._format = format;
		this._id = id;
		this._title = (FeedText)title;
		this._updated = updated;
		this._url = (com.ibm.team.repository.service.feed.internal.FeedLink)url;
		this._feedService = feedService;
		this._parmMap = parmMap;
	}

	public void addAuthor(IFeedPerson author) {
		if (author == null) {
			throw new IllegalArgumentException("author must not be null"); //$NON-NLS-1$
		}
		this._authors.add(author);
	}
	
	/**
	 * Returns the feed's own list, not a view, so changes to it show up when the feed is rendered.
	 */
	public List<IFeedPerson> getAuthors(){
		return this._authors;
	}
	
	/**
	 * FeedAttribute throws on a null or empty name or a null value, so nothing is added in that
	 * case.
	 */
	public void addAttribute(String name, String value) {
		feedAttributes.add(new FeedAttribute(name, value));
		LOGGER.debug(String.format("Added attribute %s=%s", name, value));
	}

	/**
	 * Read-only view; attributes are added only through addAttribute.
	 */
	protected List<IFeedAttribute> getAttributes() {
		return Collections.unmodifiableList(feedAttributes);
	}
	
	/**
	 * Adds a namespace prefix and its declaration to the feed. A prefix that
	 * is already declared with a different URI is kept and a warning is logged.
	 * 
	 * @param prefix
	 *            namespace prefix
	 * @param uri
	 *            namespace definition as a URI
	 */
	public void addNamespace(String prefix, String uri) {
		if (prefix == null) {
			throw new IllegalArgumentException("prefix must not be null"); //$NON-NLS-1$
		}
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
		}

		// The first declaration wins. A later, different URI for the same prefix is logged and
		// dropped, and a repeat of the same URI is ignored without a warning.
		String existingURI = this._namespaces.get(prefix);
		if (existingURI != null) {
			if (!existingURI.equals(uri)) {
				String msg = NLS.bind(Messages
						.getServerString("Feed.ERROR_CONFLICTING_NS"), //$NON-NLS-1$
						prefix, new Object[] { existingURI, uri });
				_logger.warn(msg);
			}
		} else {
			this._namespaces.put(prefix, uri);
		}
	}

	/**
	 * Identity is the feed id alone; format, title, entries and other state are ignored. This
	 * matches hashCode.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		Feed rhs = (Feed) obj;
		return _id.equals(rhs._id);
	}

	public int hashCode() {
		return this._id.hashCode();
	}

	public String toString() {
		return XMLFormatter.format(this.toAtom());
	}
	
	
	/**
	 * @return feed text rendered to the client in the feed's format
	 */
	String render() {

		// Dispatch on the format given at construction. Every Format constant has a branch, so the
		// exception is reached only if a constant is added without one here.
		if (this._format == Format.ATOM)
			return toAtom();

		if (this._format == Format.RSS)
			return toRSS();
		
		if (this._format == Format.ACTIVITYSTREAM) {
			return toActivityStream().toString();
		}
		
		throw new IllegalStateException("Unexpected render format kind");
	}

	String toAtom() {
		LOGGER.debug("#toAtom - rendering in Atom");
		// Initial capacity is 256 * 1024 = 262144 chars.
		StringBuffer buf = new StringBuffer(256 * 1024);

		buf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>"); //$NON-NLS-1$

		buf.append("<feed xmlns=\"http://www.w3.org/2005/Atom\""); //$NON-NLS-1$
		buf.append(' ');
		buf.append(FeedUtils.formatNamespace("syndication",
				"http://www.ibm.com/jazz/0.1.0/syndication")); //$NON-NLS-1$ //$NON-NLS-2$
		// Write out any application-specific namespace definitions
		Iterator<Map.Entry<String,String>> entryIter = this._namespaces.entrySet().iterator();
		while (entryIter.hasNext()) {
			Map.Entry<String,String> entry = entryIter.next();
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			buf.append(' ');
			buf.append(FeedUtils.formatNamespace(
					FeedUtils.quote(key), FeedUtils.quote(value)));
		}

		buf.append(">"); //$NON-NLS-1$
		buf.append("<id>" + FeedUtils.quote(FeedUtils.uuidToURN(this._id)) + //$NON-NLS-1$ 
		"</id>"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append(this._title.toAtom("title")); //$NON-NLS-1$
		buf.append("<updated>" + DateUtils.formatTimeISO8601(this._updated) + //$NON-NLS-1$ 
		"</updated>"); //$NON-NLS-1$ //$NON-NLS-2$
		Iterator<IFeedPerson> personIter = _authors.iterator();
		while (personIter.hasNext()) {
			FeedPerson author = (FeedPerson) personIter.next();
			buf.append(author.toAtom("author")); //$NON-NLS-1$
		}
		
		for (IFeedAttribute feedAttribute : feedAttributes) {
			buf.append(feedAttribute.toAtom());
		}

		// The limit is compared with the length of the whole document so far, header included.
		int maxFeedSize = _feedService.getMaxFeedSize();

		int entryNumber = 0;
		Iterator<IFeedEntry> iter = this._entries.iterator();
		while (iter.hasNext()) {
			FeedEntry entry = (FeedEntry) iter.next();
			String atom = entry.toAtom();
			// Stop adding entries once the configured maximum size would be exceeded
			if (buf.length() + atom.length() > maxFeedSize) {
				// Entries are written in insertion order, and output stops at the first entry that
				// does not fit; later, smaller entries are not tried. entryNumber is the count
				// already written. For example, with a limit of 1000, 900 chars buffered and a
				// 150-char entry, 1050 > 1000, so rendering stops. The closing tag is appended
				// after the check and is not counted against the limit.
				_feedService.logFeedTooBig(maxFeedSize, entryNumber, _parmMap);
				break;
			}
			buf.append(atom);
			entryNumber++;
		}

		buf.append("</feed>"); //$NON-NLS-1$
		
		String result = buf.toString();
		LOGGER.debug(String.format("#toAtom - Atom string:%n%s", result));
		
		return result;
	}


	String toRSS() {
		LOGGER.debug("#toRSS rendering in RSS");
		StringBuffer buf = new StringBuffer(256 * 1024);

		buf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>"); //$NON-NLS-1$

		buf.append("<rss version=\"2.0\""); //$NON-NLS-1$
		buf.append(' ');
		buf.append(FeedUtils.formatNamespace("syndication",
				"http://www.ibm.com/jazz/0.1.0/syndication")); //$NON-NLS-1$ //$NON-NLS-2$
		// Write out any application-specific namespace definitions
		Iterator<Map.Entry<String,String>> entryIter = this._namespaces.entrySet().iterator();
		while (entryIter.hasNext()) {
			Map.Entry<String,String> entry = entryIter.next();
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			buf.append(' ');
			buf.append(FeedUtils.formatNamespace(FeedUtils.quote(key), FeedUtils
					.quote(value)));
		}

		buf.append(">"); //$NON-NLS-1$
		buf.append("<channel>"); //$NON-NLS-1$
		// The channel link is optional and is omitted when url is null.
		if (_url != null)
			buf.append(_url.toRSS());
		buf.append(this._title.toRSS("title")); //$NON-NLS-1$
		buf.append("<pubDate>" + DateUtils.formatTimeRFC822(this._updated) + //$NON-NLS-1$ 
		"</pubDate>"); //$NON-NLS-1$ //$NON-NLS-2$
		
		for (IFeedAttribute feedAttribute : feedAttributes) {
			buf.append(feedAttribute.toRSS());
		}
		
		Iterator<IFeedEntry> iter = this._entries.iterator();
		int maxFeedSize = _feedService.getMaxFeedSize();
		int entryNumber = 0;
		while (iter.hasNext()) {
			FeedEntry entry = (FeedEntry) iter.next();
			String rss = entry.toRSS();
			// Same truncation rule as toAtom: insertion order, stopping at the first entry that
			// would push the length past the limit.
			if (buf.length() + rss.length() > maxFeedSize) {
				_feedService
						.logFeedTooBig(maxFeedSize, entryNumber, _parmMap);
				break;
			}
			buf.append(rss);
			entryNumber++;
		}

		buf.append("</channel>"); //$NON-NLS-1$
		buf.append("</rss>"); //$NON-NLS-1$
		
		String result = buf.toString();
		LOGGER.debug(String.format("#toRSS - RSS string:%n%s", result));
		
		return result;
	}

	/**
	 * Renders the feed as an activity stream.
	 * 
	 * The JSON object has the following properties:
	 * 
	 * items – array of items, one per entry that renders as an activity stream.
	 * totalItems – number of items returned from the request
	 */
	JSONObject toActivityStream() {
		JSONObject result = new JSONObject();
		
		// The link's properties are merged into the top level of the result.
		result.putAll(this._url.toActivityStream("url"));
		
		JSONArray items = new JSONArray();
		
		Iterator<IFeedEntry> iter = this._entries.iterator();
		while (iter.hasNext()) {
			FeedEntry entry = (FeedEntry)iter.next();
			JSONObject obj = entry.toActivityStream();
			// Entries without an activity-stream form return null and are skipped, so totalItems
			// can be lower than the number of entries. No size limit applies here, unlike Atom and
			// RSS.
			if (obj == null)
				continue;
			items.add(obj);
		}
		
		result.put("items", items);
		result.put("totalItems", items.size());
		
		return result;
	}
	
	
	private final HashMap<String, String> _namespaces = new HashMap<String, String>();
	private final ArrayList<IFeedAttribute> feedAttributes = new ArrayList<IFeedAttribute>();
	private final Format _format;
	private final UUID _id;
	private final FeedText _title;
	private final Timestamp _updated;
	private final FeedLink _url;
	private final ArrayList<IFeedPerson> _authors = new ArrayList<IFeedPerson>();
	private final ArrayList<IFeedEntry> _entries = new ArrayList<IFeedEntry>();
	private final FeedService _feedService;
	private final Map<String, String[]> _parmMap;

	/**
	 * toString gives the format's name; for example, RSS prints as rss20.
	 */
	public enum Format {
		ATOM("atom10"), RSS("rss20"), ACTIVITYSTREAM("activitystream");
		
		private final String _name;

		Format(String name) {
			this._name = name;
		}

		public String toString() {
			return this._name;
		}
		
		/**
		 * Media type for each format, with ANY as the fallback.
		 */
		public HttpUtil.MediaType toMediaType() {
			if (this == ATOM)
				return HttpUtil.MediaType.APP;
			if (this == RSS)
				return HttpUtil.MediaType.RSS;
			
			if (this == ACTIVITYSTREAM) {
				return HttpUtil.MediaType.JSON;
			}
			return HttpUtil.MediaType.ANY;
		} 
	}
	private Log LOGGER = LogFactory.getLog(Feed.class);
	private static Log _logger = LogFactory.getLog(Feed.class);

}
