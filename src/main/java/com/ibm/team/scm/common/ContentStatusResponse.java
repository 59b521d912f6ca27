package com.ibm.team.scm.common;

import java.util.Date;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.IVersionedContentService.ContentStatus;

/**
 * The state of a versionable's content on the server, as IVersionedContentManager.getContentStatus
 * returns it, one for each versionable asked about: the status and, for deleted content, who
 * deleted it and when.
 */
public class ContentStatusResponse {

	private final ContentStatus contentStatus;
	private final Date deletedDate;
	private final IContributorHandle deletedBy;

	/**
	 * @param deletedDate when the content was deleted, or null where it was not
	 * @param deletedBy who deleted the content, or null where it was not deleted
	 */
	public ContentStatusResponse(ContentStatus contentStatus, Date deletedDate, IContributorHandle deletedBy) {
		this.contentStatus = contentStatus;
		this.deletedDate = deletedDate;
		this.deletedBy = deletedBy;
	}

	public ContentStatus getContentStatus() {
		return contentStatus;
	}

	public Date getDeletedDate() {
		return deletedDate;
	}

	public IContributorHandle getDeletedBy() {
		return deletedBy;
	}
}
