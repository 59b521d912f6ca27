package com.ibm.team.links.common;

import java.net.URI;

/**
 * One end of a link: a reference to an item or to a URI.
 */
public interface IReference {

	/**
	 * @return true when this reference names an item
	 */
	boolean isItemReference();

	/**
	 * @return true when this reference names a URI
	 */
	boolean isURIReference();

	/**
	 * @return the item handle or the URI that this reference names
	 */
	Object resolve();

	/**
	 * @return the comment (display text) of the reference, or null
	 */
	String getComment();

	/**
	 * @return the link this reference is an end of, or null
	 */
	ILink getLink();

	/**
	 * @return a URI that stands for the referenced item or resource
	 */
	URI createURI();

	/**
	 * @return extra information stored with the reference, or null
	 */
	String getExtraInfo();

	/**
	 * @param other another reference
	 * @return true when both references name the same thing with the same details
	 */
	boolean sameDetailsAs(IReference other);

	/**
	 * @param other another reference
	 * @return true when both references name the same thing, the comment left aside
	 */
	boolean sameDetailsExcludingCommentAs(IReference other);

	/**
	 * @return a copy of this reference, not bound to a link
	 */
	IReference makeClone();
}
