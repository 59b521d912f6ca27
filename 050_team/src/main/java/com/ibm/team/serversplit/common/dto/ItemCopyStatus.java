/*
 * Pairs a repository item with the copy status code recorded for it. The code type is the enum
 * nested in ServerSplitTargetRestService. Values come either from the two-argument constructor or
 * from the setters.
 */
package com.ibm.team.serversplit.common.dto;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.serversplit.service.internal.ServerSplitTargetRestService;

public class ItemCopyStatus {

	private IItem item;
	private ServerSplitTargetRestService.ItemCopyStatusCode copyStatus;

	/**
	 * Leaves both fields null, so callers must set them through the setters before reading.
	 */
	public ItemCopyStatus() {
	}

	public ItemCopyStatus(IItem item, ServerSplitTargetRestService.ItemCopyStatusCode copyStatus) {
		super();
		this.item = item;
		this.copyStatus = copyStatus;
	}

	public IItem getItem() {
		return item;
	}

	public void setItem(IItem item) {
		this.item = item;
	}

	public ServerSplitTargetRestService.ItemCopyStatusCode getCopyStatus() {
		return copyStatus;
	}

	public void setCopyStatus(ServerSplitTargetRestService.ItemCopyStatusCode copyStatus) {
		this.copyStatus = copyStatus;
	}
}
