/*
 * Builds item references and URI references through LinksFactory.eINSTANCE. Each shorter overload
 * passes null for the arguments it lacks and delegates to one full method per kind. That method
 * rejects a null target, and the shared create helper then sets the reference type together with
 * any non-null comment and extra information.
 */
package com.ibm.team.links.internal.links.impl;

import java.net.URI;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.internal.links.LinksFactory;
import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.links.internal.links.ReferenceType;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;

/**
 * Creates references of the links model. An item reference keeps the handle of the item (an item
 * given in full is referred to by its handle); a comment or extra information given as null is
 * left unset.
 */
public class ReferenceFactory implements IReferenceFactory {

	public IItemReference createReferenceToItem(IItemHandle item) {
		return createReferenceToItem(item, null, null);
	}

	public IItemReference createReferenceToItem(IItemHandle item, String comment) {
		return createReferenceToItem(item, comment, null);
	}

	/**
	 * A null item throws IllegalArgumentException before anything is created. For a full IItem the
	 * handle from getItemHandle is stored rather than the IItem object; a plain handle is stored
	 * as passed.
	 */
	public IItemReference createReferenceToItem(IItemHandle item, String comment, String extraInfo) {
		if (item == null) {
			throw new IllegalArgumentException("item must not be null"); //$NON-NLS-1$
		}
		Reference reference = create(ReferenceType.ITEM_REFERENCE_LITERAL, comment, extraInfo);
		reference.setReferencedItem(item instanceof IItem ? ((IItem) item).getItemHandle() : item);
		return reference;
	}

	public IURIReference createReferenceFromURI(URI uri) {
		return createReferenceFromURI(uri, null, null, null);
	}

	public IURIReference createReferenceFromURI(URI uri, String comment) {
		return createReferenceFromURI(uri, comment, null, null);
	}

	public IURIReference createReferenceFromURI(URI uri, String comment, String extraInfo) {
		return createReferenceFromURI(uri, comment, extraInfo, null);
	}

	/**
	 * The URI is stored as its string form, which ReferenceImpl.getURI parses back with
	 * URI.create. A null contentType leaves that feature unset, while any non-null value marks it
	 * as set.
	 */
	public IURIReference createReferenceFromURI(URI uri, String comment, String extraInfo, String contentType) {
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
		}
		Reference reference = create(ReferenceType.URI_REFERENCE_LITERAL, comment, extraInfo);
		reference.setUri(uri.toString());
		if (contentType != null) {
			reference.setContentType(contentType);
		}
		return reference;
	}

	/**
	 * The type is always set explicitly, even ITEM_REFERENCE, which is also the feature's default.
	 * As a result referenceType counts as set, and toString prints it instead of <unset>.
	 */
	private static Reference create(ReferenceType type, String comment, String extraInfo) {
		Reference reference = LinksFactory.eINSTANCE.createReference();
		reference.setReferenceType(type);
		if (comment != null) {
			reference.setComment(comment);
		}
		if (extraInfo != null) {
			reference.setExtraInfo(extraInfo);
		}
		return reference;
	}
}
