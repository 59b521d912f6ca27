/*
 * Wraps another change node and passes its history links, type, state, change set, date and
 * comment through unchanged. On top of that it records its position in a sequence, whether it is
 * the final entry, whether its change set is active, and an optional namespace. It also holds
 * mutable content status: whether the content is present, and when and by whom it was deleted.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.changenodes.IChangeNode;

import java.util.ArrayList;
import java.util.Date;

import org.eclipse.core.runtime.PlatformObject;

public class ChangeNode extends PlatformObject implements IChangeNode {
	
	/**
	 * Zero-based position in the list that ChangeSetNodeUtil.getChangeNodes builds, matching the
	 * order of the wrapped nodes.
	 */
	private int index;
	private boolean isLast;
	private boolean isActive;
	private ItemNamespace namespace;
	/**
	 * Wrapped node; must be non-null, because every delegating getter dereferences it.
	 */
	private IChangeNode data;
	private boolean hasContent;
	/**
	 * Both deletion fields stay null unless a content-status check reports the content as deleted.
	 */
	private Date deletedByDate;
	private IContributor deletedBy;
	
	public ChangeNode(IChangeNode innerNode, ItemNamespace context, int index, boolean isLast, boolean isActive) {
		this.data = innerNode;
		this.namespace = context;
		// Content is assumed present until getContentDeletedStatus clears the flag through
		// setHasContent.
		this.hasContent  = true;
		this.index = index;
		this.isLast = isLast;
		this.isActive = isActive;
	}
	
	public ItemNamespace getNamespace() {
		return namespace;
	}

	@Override
	public ArrayList<? extends IChangeNode> getPredecessors() {
		return data.getPredecessors();
	}

	@Override
	public ArrayList<? extends IChangeNode> getSuccessors() {
		return data.getSuccessors();
	}

	@Override
	public NodeType getType() {
		return data.getType();
	}

	@Override
	public IVersionableHandle getState() {
		return data.getState();
	}

	@Override
	public IChangeSetHandle getChangeSet() {
		return data.getChangeSet();
	}

	public int getIndex() {
		return index;
	}
	
	@Override
	public Date getDate() {
		return data.getDate();
	}
	
	@Override
	public String getComment() {
		return data.getComment();
	}

	public boolean isLast() {
		return isLast;
	}
	
	public boolean isActive() {
		return isActive;
	}

	public boolean hasContent() {
		return hasContent;
	}

	public void setHasContent(boolean hasContent) {
		this.hasContent = hasContent;
	}

	public Date getDeletedByDate() {
		return deletedByDate;
	}

	public void setDeletedByDate(Date deletedByDate) {
		this.deletedByDate = deletedByDate;
	}

	public IContributor getDeletedBy() {
		return deletedBy;
	}

	public void setDeletedBy(IContributor deletedBy) {
		this.deletedBy = deletedBy;
	}
}
