package com.ibm.team.links.internal.links;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.Helper;

/**
 * One end of a link: a reference to an item of the repository or to a resource by its URI, with
 * the side of the link it stands at and a comment.
 */
public interface Reference extends Helper, IItemReference, IURIReference {
	void setComment(String value);

	void unsetComment();

	boolean isSetComment();

	ReferenceSide getReferenceSide();

	void setReferenceSide(ReferenceSide value);

	void unsetReferenceSide();

	boolean isSetReferenceSide();

	ReferenceType getReferenceType();

	void setReferenceType(ReferenceType value);

	void unsetReferenceType();

	boolean isSetReferenceType();

	void setReferencedItem(IItemHandle value);

	void unsetReferencedItem();

	boolean isSetReferencedItem();

	String getUri();

	void setUri(String value);

	void unsetUri();

	boolean isSetUri();

	void setExtraInfo(String value);

	void unsetExtraInfo();

	boolean isSetExtraInfo();

	void setContentType(String value);

	void unsetContentType();

	boolean isSetContentType();
}
