/*
 * Represents one baseline in a history list, or a placeholder entry when the baseline is null.
 * Construction takes the repository from the dynamic context's namespace and copies the creator
 * and numeric id from the baseline. The predecessor is fixed at construction and returned without
 * fetching. Entries of this kind order among themselves by index. They never carry a change set or
 * a target item, and they are not writable.
 */
package com.ibm.team.internal.filesystem.ui.views.history.entries;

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
	private int baselineID;
	private Date deliveryDate;
	private ItemId<IComponent> component;

	public BaselineHistoryEntry(IItemContext dynamicContext, IBaseline theBaseline,
			IHistoryEntry previous, ItemId<IContributor> deliveredBy,
			Date deliveryTime, ItemId<IComponent> component, int index) {
		this.theBaseline = theBaseline;
		this.previous = previous;
		this.repository = dynamicContext.getNamespace().getRepository();
		this.dynamicContext = dynamicContext;
		this.index = index;
		this.deliveredBy = deliveredBy;
		this.deliveryDate = deliveryTime;
		// With no baseline, baselineID stays 0 and the creator falls back to the deliverer.
		if (theBaseline != null) {
			this.createdBy = ItemUtil.getCreator(theBaseline);
			this.baselineID = theBaseline.getId();
		} else
			this.createdBy = deliveredBy;
		this.component = component;
	}

	public BaselineHistoryEntry(IItemContext dynamicContext, IBaseline baseline,
			BaselineHistoryEntry prev, int index) {
		// This constructor dereferences the baseline for its creator and creation date before
		// delegating, so a null baseline throws NullPointerException here, unlike the main
		// constructor.
		this(dynamicContext, baseline, prev, ItemUtil.getCreator(baseline), baseline
				.getCreationDate(), ItemUtil.getComponent(baseline), index);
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
		if (theBaseline != null)
			return BaselineWrapper.getLabel(theBaseline);
		else
			return Messages.BaselineHistoryEntry_0;
	}

	public String getBaselineDescription() {
		if (theBaseline != null)
			return theBaseline.getComment();
		else
			return Messages.BaselineHistoryEntry_1;
	}

	public int getBaselineID() {
		return baselineID;
	}

	public IHistoryEntry getPrevious(IProgressMonitor monitor)
			throws TeamRepositoryException {
		return previous;
	}

	public ITeamRepository getRepository() {
		return repository;
	}

	/**
	 * A missing baseline maps to an empty era namespace for the stored component, so callers still
	 * get a namespace; otherwise the namespace is built from the baseline's handle.
	 */
	public ItemNamespace getStaticNamespace() {
		if (theBaseline == null)
			return EraNamespace.createEmptyNamespace(repository,component);
		return BaselineNamespace.create(repository, ItemId.forItem(theBaseline));
	}

	public FileItemWrapper getTargetItem() {
		return null;
	}

	/**
	 * Index difference: indexes 3 and 5 give -2, so the lower index sorts first. Against any other
	 * entry type, the superclass's delivery-time order applies.
	 */
	public int compareTo(Object o) {
		if (o instanceof BaselineHistoryEntry) {
			BaselineHistoryEntry nextEntry = (BaselineHistoryEntry) o;
			return index - nextEntry.index;
		}
		return super.compareTo(o);
	}

	public Date getDeliveryTime() {
		return deliveryDate;
	}

	/**
	 * Placeholders reuse the delivery date, and a baseline lacking a creation date reports the
	 * moment of the call.
	 */
	public Date getCreationTime() {
		if (theBaseline == null)
			return deliveryDate;
		Date result = theBaseline.getCreationDate();
		return result != null ? result : new Date();
	}

	public boolean hasConnection() {
		return true;
	}

	/**
	 * Overrides the superclass check, which would consult the namespace's versionable tree, and
	 * reports true without looking.
	 */
	public boolean hasSnapshot() {
		return true;
	}

	public boolean hasTargetItem() {
		return false;
	}

	public boolean isWritable() {
		return false;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Returning a null-item handle rather than null lets the superclass's isBaseline answer false
	 * for placeholders through isNull().
	 */
	public ItemId<IBaseline> getBaselineHandle() {
		if (theBaseline == null)
			return ItemId.getNullItem(IBaseline.ITEM_TYPE);
		return ItemId.forItem(theBaseline);
	}

	@Override
	public IBaseline getBaseline() {
		return theBaseline;
	}

	public boolean isConflictPoint() {
		return false;
	}

}
