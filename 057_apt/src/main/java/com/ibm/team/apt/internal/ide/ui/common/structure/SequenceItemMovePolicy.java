/*
 * Checks and carries out drag-and-drop and keyboard moves of plan items in a plan view, where item
 * order comes from each item's ItemSequenceManager. validateDrop reads the view model to turn
 * every dragged element and the drop target into one DropLocation. drop then applies that location
 * through doResolveAndDrop: each unresolved item is adopted into the target's nearest group and
 * scheduled next to a target item. moveUp and moveDown find the neighbour under the sequence
 * manager's lock and call schedule after the lock is released. Indent changes are refused, and add
 * above or below creates a new item beside an existing sibling inside an updateModel call.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.IPlanItemAttributeSetter;
import com.ibm.team.apt.internal.client.ItemSequenceManager;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.ui.common.DropTarget;
import com.ibm.team.apt.internal.ide.ui.common.MessageElement;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.util.NoSuchElementException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.progress.IProgressService;

/**
 * Item move policy that moves scheduled plan items within the sequence kept by their
 * {@link ItemSequenceManager}. Indentation changes are not supported.
 */
public class SequenceItemMovePolicy extends ItemMovePolicy {

	/**
	 * Runs inside readModel so that every navigator lookup sees the same model state. The result
	 * starts as the target's own location and is narrowed per source, and the loop stops at the
	 * first None. Even then, None is returned unless at least one source gave a valid adoption.
	 * Example: one unresolved item dropped Before a plan item in a scheduled time group, whose
	 * predecessor is another unresolved item, returns Before.
	 */
	@Override
	public DropLocation validateDrop(final IStructuredSelection sourceSelection, final DropTarget dropTarget) {
		return dropTarget.getTargetEntry().getModel().readModel(new IViewModelReadFunction<DropLocation, RuntimeException>() {

			@Override
			public DropLocation run(IViewModelReader readAccessor) throws RuntimeException {
				IViewModelNavigator n = readAccessor.getEntryNavigator(true);
				
				DropLocation location = dropTarget.getLocation();
				DropLocation result = location;
				// Stays false for an empty selection, so an empty drag always ends as None.
				boolean hasValidAdoptions = false;
	
				IViewEntry<?> targetEntry = dropTarget.getTargetEntry();
				Object target = targetEntry.getElement();
				ResolvedPlan plan = getPlan(targetEntry);
				for (Object source : sourceSelection.toArray()) {
					// One source from another project area rejects the whole drop, because the
					// None result ends the loop below.
					if (isIncompatibleProjectArea(source, targetEntry)) {
						result = DropLocation.None;
					} else if (source instanceof IWorkItemHandle || source instanceof PlanItem) {
						IWorkItemHandle sourceHandle = source instanceof PlanItem ? 
								((PlanItem)source).getWorkItemHandle() : 
								(IWorkItemHandle)source;
						
						// sourceItem is null when a dragged handle has no plan item in this plan,
						// and the checks below then skip it.
						PlanItem sourceItem = source instanceof PlanItem ?
								(PlanItem)source :
								plan.getPlanItem((IWorkItemHandle)source);
								
						// The && binds tighter than ||: the source is rejected if it is an
						// IWorkItem closed in this plan, or if its plan item is resolved.
						if (source instanceof IWorkItem && isClosed((IWorkItem)source, plan) || sourceItem != null && sourceItem.isResolved()) {
							result = DropLocation.None;
						} else if (target instanceof MessageElement) {
							result = DropLocation.OntoParent;
							hasValidAdoptions = true;
						} else if (location != DropLocation.Onto) {
							/*
							 * the drop is interpreted as adoption to the sibling's parent group
							 */
							if (target instanceof PlanItem && ((PlanItem)target).getWorkItemHandle().sameItemId(sourceHandle)) {
								/*
								 * do not drop an item onto itself
								 */
								result = DropLocation.None;
							} else {
								// Before or After a sibling is judged by the time group that holds
								// the sibling.
								Object parentElement = n.parentElement(targetEntry);
								if (parentElement instanceof TimeElement) {
									TimeSpanDefinition timeSpan = ((TimeElement)parentElement).getTimeSpan();
									// A time element without a time span accepts no drop.
									if (timeSpan == null) {
										result = DropLocation.None;
									} else if (timeSpan == TimeSpanDefinition.UNSCHEDULED) {
										result = DropLocation.OntoParent;
										boolean isValidAdoption = true;
										if (sourceItem != null) {
											// In the unscheduled group a source counts only if it
											// has no target, or its target is not a planned
											// iteration, or it has a scheduled time. Example:
											// target in the planned iterations and scheduled time
											// null gives false.
											isValidAdoption = (sourceItem.getTarget() == null
																				|| !plan.getPlannedIterations().contains(sourceItem.getTarget()))
																				|| sourceItem.getScheduledTime() != null;
										}
										// The |= lets one valid source suffice, so later invalid
										// sources never reset it.
										hasValidAdoptions |= isValidAdoption;
									} else {		
										// Despite the name, this holds the predecessor for a
										// Before drop and the successor otherwise.
										Object nextSibling;
										if (location == DropLocation.Before) {
											nextSibling = n.predecessor(targetEntry);
										} else {
											nextSibling = n.successor(targetEntry);
										}
										
										// At the edge of the group, with no neighbour, an
										// unresolved target item is enough. Otherwise the
										// neighbour must be unresolved and must not be the dragged
										// item. So dropping After the entry just above the dragged
										// item finds the item itself and adds no valid adoption.
										if (nextSibling == null && target instanceof PlanItem && !((PlanItem)target).isResolved()) {
											hasValidAdoptions = true;
										} else if (nextSibling instanceof PlanItem && !((PlanItem)nextSibling).isResolved() && !sourceHandle.sameItemId(((PlanItem)nextSibling).getWorkItemHandle())) {
											hasValidAdoptions = true;
										}
									}
								}
							}
						} else if (target instanceof PlanItem) {
							/*
							 * dropping directly onto a work item is only accepted inside the unscheduled group
							 */
							result = DropLocation.None;
							
							// Onto a work item is turned into OntoParent only when that item sits
							// in the unscheduled group; otherwise the None above stands.
							Object parentElement = n.parentElement(targetEntry);
							if (parentElement instanceof TimeElement) {
								TimeSpanDefinition timeSpan = ((TimeElement)parentElement).getTimeSpan();
								if (timeSpan ==  TimeSpanDefinition.UNSCHEDULED) {
									result = DropLocation.OntoParent;
									hasValidAdoptions = true;
								}
							}
						} else if (target instanceof TimeElement) {
							TimeSpanDefinition timeSpan = ((TimeElement)target).getTimeSpan();
							// A time group accepts the drop if it is the unscheduled group or its
							// start is not before the plan's reference time. A group starting
							// exactly at the reference time passes, since before is strict.
							if (timeSpan != null && (timeSpan == TimeSpanDefinition.UNSCHEDULED || !timeSpan.getStartTime().before(plan.getReferenceTime()))) {
								result = DropLocation.OntoUnderlayChildern;
								boolean isValidAdoption = true;
								if (timeSpan == TimeSpanDefinition.UNSCHEDULED && sourceItem != null) {
									isValidAdoption = sourceItem.getTarget() == null
																				|| !plan.getPlannedIterations().contains(sourceItem.getTarget())
																				|| sourceItem.getScheduledTime() != null;
								}
								hasValidAdoptions |= isValidAdoption;
							}
						} else if (target instanceof GroupElement) {
							// Any other group accepts and keeps the current result.
							hasValidAdoptions = true;
						} else {
							result = DropLocation.None;
						}
					}
	
					if (result == DropLocation.None) {
						break;
					}
				}
				
				// Example: a selection whose sources all passed but none set the flag still
				// returns None.
				return hasValidAdoptions ? result : DropLocation.None;
			}

			// Items whose project area is unset, or differs from the plan's, are never reported
			// closed here.
			private boolean isClosed(IWorkItem workItem, ResolvedPlan plan) {
				if (workItem.isPropertySet(IWorkItem.PROJECT_AREA_PROPERTY)
						&& plan.getProjectAreaHandle().sameItemId(workItem.getProjectArea())) {
					// state group 2 holds the closed states
					if (plan.getCombinedWorkflowInfos().getStateGroup(workItem.getState2()) == 2) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Finds the nearest GroupElement ancestor of the target, applies the setter below to the
	 * dropped items through doResolveAndDrop, and on success selects them within that group.
	 */
	@Override
	public boolean drop(
			final IStructuredSelection sourceSelection, 
			final DropTarget dropTarget, 
			IProgressService progressService) {
		
		final IViewEntry<?> targetEntry = dropTarget.getTargetEntry();
		DropLocation location = dropTarget.getLocation();
		// The group is looked up before the drop so that the setter, which runs later, works with
		// a fixed entry.
		IViewEntry<GroupElement> groupEntry = targetEntry.getModel().readModel(new IViewModelReadFunction<IViewEntry<GroupElement>, RuntimeException>() {

			@Override
			public IViewEntry<GroupElement> run(IViewModelReader readAccessor) throws RuntimeException {
				return readAccessor.getEntryNavigator(true).parentEntryOfType(targetEntry, GroupElement.class);
			}
		});

		/*
		 * Perform the actual resolve and drop activity triggered by this move.
		 */
		final IViewEntry<GroupElement> _groupEntry = groupEntry;
		final DropLocation _location = location;
		boolean result = doResolveAndDrop(
				sourceSelection, 
				new IPlanItemAttributeSetter() {
					
					public String getWorkItemTypeIdentifier() {
						return null;
					}
					
					@Override
					public void setAttributes(PlanItem planItem, IProgressMonitor monitor) throws TeamRepositoryException {
						// The single unit of work is handed to the sub-monitor used by adopt.
						monitor.beginTask("", //$NON-NLS-1$
								1);
						try {
							// Resolved items are left as they are, the same rule validateDrop uses
							// to reject them.
							if (!planItem.isResolved()) {
								if (_groupEntry != null) {
									((GroupElement)_groupEntry.getElement()).adopt(planItem, _groupEntry, new SubProgressMonitor(monitor, 1));
								}
								
								Object element = targetEntry.getElement();
								if (element instanceof PlanItem) {
									// The first argument is the item to follow and the second the
									// item to precede. Dropping After target X gives schedule(X,
									// null), Before X gives schedule(null, X), and Onto gives
									// schedule(null, null).
									PlanItem before = _location == DropLocation.After ? (PlanItem)element : null;
									PlanItem after = _location == DropLocation.Before ? (PlanItem)element : null;
									planItem.schedule(before, after);
								}
							}
						} finally {
							// Runs in finally so the monitor is closed even when adopt or schedule
							// throws.
							monitor.done();
						}
					}
				}, 
				getViewModel(targetEntry), 
				dropTarget.getEvent(),
				progressService);
		
		if (result) {
			doSelect(sourceSelection, groupEntry);
		}
		
		return result;
	}
	
	@Override
	public boolean canIncreaseIndent(IViewEntry<?> entry) {
		// Indentation is never allowed, so callers must check this before increaseIndent, which
		// throws.
		return false;
	}

	@Override
	public void increaseIndent(IViewEntry<?> entry) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canDecreaseIndent(IViewEntry<?> entry) {
		return false;
	}

	@Override
	public void decreaseIndent(IViewEntry<?> entry) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Only unresolved, scheduled items whose owner is not the plan's null owner can move, and only
	 * when they are not first in the sequence. The index is read without executeLocked, unlike
	 * canMoveDown.
	 */
	@Override
	public boolean canMoveUp(IViewEntry<?> entry) {
		if (!(entry.getElement() instanceof PlanItem)) {
			return false;
		}
		
		PlanItem item = (PlanItem)entry.getElement();
		if (item.isResolved() || item.getScheduledTime() == null || item.getOwner().equals(item.getPlan().getNullOwner())) {
			return false;
		}
		
		ItemSequenceManager sequenceManager = item.getSequenceManager();
		Assert.isNotNull(sequenceManager);
		try {
			// A NoSuchElementException from the index lookup is caught below and gives false.
			if (sequenceManager.getIndexOf(item) > 0) {
				return true;
			}
		} catch (NoSuchElementException e) {
			// Nothing to do
			return false;
		}
		
		return false;
	}

	/**
	 * Uses the same guards as canMoveUp but returns silently instead of answering false.
	 */
	@Override
	public void moveUp(IViewEntry<?> entry) {
		if (!(entry.getElement() instanceof PlanItem)) {
			return;
		}
		
		final PlanItem item = (PlanItem)entry.getElement();
		if (item.isResolved() || item.getScheduledTime() == null || item.getOwner().equals(item.getPlan().getNullOwner())) {
			return;
		}
		
		final ItemSequenceManager sequenceManager = item.getSequenceManager();
		Assert.isNotNull(sequenceManager);
		
		// The one-element array lets the Runnable hand its result back out.
		final PlanItem[] scheduleBefore = new PlanItem[1];
		// Reads the index and the predecessor under one lock so that they agree; schedule runs
		// after the lock is released.
		sequenceManager.executeLocked(new Runnable() {
			
			@Override
			public void run() {
				int scheduleIndex = sequenceManager.getIndexOf(item);
				if (scheduleIndex > 0) {
					scheduleBefore[0] = sequenceManager.getAt(scheduleIndex -1);
				}
			}
		});
		if (scheduleBefore[0] == null) {
			return;
		}
		
		// Example: an item at index 3 gets the item at index 2 as the one to precede, so the item
		// moves to index 2.
		sequenceManager.schedule(item, null, scheduleBefore[0]);
		// Reselects the item so the selection follows it to its new row.
		getViewModel(entry).setSelectedElements(item);
	}

	@Override
	public boolean canMoveDown(IViewEntry<?> entry) {
		if (!(entry.getElement() instanceof PlanItem)) {
			return false;
		}
		
		PlanItem item = (PlanItem)entry.getElement();
		if (item.isResolved() || item.getScheduledTime() == null || item.getOwner().equals(item.getPlan().getNullOwner())) {
			return false;
		}
		
		final ItemSequenceManager sequenceManager = item.getSequenceManager();
		Assert.isNotNull(sequenceManager);
		
		// Stays false if the lookup throws NoSuchElementException.
		final boolean[] result = new boolean[1];
		sequenceManager.executeLocked(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Example: with 5 scheduled items, index 4 gives 4 < 4, which is false, and
					// index 3 gives true.
					result[0] = sequenceManager.getIndexOf(item) < sequenceManager.getScheduledItemCount() - 1;
				} catch (NoSuchElementException e) {
					// Nothing to do 
				}
			}
		});
		
		return result[0];
	}

	@Override
	public void moveDown(IViewEntry<?> entry) {
		if (!(entry.getElement() instanceof PlanItem)) {
			return;
		}
		
		final PlanItem item = (PlanItem)entry.getElement();
		if (item.isResolved() || item.getScheduledTime() == null || item.getOwner().equals(item.getPlan().getNullOwner())) {
			return;
		}
		
		final ItemSequenceManager sequenceManager = item.getSequenceManager();
		Assert.isNotNull(sequenceManager);
		
		final PlanItem[] scheduleAfter = new PlanItem[1];
		sequenceManager.executeLocked(new Runnable() {
			
			@Override
			public void run() {
				int scheduleIndex = sequenceManager.getIndexOf(item);
				// Example: an item at index 1 of 3 takes the item at index 2 as the one to follow
				// and moves below it.
				if (sequenceManager.getIndexOf(item) < sequenceManager.getScheduledItemCount() - 1) {
					scheduleAfter[0] = sequenceManager.getAt(scheduleIndex + 1);
				}
			}
		});
		if (scheduleAfter[0] == null) {
			return;
		}
		
		// The successor becomes the item to follow, so the two swap places.
		sequenceManager.schedule(item, scheduleAfter[0], null);
		getViewModel(entry).setSelectedElements(item);
	}

	@Override
	public boolean canAddItemAbove(IViewEntry<?> entry, IWorkItemType workItemType) {
		// A non-PlanItem entry makes Assert.isLegal throw. Unlike canMoveUp, the owner is not
		// checked here.
		Assert.isLegal(entry.getElement() instanceof PlanItem);
		
		PlanItem planItem = (PlanItem)entry.getElement();
		if (planItem.isResolved() || planItem.getScheduledTime() == null) {
			return false;
		}
		
		return true;
	}

	@Override
	public void addItemAbove(IViewEntry<?> entry, IWorkItemType workItemType, IRunnableContext context) throws TeamRepositoryException {
		// The cast depends on the entry holding a PlanItem, the same condition canAddItemAbove
		// asserts.
		addSibling((IViewEntry<PlanItem>)entry, workItemType, /*before*/true, context);
	}

	@Override
	public boolean canAddItemBelow(IViewEntry<?> entry, IWorkItemType workItemType) {
		Assert.isLegal(entry.getElement() instanceof PlanItem);
		
		PlanItem planItem = (PlanItem)entry.getElement();
		if (planItem.isResolved() || planItem.getScheduledTime() == null) {
			return false;
		}
		
		return true;
	}

	@Override
	public void addItemBelow(IViewEntry<?> entry, IWorkItemType workItemType, IRunnableContext context) throws TeamRepositoryException {
		addSibling((IViewEntry<PlanItem>)entry, workItemType, /*before*/false, context);
	}
	
	@Override
	public boolean canAddItemToGroup(IViewEntry<GroupElement> groupEntry, IWorkItemType workItemType) {
		if (!super.canAddItemToGroup(groupEntry, workItemType)) {
			return false;
		}
		
		GroupElement group = (GroupElement)groupEntry.getElement();
		ResolvedPlan plan = getPlan(groupEntry);
		
		if (group instanceof TimeElement) {
			TimeSpanDefinition timeSpan = ((TimeElement)group).getTimeSpan();
			// Besides the super check, a time group accepts new items only if it is the
			// unscheduled group or its end is after the reference time. A null span is rejected,
			// and so is a group ending exactly at the reference time.
			if (timeSpan != TimeSpanDefinition.UNSCHEDULED && !(timeSpan != null && timeSpan.getEndTime().after(plan.getReferenceTime()))) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Inside one updateModel call, finds the sibling's parent, group and following entry, then has
	 * addItem create the item. The setter copies the group, category and sequence position from
	 * the sibling.
	 */
	private void addSibling(IViewEntry<PlanItem> entry, IWorkItemType workItemType, final boolean before, IRunnableContext context) throws TeamRepositoryException {
		final ResolvedPlan plan = getPlan(entry);
		final PlanViewModel viewModel = (PlanViewModel)entry.getModel();
		viewModel.updateModel(new IViewModelUpdateFunction<Void, TeamRepositoryException>() {

			@Override
			public Void run(IViewModelUpdater updateAccessor) throws TeamRepositoryException {
				IViewModelNavigator n = updateAccessor.getEntryNavigator(true);
				
				final Object parentElement = n.parentElement(entry);
				final PlanItem sibling = entry.getElement();
				// Falls back to the plan itself when the view parent is not a PlanElement.
				final PlanElement modelParent = parentElement instanceof PlanElement ? (PlanElement)parentElement : plan;
				final IViewEntry<GroupElement> groupEntry = n.parentEntryOfType(entry, GroupElement.class);
				IViewEntry<? extends PlanElement> _tmp = entry;
				// When adding below, the next entry is used only if it holds a PlanElement;
				// otherwise the sibling's own entry is passed on.
				if (!before) {
					IViewEntry<?> candidateEntry = n.successorEntry(entry); 
					if (EntryUtils.isType(candidateEntry, PlanElement.class)) {
						_tmp = (IViewEntry<? extends PlanElement>)candidateEntry;
					}
				}
				final IViewEntry<? extends PlanElement> successorEntry = _tmp;
				
				addItem(
						viewModel, 
						modelParent, 
						new IPlanItemAttributeSetter() {

							public String getWorkItemTypeIdentifier() {
								return workItemType.getIdentifier();
							}
							
							@Override
							public void setAttributes(PlanItem item, IProgressMonitor monitor) throws TeamRepositoryException {
								if (groupEntry != null) {
									((GroupElement)groupEntry.getElement()).adopt(item, groupEntry, monitor);
								}
								
								// The new item must already have the sibling's owner, and the
								// assert checks this.
								Assert.isTrue(item.getOwner().sameItemId(sibling.getOwner()));
								if (sibling.getCategory() != null) {
									item.setCategory(sibling.getCategory());
								}
								// A scheduled sibling places the new item right before or after
								// it, while an unscheduled sibling only passes on its new-item
								// flag.
								if (sibling.getScheduledTime() != null) {
									item.schedule(before ? null : sibling, before ? sibling : null);
								} else {
									item.markAsNewItem(sibling.isNewItem());
								}
							}
						}, 
						successorEntry,
						updateAccessor,
						context);

				return null;
			}
		});
	}
}
