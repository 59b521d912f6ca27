/*
 * Iterates the auditable links that refer to one repository item, exposing each as the current
 * EObject of the inherited EObject result set. The first call to next queries the link service
 * once, keeps only the ILink entries and walks them. Running out resets the iterator, so a later
 * call runs the lookup again. Repository failures are rethrown as InternalRepositoryException
 * naming the item.
 */
package com.ibm.team.reports.service.rest;

import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.reports.service.rest.internal.EObjectResourceSet;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A {@link IResourceSet} implementation for auditable links
 */
public final class AuditableLinksResourceSet extends EObjectResourceSet {
	private final IItemHandle item;
	private Iterator<ILink> iterator = null;
	
	public AuditableLinksResourceSet(IRepositoryResource resource, IFilter filter, List<IFieldDefinition> fields, IItemHandle item) throws ResourceErrorMessageException {
		super(resource, ILink.ITEM_TYPE, filter, fields, null, true);
		this.item = item;
	}

	public boolean next() throws ResourceErrorMessageException {
		try {
			// Cleared first so that a false return leaves no stale link for field reads.
			eObject = null;
			if (iterator == null) {
				ILinkService linkService = getResource().getLinkService();
				ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);
				// The item handle is wrapped in a single item reference, so the service returns
				// the links that point at this item.
				Object[] links = linkService.findAuditableLinksByReferences(new IItemReference[] { linkServiceLibrary.referenceFactory().createReferenceToItem(item) });
				if (links == null || links.length == 0) {
					return false;
				} else {	
					List<ILink> list = new ArrayList<>(links.length);
					// Entries that are not ILink are dropped; if none remain the set reports no
					// rows, the same as an empty or null answer.
					for (Object l: links) {
						if (l instanceof ILink) {
							list.add((ILink)l);
						}
					}
					if (list.isEmpty()) {
						return false;
					} else {
						iterator = list.iterator();
					}
				}
			}
			if (iterator.hasNext()) {
				eObject = (EObject) iterator.next(); 
				return true;
			} else {
				// Resetting here makes the next call on this set query the link service again and
				// start over.
				iterator = null;
				return false;
			}
		} catch (TeamRepositoryException e) {
			throw new InternalRepositoryException(e, item);
		}
	}
}
