/*
 * Common view of a referenced item or URI: comment, URLs, kind, and two detail comparisons, one
 * ignoring the comment.
 */
package com.ibm.team.workitem.web.model.links.reference;

import com.ibm.jdojox.util.IEqualable;

public interface IReference extends IEqualable {
	String getComment();

	String getUrl();

	String getIconUrl();

	boolean isItemReference();

	boolean isURIReference();

	boolean sameDetailsAs(IReference other);

	boolean sameDetailsExcludingCommentAs(IReference other);
}
