/*
 * Represents one baseline in a component's history, or an empty starting state when the baseline
 * is null. Entries are chained through a fixed previous link given at construction. They are
 * read-only and carry no change set or target item. Among themselves they are ordered by index.
 */
package com.ibm.team.internal.filesystem.ui.configuration.compononthistory;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.EraNamespace;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.configuration.AbstractHistoryEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;

public class BaselineHistoryEntry extends AbstractHistoryEntry {

	private IBaseline theBaseline;
	private IHistoryEntry previous;
	private ITeamRepository repository;
	private IItemContext dynamicContext;
	private int index;
	private ItemId<IContributor> deliveredBy;
	private ItemId<IContributor> createdBy;
	private Date deliveryDate;
	private ItemId<IComponent> component;
	
	/**
	 * The baseline may be null, but dynamicContext must not be, because its namespace supplies the
	 * repository. With no baseline, the creator falls back to the deliverer.
	 */
	public BaselineHistoryEntry (IItemContext dynamicContext,
								 IBaseline theBaseline,
								 IHistoryEntry previous,
								 ItemId<IContributor> deliveredBy,
								 Date deliveryTime,
								 ItemId<IComponent> component,
								 int index) {
		this.theBaseline = theBaseline;
		this.previous = previous;
		this.repository = dynamicContext.getNamespace().getRepository();
		this.dynamicContext = dynamicContext;
		this.index = index;
		this.deliveredBy = deliveredBy;
		this.deliveryDate = deliveryTime;
		if (theBaseline != null) {
			this.createdBy = ItemUtil.getCreator(theBaseline);
		} else {
			this.createdBy = deliveredBy;
		}
		this.component = component;
	}
	
	/**
	 * Takes the delivery data from the baseline itself: its creator counts as deliverer and its
	 * creation date as delivery time. The baseline is dereferenced before delegating, so it must
	 * be non-null here.
	 */
	public BaselineHistoryEntry (IItemContext dynamicContext,
			 					 IBaseline baseline,
			 					 BaselineHistoryEntry previous,
							     int index) {
		this(dynamicContext,
			 baseline,
			 previous,
			 ItemUtil.getCreator(baseline),
			 baseline.getCreationDate(),
			 ItemUtil.getComponent(baseline),
	    	 index);
	}
	
	public ItemId<IContributor> getDeliveredBy() {
		return deliveredBy;
	}
	
	public ItemId<IContributor> getCreatedBy() {
		return createdBy;
	}

	public ChangeSetWrapper getChangeSet() {
		return null;
	}

	public boolean hasChangeSemantics() {
		return false;
	}

	public Object getDomainElement() {
		return theBaseline;
	}

	public IItemContext getDynamicContext() {
		return dynamicContext;
	}

	public String getName() {
		if (theBaseline != null) {
			return BaselineWrapper.getLabel(theBaseline);
		}
		// Fixed label used for the entry that has no baseline.
		return Messages.BaselineHistoryEntry_0;
	}

	/**
	 * Returns the link given at construction without any fetch, so the monitor is ignored.
	 */
	public IHistoryEntry getPrevious(IProgressMonitor monitor)
			throws TeamRepositoryException {

		return previous;
	}

	public ITeamRepository getRepository() {
		return repository;
	}

	public ItemNamespace getStaticNamespace() {
		// With no baseline, the snapshot is an empty namespace scoped to the stored component.
		if (theBaseline == null) {
			return EraNamespace.createEmptyNamespace(repository, component);
		}
		return BaselineNamespace.create(repository, ItemId.forItem(theBaseline));
	}

	public FileItemWrapper getTargetItem() {
		return null;
	}

	/**
	 * Reports a snapshot without building a namespace, even when the baseline is null.
	 */
	@Override
	public boolean hasSnapshot() {
		return true;
	}

	public boolean hasTargetItem() {
		return false;
	}

	public boolean isWritable() {
		return false;
	}
	
	@Override
	public int compareTo(Object o) {
		if (o instanceof BaselineHistoryEntry) {
			BaselineHistoryEntry nextEntry = (BaselineHistoryEntry) o;
			// Sorts by position in the history. For example, index 3 against index 5 gives -2, so
			// 3 sorts first. Entries of other types fall back to delivery-time ordering.
			return index-nextEntry.index;
		}
		return super.compareTo(o);
	}

	public Date getDeliveryTime() {
		return deliveryDate;
	}

	public Date getCreationTime() {
		if (theBaseline == null) {
			return deliveryDate;
		}
		
		Date result = theBaseline.getCreationDate();
		// A baseline that has no creation date reports the current time.
		return result != null ? result : new Date();
	}

	public int getIndex() {
		return index;
	}

	public boolean hasConnection() {
		return true;
	}

	public ItemId<IBaseline> getBaselineHandle() {
		// A null handle makes the inherited isBaseline() return false for the empty entry.
		if (theBaseline == null) {
			return ItemId.getNullItem(IBaseline.ITEM_TYPE);
		}
		return ItemId.forItem(theBaseline);
	}

	public IBaseline getBaseline() {
		return theBaseline;
	}


}
