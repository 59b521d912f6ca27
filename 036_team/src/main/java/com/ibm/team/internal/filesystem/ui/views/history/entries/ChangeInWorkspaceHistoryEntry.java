/*
 * Represents one change-set event in a workspace's history, pairing a change history record with
 * its change set, the dynamic context it was seen through and a fixed static namespace. The
 * constructor rejects missing inputs. Contributor, date and change-set wrapper values are computed
 * from those inputs on first request and cached in fields. Entries link backwards through a
 * settable previous entry and order among themselves by index, while equality and hashing combine
 * the index, writability, both contexts and the computed values.
 */
package com.ibm.team.internal.filesystem.ui.views.history.entries;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;

public class ChangeInWorkspaceHistoryEntry extends AbstractHistoryEntry {
	private IItemContext dynamicContext;
	private ChangeHistoryEntry changeHistoryEntry;
	private ItemId<IContributor> deliveredBy= null;
	private ItemId<IContributor> createdBy= null;
	private IChangeSet changeSet;
	private Date creationTime;
	private Date deliveryTime;
	private ChangeSetWrapper changeSetWrapper;
	private boolean isContextWritable;
	private int index;
	private IHistoryEntry previous;
	private ItemNamespace staticNamepace;

	/**
	 * Throws IllegalArgumentException when the context, namespace, history record or change set is
	 * null, or when the index is negative; previous may be null.
	 */
	public ChangeInWorkspaceHistoryEntry(IItemContext dynamicContext,
			ItemNamespace staticNamespace, ChangeHistoryEntry changeHistoryEntry, IHistoryEntry previous, IChangeSet changeSet, boolean isWritable, int index ) {
		if (dynamicContext == null || staticNamespace == null || changeHistoryEntry == null || changeSet == null || index < 0)
			throw new IllegalArgumentException();
		this.dynamicContext = dynamicContext;
		this.staticNamepace = staticNamespace;
		this.changeHistoryEntry = changeHistoryEntry;
		this.previous = previous;
		this.changeSet = changeSet;
		this.isContextWritable = isWritable;
		this.index = index;
	}
	
	public boolean hasSnapshot() {
		return true;
	}

	public ITeamRepository getRepository() {
		return dynamicContext.getNamespace().getRepository();
	}

	/**
	 * The deliverer comes from the history record's creator, not from the change set. A missing
	 * creator becomes a typed null item handle, so the cached field is set and the lookup is not
	 * repeated.
	 */
	public ItemId<IContributor> getDeliveredBy() {
		if (deliveredBy == null) {
			if (changeHistoryEntry.getCreatedBy() == null)
				deliveredBy = ItemId.getNullItem(IContributor.ITEM_TYPE);	
			else 
				deliveredBy = new ItemId(changeHistoryEntry.getCreatedBy());
		}
		return deliveredBy;
	}

	/**
	 * The null test looks at the history record's change set, but the author is read from the
	 * change set passed to the constructor.
	 */
	public ItemId<IContributor> getCreatedBy() {
		if (createdBy == null) {
			if (changeHistoryEntry.getChangeSet() == null)
				createdBy = ItemId.getNullItem(IContributor.ITEM_TYPE);
			else
				createdBy = ChangeSetUtil.getAuthor(changeSet);
		}
		return createdBy;
	}

	@Override
	public Date getDeliveryTime() {
		// A missing creation date on the history record becomes the epoch, new Date(0), so this
		// never returns null.
		if (deliveryTime == null) {
			if (changeHistoryEntry.getCreationDate() == null)
				deliveryTime = new Date(0);
			else
				deliveryTime = changeHistoryEntry.getCreationDate();
		}
		return deliveryTime;
	}

	@Override
	public Date getCreationTime() {
		if (creationTime == null) {
			if (changeSet == null)
				creationTime = new Date(0);
			else
				creationTime = changeSet.getLastChangeDate();
		}
		return creationTime;
	}

	@Override
	public ChangeSetWrapper getChangeSet() {
		// A plain repository namespace gets a repository-level wrapper; any other namespace gets a
		// wrapper that keeps that namespace as its context. Because it is built once and cached,
		// getDomainElement, hashCode and equals all see the same wrapper instance.
		if (changeSetWrapper == null) {
			if (dynamicContext.getNamespace() instanceof RepositoryNamespace)
				changeSetWrapper = new ChangeSetWrapper(dynamicContext.getNamespace().getRepository(), changeSet);
			else
				changeSetWrapper = new ChangeSetInContextWrapper(dynamicContext.getNamespace(), changeSet);
		}
		return changeSetWrapper;
	}

	@Override
	public AbstractFileSystemItemWrapper getTargetItem() {
		return null;
	}

	@Override
	public boolean hasTargetItem() {
		return false;
	}

	@Override
	public boolean hasConnection() {
		return dynamicContext.getNamespace().hasConnection();
	}

	@Override
	public boolean isWritable() {
		return this.isContextWritable;
	}

	@Override
	public boolean hasChangeSemantics() {
		return true;
	}

	@Override
	public ItemNamespace getStaticNamespace() {
		return this.staticNamepace;
	}

	@Override
	public IItemContext getDynamicContext() {
		return dynamicContext;
	}

	@Override
	public Object getDomainElement() {
		return getChangeSet();
	}

	@Override
	public IHistoryEntry getPrevious(IProgressMonitor monitor)
			throws TeamRepositoryException {
		return previous;
	}

	@Override
	public void setPrevious(IHistoryEntry previous) {
		this.previous = previous;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public ItemId<IBaseline> getBaselineHandle() {
		return ItemId.<IBaseline>getNullItem(IBaseline.ITEM_TYPE);
	}

	@Override
	public IBaseline getBaseline() {
		return null;
	}
	
    @Override
    public boolean isConflictPoint() {
        return false;
    }

	/**
	 * Hashing goes through the lazy getters, so calling it fills those caches, and it covers the
	 * same values that equals compares, so equal entries hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getChangeSet().hashCode();
		result = prime * result
				+ ((dynamicContext == null) ? 0 : dynamicContext.hashCode());
		result = prime * result
				+ ((staticNamepace == null) ? 0 : staticNamepace.hashCode());
		result = prime * result + getCreatedBy().hashCode();
		result = prime * result + getCreationTime().hashCode();
		result = prime * result + getDeliveredBy().hashCode();
		result = prime * result + getDeliveryTime().hashCode();
		result = prime * result + index;
		result = prime * result + (isContextWritable ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Requires an exact class match, so a subclass instance never equals this one even with
		// identical values.
		if ((obj == null) || (obj.getClass() != ChangeInWorkspaceHistoryEntry.class))
			return false;
		ChangeInWorkspaceHistoryEntry other = (ChangeInWorkspaceHistoryEntry) obj;
		if (index != other.index)
			return false;
		if (isContextWritable != other.isContextWritable)
			return false;
		if (!NullUtil.equals(dynamicContext, other.getDynamicContext())) {
			return false;
		}
		if (!NullUtil.equals(staticNamepace, other.getStaticNamespace())) {
			return false;
		}
		if (!getCreatedBy().equals(other.getCreatedBy()))
			return false;
		if (!getCreationTime().equals(other.getCreationTime()))
			return false;
		if (!getDeliveredBy().equals(other.getDeliveredBy()))
			return false;
		if (!getDeliveryTime().equals(other.getDeliveryTime()))
			return false;
		if (!getChangeSet().equals(other.getChangeSet()))
			return false;
		return true;
	}
	
	/**
	 * Entries at indexes 0 and 2 compare as -2, so the lower index sorts first; other types defer
	 * to the superclass.
	 */
	@SuppressWarnings("rawtypes")
    @Override
    public int compareTo(Object o) {
        if (o instanceof ChangeInWorkspaceHistoryEntry) {
            ChangeInWorkspaceHistoryEntry nextEntry = (ChangeInWorkspaceHistoryEntry) o;
            return index - nextEntry.index;
        }
        return super.compareTo(o);
    }

}
