package com.ibm.team.workitem.common.internal.model;

import java.sql.Timestamp;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.workitem.common.model.IComment;

/**
 * A comment on a work item: its content as XML text, who wrote it and when.
 */
public interface Comment extends Helper, IComment {
	String getContent();

	void setContent(String value);

	void unsetContent();

	boolean isSetContent();

	void setCreationDate(Timestamp value);

	void unsetCreationDate();

	boolean isSetCreationDate();

	void setCreator(IContributorHandle value);

	void unsetCreator();

	boolean isSetCreator();
}
