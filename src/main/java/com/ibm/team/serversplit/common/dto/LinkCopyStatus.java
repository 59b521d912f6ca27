/*
 * Holds an auditable link together with a second LinkCopyStatus value. Both are supplied to the
 * only constructor and can later be replaced through the setters.
 */
package com.ibm.team.serversplit.common.dto;

import com.ibm.team.links.internal.links.AuditableLink;

public class LinkCopyStatus {

	private AuditableLink link;
	private LinkCopyStatus copyStatus;

	public LinkCopyStatus(AuditableLink link, LinkCopyStatus copyStatus) {
		super();
		this.link = link;
		this.copyStatus = copyStatus;
	}

	public AuditableLink getLink() {
		return link;
	}

	public void setLink(AuditableLink link) {
		this.link = link;
	}

	public LinkCopyStatus getCopyStatus() {
		return copyStatus;
	}

	public void setCopyStatus(LinkCopyStatus copyStatus) {
		this.copyStatus = copyStatus;
	}
}
