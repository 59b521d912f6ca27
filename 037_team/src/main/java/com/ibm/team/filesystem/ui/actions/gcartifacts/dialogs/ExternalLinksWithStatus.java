package com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs;

import com.ibm.team.scm.common.internal.gc.OslcFileLink;

import java.util.List;

/**
 * Structure for delivering status of retrieval of 
 * OSLC external links and also retrieving the OslcFileLink
 * metadata that was available.
 */
public final class ExternalLinksWithStatus {
	public enum LinkStatus { ok , outgoing_failed, incoming_failed, outgoing_incoming_failed};
	private List<OslcFileLink> links;
	private LinkStatus status;

	public ExternalLinksWithStatus(final List<OslcFileLink> linkEntries, final LinkStatus exec_status) {
		this.links = linkEntries;
		this.status = exec_status;
	}
	public List<OslcFileLink> getExternalLinks() { return links; }
	LinkStatus getStatus() { return status; }
	/**
	 * Any status other than ok counts as an error, including the partial failures where some links
	 * still arrived.
	 */
	boolean hasError(){ if(status != LinkStatus.ok) return true; return false; }
}
