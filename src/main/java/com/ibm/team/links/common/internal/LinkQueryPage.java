package com.ibm.team.links.common.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;

/**
 * A link query page that holds the whole result of a query: the link service
 * answers a query with all the links it found, so no page follows this one.
 */
public class LinkQueryPage implements ILinkQueryPage {

	private final List<ILink> links;

	/**
	 * @param result the links that the link service found (an array of {@link ILink}s), or null for none
	 */
	public LinkQueryPage(Object[] result) {
		List<ILink> list = new ArrayList<ILink>(result == null ? 0 : result.length);
		if (result != null) {
			for (Object link : result) {
				list.add((ILink) link);
			}
		}
		this.links = Collections.unmodifiableList(list);
	}

	@Override
	public List<ILink> getLinks() {
		return this.links;
	}

	@Override
	public int getSize() {
		return this.links.size();
	}

	@Override
	public int getResultSize() {
		return this.links.size();
	}

	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public ILinkQueryPage next() {
		throw new java.util.NoSuchElementException();
	}

	@Override
	public ILinkCollection getAllLinksFromHereOn() {
		return new LinkCollection(this.links);
	}
}
