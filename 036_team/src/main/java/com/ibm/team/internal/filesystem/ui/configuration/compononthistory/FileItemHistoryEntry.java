/*
 * Represents one change set in a history walk described by an era descriptor, optionally following
 * one file item to its state after that change. The factories read the delivery and change set at
 * position 0 of the descriptor, and createEntry decides which target item the entry carries.
 * getPrevious builds earlier entries on demand by dropping the last element of the descriptor and
 * lowering the index by one. Equality and hashing rest on the descriptor and index. Ordering uses
 * only the index.
 */
package com.ibm.team.internal.filesystem.ui.configuration.compononthistory;

import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.EraNamespace;
import com.ibm.team.filesystem.client.internal.namespace.IConfigurationWrapper;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.configuration.AbstractHistoryEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class FileItemHistoryEntry extends AbstractHistoryEntry {

	private ChangeSetWrapper changeSet;
	private int index;
	private IItemContext dynamicContext;
	private EraDescriptor descriptor;
	private boolean writable;
	private Object domainElement;
	private ItemNamespace staticContext;
	private ItemId<IContributor> deliveredBy;
	private Date deliveryDate;
	private boolean isConfiguration;
	private FileItemWrapper targetItem;
	/**
	 * A single shared null handle, so isBaseline() is false for every file-item entry.
	 */
	private static ItemId<IBaseline> nullBaseline = ItemId.getNullItem(IBaseline.ITEM_TYPE);

	public FileItemHistoryEntry(EraDescriptor descriptor, IChangeSet changeSetParam, int index,
			IItemContext provider, ItemNamespace staticContext,
			FileItemWrapper targetItem, ItemId<IContributor> deliveredBy, Date deliveryTime, boolean writable, boolean isConfiguration) {
		// Rejects a null descriptor or context, and any change set that fails
		// Repositories.isSharedItem for the descriptor's repository, with
		// IllegalArgumentException.
		if (descriptor == null || provider == null) {
			throw new IllegalArgumentException();
		}
		if (!Repositories.isSharedItem(descriptor.getRepository(), changeSetParam)) {
			throw new IllegalArgumentException();
		}

		// A repository namespace gets a plain wrapper over its repository. Any other namespace
		// gets the in-context wrapper bound to that namespace.
		if (provider.getNamespace() instanceof RepositoryNamespace) {
			changeSet = new ChangeSetWrapper(provider.getNamespace().getRepository(), changeSetParam);
		} else {
			changeSet = new ChangeSetInContextWrapper(provider.getNamespace(), changeSetParam);
		}
		this.index = index;
		this.dynamicContext = provider;
		this.descriptor = descriptor;
		this.targetItem = targetItem;
		// The domain element is the wrapper, not the raw change set passed in.
		this.domainElement = changeSet;
		this.staticContext = staticContext;
		this.deliveredBy = deliveredBy;
		this.deliveryDate = deliveryTime;
		this.writable = writable;
		this.isConfiguration = isConfiguration;
	}

	@Override
	public boolean hasSnapshot() {
		// Snapshot status comes from the caller's flag rather than from the static namespace.
		return isConfiguration;
	}

	public boolean hasChangeSemantics() {
		return true;
	}
	
	public static FileItemHistoryEntry constructEntry(EraDescriptor descriptor, int index,
			IItemContext dynamicContext,
			FileItemWrapper targetItem, boolean writable, boolean isConfiguration, IProgressMonitor monitor) throws TeamRepositoryException {
		
		// The delivery and the change set are each read at position 0 of the descriptor, with each
		// fetch taking one unit of the four-unit budget.
		SubMonitor progress = SubMonitor.convert(monitor,4);
		
		DeliveryInfo delivery = descriptor.fetchDelivery(0, progress.newChild(1));
		IChangeSet changeSet = descriptor.fetchChangeSet(0, true, progress.newChild(1));
				
		return createEntry(descriptor, index, dynamicContext, targetItem,
				writable, isConfiguration, delivery, changeSet);
	}

	public static FileItemHistoryEntry createEntry(
			EraDescriptor descriptor, int index,
			IItemContext dynamicContext, FileItemWrapper targetItem,
			boolean writable, boolean isConfiguration, DeliveryInfo delivery,
			IChangeSet changeSet) {
		// There are three outcomes. A context with a versionable tree and no target item yields an
		// entry without a target. If the change set holds a change for the target item, the entry
		// targets that item's after-state. Otherwise the entry has no target.
		IConfigurationWrapper snapshot = dynamicContext.getVersionableTree();
		if (snapshot != null && targetItem == null) {
			return new FileItemHistoryEntry(descriptor, changeSet, index, dynamicContext, EraNamespace.create(descriptor),
					null, delivery.getDeliveredBy(), delivery.getDeliveryDate(), writable, isConfiguration);
		}
		
		IChange change = null;
		if (changeSet != null) {
			change = ChangeSetUtil.getChangeFor(changeSet, targetItem.getItem());
		}
		if (change != null) {
			StateId afterState = ChangeSetUtil.getAfterState(change);
			// Keeps the original full name and the dynamic namespace, so the entry shows the file
			// as this change set left it.
			FileItemWrapper newWrapper = new FileItemWrapper(afterState, targetItem.getFQName(), dynamicContext.getNamespace());
			return new FileItemHistoryEntry(descriptor, changeSet, index, dynamicContext, EraNamespace.create(descriptor),
					newWrapper, delivery.getDeliveredBy(), delivery.getDeliveryDate(), writable, isConfiguration);
		}
		return new FileItemHistoryEntry(descriptor, changeSet, index, dynamicContext, EraNamespace.create(descriptor),
				null, delivery.getDeliveredBy(), delivery.getDeliveryDate(), writable, isConfiguration);

	}

	public ItemId<IContributor> getDeliveredBy() {
		return deliveredBy;
	}

	public ItemId<IContributor> getCreatedBy() {
		if (changeSet == null) {
			return ItemId.getNullItem(IContributor.ITEM_TYPE);
		}
		return ChangeSetUtil.getAuthor(changeSet.getChangeSet());
	}

	public ChangeSetWrapper getChangeSet() {
		return changeSet;
	}

	public int getIndex() {
		return index;
	}
	
	public Date getDeliveryTime() {
		return deliveryDate;
	}
	
	public Date getCreationTime() {
		if (changeSet == null) {
			return new Date(0);
		}
		return changeSet.getChangeSet().getLastChangeDate();
	}

	public IItemContext getDynamicContext() {
		return dynamicContext;
	}

	public ITeamRepository getRepository() {
		return dynamicContext.getNamespace().getRepository();
	}
	
	@Override
	public int hashCode() {
		// Uses the same descriptor and index that equals compares, so equal entries hash alike.
		return descriptor.hashCode() + index;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Requires the exact class, so no subclass instance is ever equal to a
		// FileItemHistoryEntry.
		if (o == null || o.getClass() != FileItemHistoryEntry.class) {
			return false;
		}
		FileItemHistoryEntry other = (FileItemHistoryEntry) o;
		if (other.index != index) {
			return false;
		}
		if (!other.descriptor.equals(descriptor)) {
			return false;
		}
		// Target item and dynamic context are compared in a null-tolerant way. Change set,
		// writability and configuration flag take no part in equality.
		if (!NullUtil.equals(targetItem, other.targetItem)) {
			return false;
		}
		if (!NullUtil.equals(dynamicContext,other.dynamicContext)) {
			return false;
		}
		return true;
	}
	
	@Override
    public int compareTo(Object o) {
		if (o instanceof FileItemHistoryEntry) {
			FileItemHistoryEntry nextEntry = (FileItemHistoryEntry) o;
			// For example, index 7 against index 4 gives 3, so the entry with index 4 sorts first.
			return index-nextEntry.index;
		}
		return super.compareTo(o);
	}

	public IHistoryEntry getPrevious(IProgressMonitor monitor)
			throws TeamRepositoryException {
		// One of the ten progress units goes to shortening the descriptor and nine to building the
		// entry. A null or empty descriptor ends the history with null. For example, the entry
		// before index 5 gets index 4 and reuses this entry's target item, context and flags.
		SubMonitor progress = SubMonitor.convert(monitor,10);
		EraDescriptor previousDescriptor = descriptor.discardLast(progress.newChild(1));
		if (previousDescriptor == null || previousDescriptor.isEmpty()) {
			return null;
		}
		return FileItemHistoryEntry.constructEntry(previousDescriptor, index-1, dynamicContext,
						targetItem, writable, isConfiguration, progress.newChild(9));
	}

	public FileItemWrapper getTargetItem() {
		return targetItem;
	}

	public ItemNamespace getStaticNamespace() {
		return staticContext;
	}

	public boolean hasTargetItem() {
		if (targetItem != null) {
			return true;
		}
		return false;
	}

	public boolean isWritable() {
		return writable;
	}

	public boolean hasConnection() {		
		// The entry counts as connected if either the static or the dynamic namespace is
		// connected.
		if (!getStaticNamespace().hasConnection() && !getDynamicContext().getNamespace().hasConnection()) {
			return false;
		}
		return true;
	}

	public Object getDomainElement() {
		return domainElement;
	}

	public ItemId<IBaseline> getBaselineHandle() {
		return nullBaseline;
	}

	public IBaseline getBaseline() {
		// File-item entries never hold a baseline, which matches the null handle above.
		return null;
	}
	
}
