package com.ibm.team.workitem.common.model;

import java.sql.Timestamp;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * A comment on a work item.
 */
public interface IComment {

	/**
	 * @return the text of the comment, as XML
	 */
	XMLString getHTMLContent();

	/**
	 * @return when the comment was made
	 */
	Timestamp getCreationDate();

	/**
	 * @return the contributor who made the comment
	 */
	IContributorHandle getCreator();
}
