/*
 * Builds IReference objects for links: item, work item, attachment and URI references, made from
 * server link DTOs, items, handles, work items or bare URIs. One lazily created instance is shared
 * through getInstance. createReference chooses by the DTO: an item id leads to an item or
 * attachment reference, a missing one to a URI reference. The static indexOf helpers search a list
 * for a reference with matching details, with or without the comment.
 */
package com.ibm.team.workitem.web.model.links.reference;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.model.IContributor;
import com.ibm.team.rtc.foundation.api.common.model.IItem;
import com.ibm.team.rtc.foundation.api.common.model.IItemHandle;
import com.ibm.team.rtc.foundation.api.common.model.Location;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.rtc.foundation.web.api.model.ItemHandle;
import com.ibm.team.workitem.web.client.dtos.AttachmentDTO;
import com.ibm.team.workitem.web.client.dtos.ContributorDTO;
import com.ibm.team.workitem.web.internal.model.Artifact;
import com.ibm.team.workitem.web.model.Attachment;
import com.ibm.team.workitem.web.model.WorkItem;
import com.ibm.team.workitem.web.model.links.WorkItemEndpoints;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO;

public class IReferenceFactory extends DojoObject {
	/**
	 * Types for reference creation from server representation of link specification
	 * 
	 */

	@Stub
	public static enum IReferenceType {
		@Inline("'TimeSheetEntry'")
		TimeSheetEntry,
		@Inline("'WorkItem'")
		WorkItem,
		@Inline("'Attachment'")
		Attachment,
		
		@Inline("'UriReference'")
		UriReference,
		
		@Inline("'AnyItem'")
		AnyItem;
	}

	private static IReferenceFactory _instance;
	
	
	public static IReferenceFactory getInstance() {
		if (_instance == null) {
			_instance= new IReferenceFactory();
			_instance._initialize();
		}
		return _instance;
	}
	
	private IReferenceFactory() {
		
	}
	
	private void _initialize() {
		
	}
	
	@Overload
	public IReference createReference(IReferenceType referenceType, LinkDTO link) {
		return createReference(referenceType, link, (String) JSConstants.VOID);
	}
	
	/**
	 * The default icon is applied to every item-based result after it is built, so it replaces the
	 * icon createAttachmentReference sets; URI results receive it through the constructor.
	 */
	public IReference createReference(IReferenceType referenceType, LinkDTO link, String defaultIcon) {
		IReference result;
		// Without an itemId only the link's comment and url are used, and the comment becomes the
		// URI reference's label.
		if (link.itemId != null) {
			IItemHandle handle= (IItemHandle) new ItemHandle(link.itemId);
			// Of the reference types only Attachment is checked; any other type with an item id
			// gets a plain item reference built from the handle.
			if (referenceType == IReferenceType.Attachment) {
				result= createAttachmentReference(link);
			} else {
				result= createReferenceToItemHandle(handle, link.comment, link.url);
			}
			((ItemReference) result).setIconUrl(defaultIcon);
		} else {
			result= new UriReference(new Artifact(link.comment, link.url), defaultIcon);
		}
		return result;
	}
	
	@Overload
	public IItemReference createReferenceToItem(IItem item) {
		return createReferenceToItem(item, (String) JSConstants.VOID);
	}
	
	/**
	 * The item is cast to serve as its own handle; a null comment is stored as the empty string
	 * and the URL is copied from the item.
	 */
	public IItemReference createReferenceToItem(IItem item, String comment) {
		ItemReference itemReference= new ItemReference((IItemHandle) item);
		itemReference.setComment(comment != null ? comment : "");
		itemReference.setUrl(item.getUrl());
		return itemReference;
	}
	
	@Overload
	public IItemReference createReferenceToItemHandle(IItemHandle itemHandle) {
		return createReferenceToItemHandle(itemHandle, (String) JSConstants.VOID, (String) JSConstants.VOID);
	}
	
	@Overload
	public IItemReference createReferenceToItemHandle(IItemHandle itemHandle, String comment) {
		return createReferenceToItemHandle(itemHandle, comment, (String) JSConstants.VOID);
	}
	
	/**
	 * A null comment is stored as the empty string, but a null url leaves the URL field as it was
	 * rather than writing null.
	 */
	public IItemReference createReferenceToItemHandle(IItemHandle itemHandle, String comment, String url) {
		ItemReference itemReference= new ItemReference(itemHandle);
		itemReference.setComment(comment != null ? comment : "");
		if (url != null) {
			itemReference.setUrl(url);
		}
		return itemReference;
	}
	
	@Overload
	public IURIReference createReferenceFromURI(String uri) {
		return createReferenceFromURI(uri, (String) JSConstants.VOID);
	}
	
	/**
	 * The comment doubles as the label and falls back to the URI when null or empty: uri "a/b"
	 * with comment "" yields a reference whose comment is "a/b".
	 */
	public IURIReference createReferenceFromURI(String uri, String comment) {
		return new UriReference(new Artifact(comment == null || comment.length() == 0 ? uri : comment, uri));
	}
	
	/**
	 * The work item's label becomes the comment, and its URL and icon URL are copied over.
	 */
	public IReference createWorkItemReference(WorkItem workItem) {
		WorkItemReference workItemReference= new WorkItemReference(workItem);
		workItemReference.setComment(workItem.getLabel());
		workItemReference.setUrl(workItem.getUrl());
		workItemReference.setIconUrl(workItem.getIconUrl());
		return workItemReference;
	}
	
	/**
	 * The DTO's target is reinterpreted as an AttachmentDTO; when it is present its creator must
	 * be present too, since the creator's fields are read without a check.
	 */
	public IReference createAttachmentReference(LinkDTO attachmentDto) {
		AttachmentDTO targetDto= (AttachmentDTO) (Object) attachmentDto.target;
		Attachment.AttachmentBuilder attachment= new Attachment.AttachmentBuilder(attachmentDto.itemId);
		if (targetDto != null) {
			ContributorDTO creator= targetDto.creator;
			// A null content type is stored as the empty string.
			attachment.id(targetDto.id).
				contentType(targetDto.contentType != null ? targetDto.contentType : "")
				.contentLength(targetDto.contentLength)
				.creationDate(targetDto.creationDate
				).creator(
					(IContributor) new Contributor.ContributorBuilder(creator.itemId).
						label(creator.name).location(new Location(creator.locationUri, creator.webUri)).build()
				);
		}

		// Label and location come from the link DTO itself, even when no target details were sent.
		AttachmentReference result= new AttachmentReference((Attachment) attachment
			.label(attachmentDto.comment)
			.location(new Location(attachmentDto.url, attachmentDto.weburi))
			.build());
		result.setComment(attachmentDto.comment);
		result.setUrl(attachmentDto.url);
		// The icon is always the attachment endpoint's icon, whatever icon the caller has in mind;
		// createReference may overwrite it afterwards.
		result.setIconUrl(WorkItemEndpoints.ATTACHMENT.getIcon().toUri());
		return result;
		
	}
	
	/**
	 * Linear scan returning the first index whose reference has the same details, comment
	 * included, or -1 when none matches, as with an empty list.
	 */
	public static int indexOf(IList<IReference> references, IReference reference) {
		for (int i= 0; i < references.size(); ++i) {
			if (references.at(i).sameDetailsAs(reference)) {
				return i;
			}
		}
	
		return -1;
	}
	
	/**
	 * Same scan but matching details without the comment, so a reference whose comment was edited
	 * is still found.
	 */
	public static int indexOfExcludingComment(IList<IReference> references, IReference reference) {
		for (int i= 0; i < references.size(); ++i) {
			if (references.at(i).sameDetailsExcludingCommentAs(reference)) {
				return i;
			}
		}
	
		return -1;
	}
}
