/*
 * Holds one syndication feed in memory and writes it out as Atom or RSS 2.0 XML text. The
 * constructor fixes the format, id, title, update time and an optional link, while addEntry,
 * addAuthor and addNamespace accumulate the rest; each added entry also merges its own namespace
 * declarations into the feed's map. render chooses toAtom or toRSS from the format given at
 * construction, whereas toString always pretty-prints the Atom form through XMLFormatter. Equality
 * and hashing depend on the id alone.
 */
package com.ibm.team.repository.service.feed.internal;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class Feed implements IFeed {
	/**
	 * Each constant carries the short name returned by toString and maps to a media type for HTTP
	 * responses.
	 */
	public static enum Format {
		ATOM("atom10"), RSS("rss20");
		
		Format(String name) { _name = name; }
		public String toString() { return _name; }
		public HttpUtil.MediaType toMediaType() {
			if (this == ATOM)
				return HttpUtil.MediaType.APP;
			if (this == RSS)
				return HttpUtil.MediaType.RSS;
			return HttpUtil.MediaType.ANY;
		}
		
		private final String _name;
	}

	/**
	 * The link is not checked and may be null, in which case toRSS omits it; the title and link
	 * must be FeedText and FeedLink instances, because they are cast here.
	 */
	Feed(Format format, UUID id, IFeedText title, Timestamp updated, IFeedLink url) {
		if (format == null)
			throw new IllegalArgumentException("format must not be null");
		if (id == null)
			throw new IllegalArgumentException("id must not be null");
		if (title == null)
			throw new IllegalArgumentException("title must not be null");
		if (updated == null)
			throw new IllegalArgumentException("updated must not be null");
		_format = format;
		_id = id;
		_title = (FeedText) title;
		_updated = updated;
		_url = (FeedLink) url;
	}
	
	public void addEntry(IFeedEntry entry) {
		if (entry == null)
			throw new IllegalArgumentException("entry must not be null");
		// The entry's namespaces are merged before the entry is stored, under the first-wins rule
		// of addNamespace.
		for (Map.Entry<String, String> nsEntry : entry.getNamespaces().entrySet()) {
			addNamespace(nsEntry.getKey(), nsEntry.getValue());
		}
		_entries.add(entry);
	}
	
	public void addAuthor(IFeedPerson author) {
		if (author == null)
			throw new IllegalArgumentException("author must not be null");
		_authors.add(author);
	}
	
	/**
	 * The live list is returned, so changes made through it show up in later output.
	 */
	public List<IFeedPerson> getAuthors() {
		return _authors;
	}
	
	public void addNamespace(String prefix, String uri) {
		if (prefix == null)
			throw new IllegalArgumentException("prefix must not be null");
		if (uri == null)
			throw new IllegalArgumentException("uri must not be null");
		// The first URI registered for a prefix is kept: re-adding the same URI does nothing, and
		// a different URI only logs a warning.
		String existingURI = _namespaces.get(prefix);
		if (existingURI != null) {
			if (!existingURI.equals(uri)) {
				String msg = NLS.bind(Messages.getServerString("Feed.ERROR_CONFLICTING_NS"), new Object[] { prefix, existingURI, uri });
				_logger.warn(msg);
			}
		} else {
			_namespaces.put(prefix, uri);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Feed rhs = (Feed) obj;
		// Two feeds with the same id are equal even if their titles, entries or formats differ.
		return _id.equals(rhs._id);
	}
	
	@Override
	public int hashCode() {
		return _id.hashCode();
	}

	@Override
	public String toString() {
		return XMLFormatter.format(toAtom());
	}
	
 	/**
 	 * Unlike toString, the output here is not passed through XMLFormatter.
 	 */
 	String render() {
        if (_format == Format.ATOM)
            return toAtom();
        if (_format == Format.RSS)
            return toRSS();
        throw new IllegalStateException("Unexpected render format kind");
	}
	
	String toAtom() {
		// The buffer starts with room for 256 * 1024 = 262144 characters.
		StringBuffer buf = new StringBuffer(256 * 1024);
		buf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		buf.append("<feed xmlns=\"http://www.w3.org/2005/Atom\"");
	    buf.append(' ');
	    // The syndication prefix is always declared first; the order of the remaining declarations
	    // follows HashMap iteration and is not fixed.
	    buf.append(FeedUtils.formatNamespace("syndication", "http://vendor.example/0.1.0/syndication")); 	
		for (Iterator iter = _namespaces.keySet().iterator(); iter.hasNext(); ) {
			String key = (String) iter.next();
			String value = _namespaces.get(key);
		    buf.append(' ');
		    buf.append(FeedUtils.formatNamespace(FeedUtils.quote(key), FeedUtils.quote(value))); 
		}
		buf.append(">");
		buf.append("<id>").append(FeedUtils.quote(FeedUtils.uuidToURN(_id))).append("</id>");
		buf.append(_title.toAtom("title"));
		buf.append("<updated>").append(DateUtils.formatTimeISO8601(_updated)).append("</updated>");
		// Authors appear only in Atom output; toRSS never writes them.
		for (Iterator iter = _authors.iterator(); iter.hasNext(); ) {
			FeedPerson author = (FeedPerson) iter.next();
			buf.append(author.toAtom("author"));
		}
		for (Iterator iter = _entries.iterator(); iter.hasNext(); ) {
			FeedEntry entry = (FeedEntry) iter.next();
			buf.append(entry.toAtom());
		}
		buf.append("</feed>");
		return buf.toString();
	}

	String toRSS() {
		StringBuffer buf = new StringBuffer(256 * 1024);
		buf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		buf.append("<rss version=\"2.0\"");
	    buf.append(' ');
	    buf.append(FeedUtils.formatNamespace("syndication", "http://vendor.example/0.1.0/syndication")); 	
		for (Iterator iter = _namespaces.keySet().iterator(); iter.hasNext(); ) {
			String key = (String) iter.next();
			String value = _namespaces.get(key);
		    buf.append(' ');
		    buf.append(FeedUtils.formatNamespace(FeedUtils.quote(key), FeedUtils.quote(value))); 
		}
		buf.append(">");
		buf.append("<channel>");
		// Only RSS output writes the optional link; toAtom ignores it.
		if (_url != null) {
			buf.append(_url.toRSS());
		}
		buf.append(_title.toRSS("title"));
		// The same timestamp is written in RFC 822 form here and in ISO 8601 form in toAtom.
		buf.append("<pubDate>").append(DateUtils.formatTimeRFC822(_updated)).append("</pubDate>");
		for (Iterator iter = _entries.iterator(); iter.hasNext(); ) {
			FeedEntry entry = (FeedEntry) iter.next();
			buf.append(entry.toRSS());
		}
		buf.append("</channel>");
		buf.append("</rss>");
		return buf.toString();
	}
	
	/**
	 * Maps each namespace prefix to its URI and is written as attributes on the root element in
	 * both formats.
	 */
	private final HashMap<String,String> _namespaces = new HashMap<String,String>();
	private final Format _format;
	private final UUID _id;
	private final FeedText _title;
	private final Timestamp _updated;
	private final FeedLink _url;
	private final ArrayList<IFeedPerson> _authors = new ArrayList<IFeedPerson>();
	private final ArrayList<IFeedEntry> _entries = new ArrayList<IFeedEntry>();
	private static Log _logger = LogFactory.getLog(Feed.class);	
}
