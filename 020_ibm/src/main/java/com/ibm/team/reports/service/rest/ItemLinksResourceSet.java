/*
 * Lists the items linked to one source item as a resource set, one linked item per call to next.
 * The link iterator opens on the first call, using the link type and direction the repository
 * resource gives for the source type and field. Each handle becomes the current eObject, either by
 * a full fetch or as a stub holding only item and state ids. Repository failures are rethrown with
 * the source item attached.
 */
package com.ibm.team.reports.service.rest;

import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.reports.service.rest.internal.EObjectResourceSet;
import com.ibm.team.reports.service.rest.internal.util.LinksResultIterator;
import com.ibm.team.reports.service.rest.internal.util.ResourceUtil;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Item;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

public final class ItemLinksResourceSet extends EObjectResourceSet {
	private final IItemType sourceType;
	private final IItemHandle item;
	private final IFieldDefinition field;	
	/**
	 * Null until the first call to next and set back to null once the links run out, so a later
	 * call opens the links again from the start.
	 */
	private IResultIterator<IItemHandle> iterator = null;
	

	public ItemLinksResourceSet(IRepositoryResource repositoryResource,
			IItemType sourceType, IItemType itemType, IFilter theFilter, List<IFieldDefinition> fields, IItemHandle item,
			IFieldDefinition field) throws ResourceErrorMessageException {
		super(repositoryResource, itemType, theFilter, fields, null, true);
		this.sourceType = sourceType;
		this.item = item;
		this.field = field;
	}

	@Override
	public boolean next() throws ResourceErrorMessageException {
		try { 	
			IRepositoryResource resource = getResource();
			// Cleared first so that a false return never leaves the previous item showing as
			// current.
			eObject = null;
			if (iterator == null) {
				iterator = (IResultIterator) new LinksResultIterator(resource.getLinkService(), item, resource.getLinkType(sourceType, field), 
						resource.getLinkDirection(sourceType, field));
			}  
			
			while (iterator.hasNext()) {
				IItemHandle itemHandle = (IItemHandle)iterator.next();
				// The test uses the set's own type, not the handle's type, so for a hidden type
				// outside this component's namespace every linked entry becomes a stub and nothing
				// is fetched.
				if (ResourceUtil.isHidden(type) && !( getResource().getComponentId().equals(type.getNamespaceURI()))) {
					// If it is not in my namespace, make sure not to fetch it
					Item theItem = (Item) itemHandle.getItemType().createItem();
					theItem.setItemId(itemHandle.getItemId());
					theItem.setStateId(itemHandle.getStateId());
					eObject = theItem;
					return true;
				}
				eObject = (EObject) fetchItem(itemHandle, fields, nested);
				// A null fetch result does not end the walk; the loop goes on to the next handle.
				if (eObject != null) { // skip any null entries
					return true;
				}
			}
			iterator.close();
			iterator = null;
			
			return false;
		} catch (TeamRepositoryException e) {
			throw new InternalRepositoryException(e, item);
		}
	}
}
