/*
 * Mirrors changes in a work item's references into the link data held by a WorkItemProxy. Endpoint
 * events edit the array at path linkTypes, adding or dropping the LinkTypeDTO whose id and
 * isSource match the endpoint. Reference events read and rewrite the linkDTOs array under that
 * link type's id, selected by isSource. References become LinkDTOs through toLinkDto, and
 * references are matched to stored links by item id or by URL.
 */
package com.ibm.team.workitem.web.internal.model.links;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.LinkTypeDTO;
import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;
import com.ibm.team.workitem.web.model.WorkItem;
import com.ibm.team.workitem.web.model.links.AbstractWorkItemReferencesListener;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.IWorkItemReferences;
import com.ibm.team.workitem.web.model.links.LinksClient;
import com.ibm.team.workitem.web.model.links.reference.IItemReference;
import com.ibm.team.workitem.web.model.links.reference.IReference;
import com.ibm.team.workitem.web.model.links.reference.IURIReference;
import com.ibm.team.workitem.web.model.links.reference.WorkItemReference;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO;

/**
 * @ibm-private
 */
public class WorkItemReferencesListener extends AbstractWorkItemReferencesListener {

	private final WorkItemProxy _proxy;
	
	public WorkItemReferencesListener(WorkItemProxy proxy, IWorkItemReferences workItemReferences) {
		super(workItemReferences);
		_proxy = proxy;
	}
	
	@Override
	protected void endPointAdded(final IEndPointDescriptor addedEndPoint) {
		final String[] linksPath = {"linkTypes"};
		ItemProxy.GetLinkValueArgs getLinkValueArgs = new ItemProxy.GetLinkValueArgs();
		getLinkValueArgs.path = linksPath;
		getLinkValueArgs.defaultValue = JSArrays.create();
		LinkTypeDTO[] values = (LinkTypeDTO[]) _proxy.getValue(getLinkValueArgs);
		// dojo.every stays true only when no entry matches both the link type id and the
		// direction, so notFound means the link type is absent.
		final boolean notFound = dojo.every(values, new dojo.Selector<LinkTypeDTO>() {
			@Override
			public boolean select(LinkTypeDTO element, int index, LinkTypeDTO[] array) {
				return addedEndPoint.getLinkTypeId() == element.id && addedEndPoint.isSource() == element.isSource ? false : true;
			}
		});
		// For a missing link type, the descriptor's DTO from LinksClient.linkTypeDtos is pushed
		// onto the array returned by the proxy; no setValue call follows.
		if (notFound) {
			// if it's new, add the initial endpoint description
			JSArrays.push(values, LinksClient.linkTypeDtos.get(addedEndPoint), new LinkTypeDTO[]{});
		}
	}

	@Override
	protected void endPointRemoved(IEndPointDescriptor removedEndPoint) {
		final String[] linksPath = {"linkTypes"};
		ItemProxy.GetLinkValueArgs getLinkValueArgs = new ItemProxy.GetLinkValueArgs();
		getLinkValueArgs.path = linksPath;
		getLinkValueArgs.defaultValue = JSArrays.create();
		LinkTypeDTO[] values = (LinkTypeDTO[]) _proxy.getValue(getLinkValueArgs);
		// Only the first entry with the same id and direction is spliced out; nothing happens when
		// none matches.
		int index = -1;
		for (int i = 0; i < values.length; i++) {
			if (values[i].id == removedEndPoint.getLinkTypeId()
					&& values[i].isSource == removedEndPoint.isSource()) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			JSArrays.splice(values, index, 1);
		}
	}
	
	
	@Override
	protected void referencesAdded(IEndPointDescriptor endPoint, IReference... addedReferences) {
		// isSource picks the direction's list, and an empty array is the default when none exists.
		final String[] linksPath = {"linkTypes", endPoint.getLinkTypeId(), "linkDTOs"};
		ItemProxy.GetLinkValueArgs getLinkValueArgs = new ItemProxy.GetLinkValueArgs();
		getLinkValueArgs.path = linksPath;
		getLinkValueArgs.isSource = endPoint.isSource();
		getLinkValueArgs.defaultValue = JSArrays.create();
		LinkDTO[] values = (LinkDTO[]) _proxy.getValue(getLinkValueArgs);
		// Set when at least one link was appended, and only then is the whole array written back
		// through setValue.
		boolean found = false;
		for (IReference addedReference : addedReferences) {
			final LinkDTO newLink = toLinkDto(addedReference);
			newLink._isNew = true;
			// A stored link with an item id is matched by item id, one without by URL; e.g. an
			// existing URL-only link to a page blocks adding a URI reference to the same URL,
			// whatever the comment.
			boolean notFound = dojo.every(values, new dojo.Selector<LinkDTO>() {
				@Override
				public boolean select(LinkDTO existing, int index, LinkDTO[] array) {
					// return true means not found
					if (existing.itemId != null) {
						return existing.itemId != newLink.itemId;
					} else {								
						return (existing.url != newLink.url);
					}
				}			
			});
			if (notFound) {
				found = true;
				JSArrays.push(values, newLink, new LinkDTO[]{});
			}			
		}
		if (found == true) {
			WorkItemProxy.SetValueArgs linkArgs = new WorkItemProxy.SetValueArgs();
			linkArgs.path = linksPath;
			linkArgs.isSource = endPoint.isSource();
			linkArgs.value = values;
			_proxy.setValue(linkArgs);
		}					
	}
	
	@Override
	protected void referencesRemoved(IEndPointDescriptor endPoint, IReference... removedReferences) {
		final String[] linksPath = {"linkTypes", endPoint.getLinkTypeId(), "linkDTOs"};
		ItemProxy.GetLinkValueArgs getLinkValueArgs = new ItemProxy.GetLinkValueArgs();
		getLinkValueArgs.path = linksPath;
		getLinkValueArgs.isSource = endPoint.isSource();
		getLinkValueArgs.defaultValue = JSArrays.create();
		LinkDTO[] values = (LinkDTO[]) _proxy.getValue(getLinkValueArgs);						
		for (IReference removedReference : removedReferences) {
			int index = -1;
			for (int i = 0; i < values.length; i++) {
				// Each removed reference drops only the first link whose item id (item references)
				// or URL (URI references) matches, and the array is written back after every
				// removal, so n matches give n setValue calls.
				if ((removedReference.isItemReference() && ((IItemReference)removedReference).getReferencedItem().getItemId() == values[i].itemId) || (removedReference.isURIReference() && ((IURIReference)removedReference).getURI() == values[i].url)) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				JSArrays.splice(values, index,1);
				WorkItemProxy.SetValueArgs linkArgs = new WorkItemProxy.SetValueArgs();
				linkArgs.path = linksPath;
				linkArgs.value = values;
				linkArgs.isSource = endPoint.isSource();
				_proxy.setValue(linkArgs);
			}
		}					
	}
	
	/**
	 * Copies the comment, then fills itemId for item references, plus the legacy work item DTO and
	 * the work item's URL as both weburi and url for work item references. URI references fill
	 * only url, and any other reference kind throws.
	 */
	public static LinkDTO toLinkDto(IReference reference) {
		LinkDTO linkDto = new com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO();
		linkDto.comment = reference.getComment();			
		if (reference.isItemReference()) {
			linkDto.itemId = ((IItemReference)reference).getReferencedItem().getItemId();
			if (reference instanceof WorkItemReference) {
				WorkItem workitem = ((WorkItemReference)reference).getWorkItem();
				linkDto.target = (WorkItemDTO) AttributeTypes.toLegacyValue(AttributeTypes.WORK_ITEM_TYPE, workitem);
				linkDto.weburi = workitem.getUrl();
				linkDto.url = workitem.getUrl();
			}
		} else if (reference.isURIReference()) {	 
			linkDto.url = ((IURIReference)reference).getURI();	
		} else {
			throw new JavaScriptException("Should not happen");						
		}
		return linkDto;
	}	

}
