package com.ibm.team.links.common.internal;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;

/**
 * The links that a link query found, kept in the order the query gave them.
 */
public class LinkCollection extends AbstractCollection<ILink> implements ILinkCollection {

	private final List<ILink> links;

	private final boolean unregisteredLinks;

	/**
	 * @param links the links of the collection
	 */
	public LinkCollection(Collection<? extends ILink> links) {
		this(links, false);
	}

	/**
	 * @param links the links of the collection
	 * @param unregisteredLinks true when the links are of types that no link type registry declares
	 */
	public LinkCollection(ILink[] links, boolean unregisteredLinks) {
		this(links == null ? null : Arrays.asList(links), unregisteredLinks);
	}

	/**
	 * @param links the links of the collection
	 * @param unregisteredLinks true when the links are of types that no link type registry declares
	 */
	public LinkCollection(Collection<? extends ILink> links, boolean unregisteredLinks) {
		this.links = links == null ? new ArrayList<ILink>() : new ArrayList<ILink>(links);
		this.unregisteredLinks = unregisteredLinks;
	}

	@Override
	public Iterator<ILink> iterator() {
		return this.links.iterator();
	}

	@Override
	public int size() {
		return this.links.size();
	}

	@Override
	public boolean add(ILink link) {
		return this.links.add(link);
	}

	@Override
	public Collection<ILink> getLinksById(String linkTypeId) {
		List<ILink> result = new ArrayList<ILink>();
		for (ILink link : this.links) {
			if (linkTypeId == null ? link.getLinkTypeId() == null : linkTypeId.equals(link.getLinkTypeId())) {
				result.add(link);
			}
		}
		return result;
	}

	@Override
	public Collection<String> getLinkTypeIds() {
		Collection<String> ids = new LinkedHashSet<String>();
		for (ILink link : this.links) {
			ids.add(link.getLinkTypeId());
		}
		return ids;
	}
}
