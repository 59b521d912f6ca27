/*
 * Exposes a parsed Atom feed through IQueryResult.IFeed by reading its child elements lazily. The
 * first getter call scans the children once and caches the updated text, the four paging links and
 * the entries. Later calls reuse those fields.
 */
package com.ibm.team.process.internal.authoring.common.model;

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

	protected FeedElement(AbstractElement parent, String namespaceURI, String name,
			Attributes attributes) {
		super(parent, namespaceURI, name, attributes);
	}
	
	/**
	 * entries doubles as the done flag: once it is non-null the scan is skipped, so children added
	 * after the first getter call are never seen.
	 */
	private void populate() {
		if (entries != null) {
			return;
		}
		entries = new ArrayList<IQueryResult.IResultEntry>();
		for (Object child : getChildElements()) {
			AbstractElement element = (AbstractElement)child;
			if (element.getName().equals("updated")) { //$NON-NLS-1$
				// The cast relies on the builder having made updated a PropertyElement; a later
				// updated child overwrites an earlier one.
				updated = ((PropertyElement)element).getTextContent();
			} else if (element.getName().equals("link")) { //$NON-NLS-1$
				// The rel value picks the field. For example, rel="next" with href="p3" sets
				// nextPageUri to p3. Links with no rel, or with any other rel value, are skipped.
				String rel = element.getAttribute("rel"); //$NON-NLS-1$
				if (rel != null) {
					if (rel.equals("first")) { //$NON-NLS-1$
						firstPageUri = element.getAttribute("href");  //$NON-NLS-1$
					} else if (rel.equals("previous")) { //$NON-NLS-1$
						previousPageUri = element.getAttribute("href");  //$NON-NLS-1$
					} else if (rel.equals("next")) { //$NON-NLS-1$
						nextPageUri = element.getAttribute("href");  //$NON-NLS-1$
					} else if (rel.equals("last")) { //$NON-NLS-1$
						lastPageUri = element.getAttribute("href");  //$NON-NLS-1$
					}
				}
			} else if (element.getName().equals("entry")) { //$NON-NLS-1$
				// Entry children must implement IResultEntry, or this cast throws
				// ClassCastException.
				entries.add((IQueryResult.IResultEntry)element);
			}
		}
		// An empty result is replaced by the immutable empty list, so callers cannot add to it. It
		// stays non-null, so the scan does not rerun.
		if (entries.isEmpty())
			entries = Collections.<IQueryResult.IResultEntry>emptyList();
	}

	@Override
	public List<IQueryResult.IResultEntry> getEntries() {
		populate();
		return entries;
	}
	
	@Override
	public String getFirstPageUri() {
		populate();
		return firstPageUri;
	}
	
	@Override
	public String getLastPageUri() {
		populate();
		return lastPageUri;
	}
	
	@Override
	public String getNextPageUri() {
		populate();
		return nextPageUri;
	}
	
	@Override
	public String getPreviousPageUri() {
		populate();
		return previousPageUri;
	}
	
	@Override
	public String getUpdated() {
		populate();
		return updated;
	}
}
