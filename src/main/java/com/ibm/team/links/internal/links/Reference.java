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

	ReferenceSide getReferenceSide();

	void setReferenceSide(ReferenceSide value);

	void setReferenceType(ReferenceType value);

	void setReferencedItem(IItemHandle value);

	String getUri();

	void setUri(String value);

	boolean isSetUri();

	void setExtraInfo(String value);

	void setContentType(String value);
}
