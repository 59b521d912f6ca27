/*
 * Presents a parsed Atom feed as an IQueryResult.IFeed, reading its entries, update time and
 * paging links from the child elements built by FeedBuilder. Each getter first calls populate,
 * which scans the children once and caches everything in fields. The first getter call therefore
 * fixes the values for all getters, and children added after it are not seen.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import com.ibm.team.process.internal.authoring.app.model.IQueryResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;

public class FeedElement extends AbstractElement implements IQueryResult.IFeed {

	private List<IQueryResult.IResultEntry> entries;
	private String updated;
	private String firstPageUri;
	private String previousPageUri;
	private String nextPageUri;
	private String lastPageUri;

	protected FeedElement(AbstractElement parent, String namespaceURI,
			String name, Attributes attributes) {
		super(parent, namespaceURI, name, attributes);
	}

	private void populate () {
		// A non-null entries list marks the scan as done, and after the first pass it is never
		// null, even for a feed with no entries.
		if (entries != null) return;
		entries = new ArrayList<IQueryResult.IResultEntry>();
		for (Object child : getChildElements()) {
			AbstractElement element = (AbstractElement) child;
			if (element.getName().equals("updated")) {
				updated = ((PropertyElement)element).getTextContent();
			} else if (element.getName().equals("link")) {
				// A link with no rel, or with a rel other than the four paging values, is ignored;
				// if two links share a rel, the later one wins.
				String rel = element.getAttribute("rel");
				if (rel != null) {
					if (rel.equals("first")) {
						firstPageUri = element.getAttribute("href");
					} else if (rel.equals("previous")) {
						previousPageUri = element.getAttribute("href");
					} else if (rel.equals("next")) {
						nextPageUri = element.getAttribute("href");
					} else if (rel.equals("last")) {
						lastPageUri = element.getAttribute("href");
					}
				}
			} else if (element.getName().equals("entry")) {
				// The cast requires the element built for an Atom entry to implement IResultEntry.
				entries.add((IQueryResult.IResultEntry) element);
			}

		}
		// An empty result is swapped for the shared immutable empty list, so callers cannot add to
		// it; a non-empty result stays a modifiable ArrayList.
		if (entries.isEmpty()) {
			entries = Collections.<IQueryResult.IResultEntry>emptyList();
		}
	}


	public List<IQueryResult.IResultEntry> getEntries() {
		populate();
		return entries;
	}


	public String getFirstPageUri() {
		populate();
		return firstPageUri;
	}


	public String getLastPageUri() {
		populate();
		return lastPageUri;
	}


	public String getNextPageUri() {
		populate();
		return nextPageUri;
	}


	public String getPreviousPageUri() {
		populate();
		return previousPageUri;
	}


	public String getUpdated() {
		populate();
		return updated;
	}

}
