/*
 * Represents a work item working copy as a node in an iteration plan tree. It keeps dependency
 * links in both directions, optional progress information, and a primary flag alongside the plan's
 * core or auxiliary judgement. Incoming work item change events become plan delta entries.
 * Core-state flips are reported, an owner change moves the item between per-owner sequence
 * managers, and an estimate change is reported on every ancestor. A parent-link change moves the
 * node in the tree, and moving a node writes the parent link back into the working copy's
 * references. Deep duration adds this item's estimate to those of its IterationPlanItem
 * descendants.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.internal.client.util.IDeferredResolveListener;
import com.ibm.team.apt.internal.client.util.WorkItems;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.ChangeDetails;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.ReferencesChangeDetails;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class IterationPlanItem extends PlanItem {

	/**
	 * Long form of Duration.UNSPECIFIED, used as the sentinel inside calculateDeepDuration so the
	 * recursion works on plain longs and creates no Duration objects.
	 */
	private static final long CALCULATED_DURATION_UNSPECIFIED = Duration.UNSPECIFIED.longValue();

	private final List<PlanItem> fDependentItems = new ArrayList<>();
	private final List<PlanItem> fDependsOnItems = new ArrayList<>();
	private IProgressInformation fProgressInfo;
	/**
	 * Starts as the inverse of the auxiliary state. It is set again only when a change event makes
	 * the item core, and it is cleared by the updatePrimaryItemState variants.
	 */
	private boolean fIsPrimaryItem;
	
	
	
	/**
	 * Shared by all instances and filled once; getRelevantAttributes hands it out to translate
	 * work item property ids into planning attributes.
	 */
	private static final Map<String, IPlanningAttributeIdentifier> ATTRIBUTE_MAP = new HashMap<>();
	static {
		ATTRIBUTE_MAP.put(IWorkItem.ID_PROPERTY, ID);
		ATTRIBUTE_MAP.put(IWorkItem.TYPE_PROPERTY, ITEM_TYPE);
		ATTRIBUTE_MAP.put(IWorkItem.SUMMARY_PROPERTY, SUMMARY);
		ATTRIBUTE_MAP.put(IWorkItem.DESCRIPTION_PROPERTY, DESCRIPTION);
		ATTRIBUTE_MAP.put(IWorkItem.OWNER_PROPERTY, OWNER);
		ATTRIBUTE_MAP.put(IWorkItem.TARGET_PROPERTY, TARGET);
		ATTRIBUTE_MAP.put(IWorkItem.CATEGORY_PROPERTY, CATEGORY);
		ATTRIBUTE_MAP.put(IWorkItem.STATE_PROPERTY, STATE);
		ATTRIBUTE_MAP.put(IWorkItem.DURATION_PROPERTY, ORIGINAL_ESTIMATE);
		ATTRIBUTE_MAP.put(WorkItem.CORRECTED_ESTIMATE_PROPERTY, CORRECTED_ESTIMATE);
		ATTRIBUTE_MAP.put(WorkItem.TIME_SPENT_PROPERTY, TIMESPENT);
		ATTRIBUTE_MAP.put(IWorkItem.DUE_DATE_PROPERTY, DUE_DATE);
		ATTRIBUTE_MAP.put(IWorkItem.TAGS_PROPERTY, TAGS);
	}

	
	
	/**
	 * The item adds itself to the parent's children before the primary flag is computed from the
	 * plan's core-item test.
	 */
	public IterationPlanItem(ResolvedPlan plan, PlanElement parent, WorkItemWorkingCopy wc) {
		super(wc, plan, parent);
		getParent().addChild(this);
		fIsPrimaryItem = ! isAuxiliaryPlanItem();
	}

	@Override
	public ResolvedIterationPlan getPlan() {
		return (ResolvedIterationPlan) super.getPlan();
	}

	/**
	 * Gives UNSPECIFIED only when neither this item nor any IterationPlanItem descendant has a
	 * specified estimate; otherwise it wraps the summed value.
	 */
	public Duration getDeepDuration() {
		long duration = calculateDeepDuration();
		if (CALCULATED_DURATION_UNSPECIFIED == duration) {
			return Duration.UNSPECIFIED;
		} 
		return new Duration(duration);
	}

	/**
	 * This method and addDependsOnItem keep the two lists mirrored. For a.addDependentItem(b): a
	 * records b, then b.addDependsOnItem(a) records a and calls a.addDependentItem(b), which stops
	 * at the contains check, so there is no endless recursion and no duplicate.
	 */
	public void addDependentItem(IterationPlanItem item) {
		if (fDependentItems.contains(item)) return;
		fDependentItems.add(item);
		item.addDependsOnItem(this);
	}
	
	/**
	 * Returns a new array on each call, so writing to it leaves the list unchanged.
	 */
	public PlanItem[] getDependentItems() {
		return fDependentItems.toArray(new PlanItem[0]);
	}
	
	public PlanItem[] getDependsOnItems() {
		return fDependsOnItems.toArray(new PlanItem[0]);
	}

	public void addDependsOnItem(IterationPlanItem item) {
		if (fDependsOnItems.contains(item)) return;
		fDependsOnItems.add(item);
		item.addDependentItem(this);
	}

	/**
	 * Recurses up while the parent is an IterationPlanItem and returns the topmost such ancestor,
	 * or this item when its parent is some other element.
	 */
	public IterationPlanItem getTaskGroupRoot() {
		final PlanElement parentElement = getParent();
		return parentElement instanceof IterationPlanItem ? 
				((IterationPlanItem)parentElement).getTaskGroupRoot() : this;
	}
	
	public void setProgressInfo(IProgressInformation progress) {
		fProgressInfo = progress;
	}
	
	public IProgressInformation getProgressInfo() {
		return fProgressInfo;
	}
	
	/**
	 * An item without a target falls back to the plan's interval, so its related iterations come
	 * from that interval's development line.
	 */
	@Override
	public ItemList<IIteration> getRelatedIterations() {
		IIteration currentTarget = getTarget();
		if (currentTarget == null) {
			currentTarget = getPlan().getInterval();
		}
		return fPlan.getRelatedIterations(currentTarget.getDevelopmentLine());
	}
	
	@Override
	protected Map<String, IPlanningAttributeIdentifier> getRelevantAttributes() {
		return ATTRIBUTE_MAP;
	}
	
	@Override
	public boolean canHaveChildren() {
		return true;
	}
	
	@Override
	public boolean isAuxiliaryPlanItem() {
		return ! getPlan().isCoreItem(this);
	}
	
	@Override
	public boolean isPrimaryPlanItem() {
		return fIsPrimaryItem;
	}
	
	/**
	 * Only demotes. It clears the flag and records PRIMARY_ITEM going from true to false;
	 * promotion happens in doProcessWorkItemChangeEvent.
	 */
	void updatePrimaryItemState(final PlanDeltaBuilder deltaBuilder) {
		if (fIsPrimaryItem && isAuxiliaryPlanItem()) {
			fIsPrimaryItem = false;
			deltaBuilder.changed(this, PRIMARY_ITEM, true, false);
		}
	}

	/**
	 * Records no delta. An auxiliary item that was primary stays primary only while it has unsaved
	 * changes: dirty gives true, clean gives false.
	 */
	void updatePrimaryItemState() {
		fIsPrimaryItem = ! isAuxiliaryPlanItem() || (fIsPrimaryItem && isDirty());
	}
	
	/**
	 * True exactly when setProgressInfo has been given a non-null value.
	 */
	@Override
	public boolean isProgressPlanItem() {
		if (fProgressInfo != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isTopLevelPlanItem() {
		return getPlan().isTopLevelItem(this);
	}

	/**
	 * After the tree move, the parent link in the working copy must follow. With references loaded
	 * it is rewritten at once. Otherwise the working copy is marked dirty and the references are
	 * resolved in the background. On success the link is written against the parent at that time,
	 * which may differ from newParent after a later move, and only while the plan is connected. On
	 * failure the resolver is kept on the plan.
	 */
	@Override
	public void moveTo(PlanElement newParent) {
		super.moveTo(newParent);

		final IWorkItemWorkingCopyManager manager = getPlan().getWorkingCopyManager(false);
		WorkItemWorkingCopy workingCopy = getWorkItemWorkingCopy(false);
		if (workingCopy.isReferencesSet()) {
			updateReferences(newParent, manager);
		} else {
			((WorkItemWorkingCopyImpl)getWorkItemWorkingCopy(true)).setDirty(true);
			
			final LinkResolver resolver = new LinkResolver(this, workingCopy);
			getPlan().getResolveService().deferredResolve(resolver, new IDeferredResolveListener<Void>() {

				@Override
				public void failed(IStatus state) {
					getPlan().addFailedLinkLoad(resolver);
				}

				@Override
				public void canceled() {
				}

				@Override
				public void resolved(Void result) {
					if (getPlan().isConnected()) {
						updateReferences(getParent(), manager);
					}
				}

			}, false);
		}
	}

	/**
	 * Does nothing when the plan is disconnected or the item has no parent.
	 */
	void updateReferences() {
		if ( getPlan().isConnected() && getParent() != null) {
			updateReferences(getParent(), getPlan().getWorkingCopyManager(false));
		}
	}
	
	/**
	 * The begin and end calls stay paired even when an exception occurs. A parent that is not a
	 * PlanItem, such as the plan root, leaves newReference null, which clears the parent link.
	 */
	private void updateReferences(PlanElement newParent, IWorkItemWorkingCopyManager manager) {
		try {
			manager.beginCompoundWorkItemChange(getWorkItemHandle());
			WorkItemWorkingCopy workingCopy = getWorkItemWorkingCopy(true);
			IWorkItemReferences references = workingCopy.getReferences();
			IItemReference newReference = null;
			IEndPointDescriptor endPoint = WorkItemEndPoints.PARENT_WORK_ITEM;
			if (newParent instanceof PlanItem) {
				IWorkItem parentWorkItem = ((PlanItem)newParent).getWorkItem(false);
				newReference = WorkItemLinkTypes.createWorkItemReference(parentWorkItem);
			}
			List<IReference> oldReferences = references.getReferences(endPoint);
			// Skips the write only when there is exactly one existing parent reference and it has
			// the same details as the new one. Zero or two old references, or a null new
			// reference, always cause a rewrite.
			if ((oldReferences.size() != 1) || (newReference == null) || ! newReference.sameDetailsAs(oldReferences.get(0))) {
				references.set(endPoint, newReference);
			}
		}
		finally {
			manager.endCompoundWorkItemChange(getWorkItemHandle());
		}
	}

	@Override
	protected void doProcessWorkItemChangeEvent(PlanDeltaBuilder builder, WorkItemChangeEvent event) {

		// plan items without child plan items are potentially irrelevant to the plan;
		// they are called helper plan items; it is possible to convert a leaf node
		// in the plan into a helper plan item and vice versa
		final boolean isCoreItem = getPlan().isCoreItem(this);
		// XOR is true only when the core state flipped. Becoming core also promotes the item to
		// primary; becoming auxiliary does not demote it here.
		if (getPlan().wasCoreItem(this, event) ^ isCoreItem) {
			builder.changed(this, AUXILIARY_ITEM, isCoreItem, ! isCoreItem);
			if (! fIsPrimaryItem && isCoreItem) {
				fIsPrimaryItem = true;
				builder.changed(this, PRIMARY_ITEM, false, true);
			}
		}

		// Old and new owners are turned into full contributors before the OWNER delta is recorded.
		// The item then leaves the old owner's sequence manager and joins the new one's, and
		// either step is skipped when that owner has no manager.
		if (event.affects(IWorkItem.OWNER_PROPERTY)) {
			ChangeDetails ownerChange = (ChangeDetails) event.getAttributeChangeDetails(IWorkItem.OWNER_PROPERTY);
			IContributor oldContributor = getContributor(ownerChange.getOldValue());
			IContributor newContributor = getContributor(ownerChange.getNewValue());
			builder.changed(this, OWNER, oldContributor, newContributor);
			IterationPlanSequenceManager oldSequenceManager = getPlan().getItemSequenceManager(oldContributor);
			if (oldSequenceManager != null) {
				oldSequenceManager.itemRemoved(this);
			}			
			IterationPlanSequenceManager newSequenceManager = getPlan().getItemSequenceManager(newContributor);
			if (newSequenceManager != null) {
				newSequenceManager.itemAdded(this);
			}
		}
		
		if (event.affects(IWorkItem.DURATION_PROPERTY) || 
			event.affects(WorkItem.CORRECTED_ESTIMATE_PROPERTY) || 
			event.affects(WorkItem.TIME_SPENT_PROPERTY)) {
			/*
			 *  when there is a duration change write the event on all ancestors since the deep 
			 *  duration changed on them too
			 */
			PlanElement subject = getParent();
			// Old and new values are deliberately the same, because only the ancestors' deep
			// duration changed. The loop stops at the first ancestor that is not a PlanItem.
			while (subject instanceof PlanItem) {
				builder.changed(subject, DURATION, ((PlanItem)subject).getDuration(), ((PlanItem)subject).getDuration());
				subject = subject.getParent();
			}
		}
		
		final ResolvedPlan resolvedPlan = getPlan();
		// The old parent comes from the removed references in the change details, or from the plan
		// tree when there are none. When details exist but do not adapt, the old parent stays
		// null.
		if (event.affects("references")) {
			IAdaptable change = event.getAttributeChangeDetails("references");
			IWorkItemHandle oldParentCandidate = null;
			if (change != null) {
				ReferencesChangeDetails referenceChange = (ReferencesChangeDetails) change.getAdapter(ReferencesChangeDetails.class);
				if (referenceChange != null) {
					oldParentCandidate = extractParentFromChange(referenceChange.getRemoved());
				}
			} else {
				// no change details available, so the old parent is the parent in the plan model
				oldParentCandidate = extractParentFromPlanModel();
			}
			IWorkItemHandle newParentCandidate = WorkItems.getParent(getWorkItemWorkingCopy(false), null);
			if (newParentCandidate != null) {
				// ignore the parent change if the new parent is a descendant of this item
				PlanElement cycleDetectionSubject = resolvedPlan.getPlanItem(newParentCandidate);
				// Climbs from the new parent's plan node. Reaching this item means the new parent
				// is one of its descendants, so the parent change is dropped to avoid a cycle. The
				// loop does not run when the new parent has no plan node.
				while (cycleDetectionSubject != null) {
					if (cycleDetectionSubject == this) {
						PlanningClientPlugin.log(new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), "Ignored parent change event to avoid a reference cycle; consider reopening all jazz related editors."));
						newParentCandidate = null;
						break;
					}
					cycleDetectionSubject = cycleDetectionSubject.getParent();
				} 
			}
			
			final IWorkItemHandle oldParent = oldParentCandidate;
			final IWorkItemHandle newParent = newParentCandidate;
			// A new parent not yet resolved in the plan is resolved asynchronously, and the move
			// then runs inside its own delta builder session, not the event's builder. A failed
			// resolve still propagates, so the item may land at top level. Cancellation does
			// nothing, and a missing executor service only logs, leaving the item where it is.
			if (isParentChange(oldParent, newParent)) {
				if ((newParent != null) && (resolvedPlan.getResolvedWorkItem(newParent) == null)) {
					try {
						resolvedPlan.resolvePlanItem(newParent, new IDeferredResolveListener<List<Object>>() {
							@Override
							public void failed(IStatus status) {
								PlanningClientPlugin.log(new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), "Resolving the parent item failed."));
								runEventCode();
							}

							@Override
							public void canceled() {
							}

							@Override
							public void resolved(List<Object> items) {
								runEventCode();
							}

							private void runEventCode() {
								final ResolvedPlan currentPlan = getPlan();
								try {
									final PlanDeltaBuilder b = currentPlan.connectDeltaBuilder();
									propagateParentChangedEvent(currentPlan, oldParent, newParent, b);
								} finally {
									currentPlan.disconnectDeltaBuilder();
								}
							}
						});
					} 
					catch (MissingFutureExecutorServiceException e) {
						PlanningClientPlugin.log(new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), IStatus.ERROR, "No resolver service available.", null));
					}
				} else {
					propagateParentChangedEvent(getPlan(), oldParent, newParent, builder);
				}
			}
		}
	}

	/**
	 * Only drafts or items without unsaved changes leave the tree; dirty items stay. The auxiliary
	 * flip is reported as in event processing, but without primary promotion.
	 */
	@Override
	protected void doHandleWorkItemBecomesIrrelevant(PlanDeltaBuilder deltaBuilder, WorkItemChangeEvent event) {
		if (this.isDraftItem() || ! isDirty()) {
			getParent().removeChild(this);
		}
		// report a change of the auxiliary state
		final boolean isCoreItem = getPlan().isCoreItem(this);
		if (getPlan().wasCoreItem(this, event) ^ isCoreItem) {
			deltaBuilder.changed(this, AUXILIARY_ITEM, isCoreItem, ! isCoreItem);
		}
	}
	
	
	/**
	 * Losing writeability may demote the item. That check runs in its own delta builder session,
	 * and only while the plan still contains the item.
	 */
	@Override
	protected void handleWriteableStateChanged(boolean isWriteable) {
		getPlan().onWriteableStateChange(this, isWriteable);
		// if item is no longer checked out, the checkedout by me state has to be removed
		// from the primary plan item state, if it had already been set on the item being checked in
		if (! isWriteable) {
			final ResolvedPlan resolvedPlan = getPlan();
			if (resolvedPlan.contains(getWorkItemHandle())) {
				final PlanDeltaBuilder builder = resolvedPlan.connectDeltaBuilder();
				try {
					updatePrimaryItemState(builder);
				} finally {
					resolvedPlan.disconnectDeltaBuilder();
				}
			}
		}		
	}
	


	/**
	 * Null when the parent is the plan root rather than a PlanItem.
	 */
	private IWorkItemHandle extractParentFromPlanModel() {
		// find parent
		PlanElement parent = getParent();
		if (! (parent instanceof PlanItem)) {
			return null;
		}
		return ((PlanItem)parent).getWorkItemHandle();
	}

	/**
	 * Takes the first item reference whose link has PARENT_WORK_ITEM at this item's end, and
	 * asserts that it points at a work item. Returns null when none matches.
	 */
	private IWorkItemHandle extractParentFromChange(List<IReference> references) {
		for (IReference reference : references) {
			ILink link = reference.getLink();
			if ((link != null) && 
				reference.isItemReference() &&
					(WorkItemEndPoints.PARENT_WORK_ITEM == link.getThisEndpointDescriptor(reference))) {
				IItemHandle referencedItem = ((IItemReference)reference).getReferencedItem();
				Assert.isTrue(referencedItem instanceof IWorkItemHandle);
				return (IWorkItemHandle)referencedItem;
			}
		}
		return null;
	}
	
	/**
	 * Both null or the same handle gives false, and exactly one null gives true. Two distinct
	 * handles are compared by item id, so two handle objects for the same item do not count as a
	 * change.
	 */
	private boolean isParentChange(IWorkItemHandle oldParent, IWorkItemHandle newParent) {
		if (oldParent == newParent) {
			return false; // happens if both are null or identical handle
		}
		if ((oldParent != null) && (newParent == null) ||
			(oldParent == null) && (newParent != null)) {
			return true;
		}
		return ! oldParent.sameItemId(newParent);
	}
		
	/**
	 * A missing or unknown new parent means the plan itself, i.e. top level. moveTo runs only when
	 * the parent really differs, but PARENT is always recorded, and the old parent is null when it
	 * is not in the plan.
	 */
	private void propagateParentChangedEvent(final ResolvedPlan plan, IWorkItemHandle oldParentHandle, IWorkItemHandle newParentHandle,PlanDeltaBuilder builder) {
		PlanElement oldParentItem = oldParentHandle != null ? plan.getPlanItem(oldParentHandle) : null;
		PlanElement newParentItem = newParentHandle != null ? plan.getPlanItem(newParentHandle) : null;
		// move to the top level, if the new parent was not found
		if (newParentItem == null) {
			newParentItem = plan;
		} 
		
		if (getParent() != newParentItem) {
			moveTo(newParentItem);
		}
		
		builder.changed(this, PARENT, oldParentItem, newParentItem);	
	}

	/**
	 * Unspecified values are ignored rather than counted as zero. With its own estimate
	 * unspecified and children of 3h and unspecified, the result is 3h; with 2h of its own and a
	 * 3h child, it is 5h. Children that are not IterationPlanItem are skipped.
	 */
	private long calculateDeepDuration() {
		long result = fDuration.isSpecified() ? fDuration.longValue() : CALCULATED_DURATION_UNSPECIFIED;
		for (PlanElement element : getChildren()) {
			if (element instanceof IterationPlanItem) {
				final long childDuration = ((IterationPlanItem) element).calculateDeepDuration();
				if (childDuration != CALCULATED_DURATION_UNSPECIFIED) {
					if (result != CALCULATED_DURATION_UNSPECIFIED) {
						result += childDuration;
					} else {
						result = childDuration;
					}
				}
			}
		}
		return result;
	}

	/**
	 * A full contributor is recorded as a resolved owner as is. A handle is looked up in the
	 * plan's cache, then in the item manager's shared cache, and is otherwise fetched from the
	 * repository; the found value is then recorded. A failed fetch is logged and then fails the
	 * assertion. Any other value is rejected.
	 */
	private IContributor getContributor(Object value) {
		if (value instanceof IContributor) {
			final IContributor contributor = (IContributor) value;
			getPlan().addResolvedOwner(contributor);
			return contributor;
		} else if (value instanceof IContributorHandle) {
			IContributor contributor = getPlan().getResolvedContributor((IContributorHandle) value);
			if (contributor != null) {
				return contributor;
			}
			final IItemManager manager = getPlan().getTeamRepository().itemManager();
			contributor = (IContributor)manager.getSharedItemIfKnown((IContributorHandle)value);
			if (contributor == null) {
				try {
					contributor = (IContributor) manager.fetchCompleteItem((IContributorHandle) value, 0, null);
				} catch (TeamRepositoryException e) {
					PlanningClientPlugin.log(e);
					Assert.isTrue(false, "Should not happen");
				}
			}
			getPlan().addResolvedOwner(contributor);
			return contributor;
		} else {
			throw new IllegalArgumentException("Argument must be a contributor or contributor handle");
		}
	}
}
