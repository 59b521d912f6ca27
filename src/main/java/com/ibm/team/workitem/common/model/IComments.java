package com.ibm.team.workitem.common.model;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * The comments of a work item, oldest first.
 */
public interface IComments {

	/**
	 * @return the comments, oldest first
	 */
	IComment[] getContents();

	/**
	 * Creates a comment; it is not added until it is passed to {@link #append(IComment)}.
	 *
	 * @param creator the contributor who makes the comment
	 * @param content the text of the comment
	 * @return the new comment
	 */
	IComment createComment(IContributorHandle creator, XMLString content);

	/**
	 * Adds a comment after the others.
	 *
	 * @param comment a comment made with {@link #createComment(IContributorHandle, XMLString)}
	 */
	void append(IComment comment);
}
