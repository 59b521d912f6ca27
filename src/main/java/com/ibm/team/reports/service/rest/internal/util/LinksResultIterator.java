/*
 * Collects links of one named type attached to an item, with the item as source, target or both
 * depending on direction. It yields the item at the other end of each link. Both link arrays are
 * fetched in the constructor. next drains forward links before backward ones and skips entries
 * that are not links or don't reference an item.
 */
package com.ibm.team.reports.service.rest.internal.util;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.reports.service.rest.IRepositoryResource.LinkDirection;
import com.ibm.team.reports.service.rest.IResultIterator;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * Simple implementation of a IResultIterator over the result of a link query. 
 */
@SuppressWarnings("restriction")
public class LinksResultIterator implements IResultIterator<IItemHandle> {

	// The iterators to traverse forward and backward links returned by the link service
	private final Iterator<Object> forwardIterator;
	private final Iterator<Object> backwardIterator;
	
	// Constructor
	
	public LinksResultIterator(ILinkService linkService, IItemHandle item, String linkType, LinkDirection direction) throws TeamRepositoryException {
		
		// Query the link service for given item
		ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);
		// These stay null when direction excludes that side and are then replaced by empty
		// iterators, so hasNext and next never check for null.
		Object[] forwardLinks = null;
		Object[] backwardLinks = null;
		if (direction == LinkDirection.forward || direction == LinkDirection.both) {
			// Forward: the item is the link source, so next later returns each link's target.
			forwardLinks = linkService.findAuditableLinksByNamesBySource(new String[]{linkType}, linkServiceLibrary.referenceFactory().createReferenceToItem(item));
		}
		if (direction == LinkDirection.backward || direction == LinkDirection.both) {
			// Backward: the item is the link target, so next later returns each link's source.
			backwardLinks = linkService.findAuditableLinksByNamesByTarget(new String[]{linkType}, linkServiceLibrary.referenceFactory().createReferenceToItem(item));
		}
		
		// Wrap the array in java iterators to expose them as result iterators
		if (forwardLinks == null) {
			forwardIterator = Collections.emptyList().iterator();
		} else {
			forwardIterator = Arrays.asList(forwardLinks).iterator();
		}
		if (backwardLinks == null) {
			backwardIterator = Collections.emptyList().iterator();
		} else {
			backwardIterator = Arrays.asList(backwardLinks).iterator();
		}
	}

	/**
	 * Counts unread entries, not usable ones. If every remaining entry is skipped by next, next
	 * returns null even though this returned true.
	 */
	public boolean hasNext() {
		if (forwardIterator.hasNext() || backwardIterator.hasNext()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loops until a usable entry turns up. Example: with forward entries [a non-link object, a
	 * link whose target is item A], the first pass skips the object and the second returns A. null
	 * comes back once both sides are exhausted.
	 */
	public IItemHandle next() throws TeamRepositoryException {
		while (hasNext()) {
			IReference reference = null;
			if (forwardIterator.hasNext()) {
				Object link = forwardIterator.next();
				if (link instanceof ILink) {
					reference = ((ILink) link).getTargetRef();
				}
			} else if (backwardIterator.hasNext()) {
				Object link = backwardIterator.next();
				if (link instanceof ILink) {
					reference = ((ILink) link).getSourceRef();
				}
			}
			// Only item references yield a handle; other reference kinds and references without a
			// referenced item are skipped.
			if (reference != null && reference.isItemReference() && reference instanceof IItemReference) {
				IItemHandle item = ((IItemReference) reference).getReferencedItem();
				if (item != null) {
					return item;
				}
			}
		}
		return null;
	}

	public void close() throws TeamRepositoryException {
		// Nothing to close
	}

}
