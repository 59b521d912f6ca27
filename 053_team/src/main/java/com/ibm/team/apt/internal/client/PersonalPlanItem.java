/*
 * Represents a work item in a personal plan, where the item is primary when the plan owner owns it
 * and auxiliary otherwise. The static attribute map tells the base class which work-item
 * properties matter and which planning attribute each one feeds. On a change event the item
 * records deltas for owner and target changes and then forwards the event to the plan's save
 * manager, if there is one. Items are leaves that add themselves to their parent on construction
 * and remove themselves once they become irrelevant.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.ChangeDetails;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

public class PersonalPlanItem extends PlanItem {

	/**
	 * Filled once in the static block and returned directly by getRelevantAttributes, so every
	 * instance hands out this same map.
	 */
	private static final Map<String, IPlanningAttributeIdentifier> ATTRIBUTE_MAP = new HashMap<String, IPlanningAttributeIdentifier>();
	static {
		ATTRIBUTE_MAP.put(IWorkItem.ID_PROPERTY, ID);
		ATTRIBUTE_MAP.put(IWorkItem.TYPE_PROPERTY, ITEM_TYPE);
		ATTRIBUTE_MAP.put(IWorkItem.SUMMARY_PROPERTY, SUMMARY);
		ATTRIBUTE_MAP.put(IWorkItem.DESCRIPTION_PROPERTY, DESCRIPTION);
		ATTRIBUTE_MAP.put(IWorkItem.TARGET_PROPERTY, TARGET);
		ATTRIBUTE_MAP.put(IWorkItem.CATEGORY_PROPERTY, CATEGORY);
		ATTRIBUTE_MAP.put(IWorkItem.STATE_PROPERTY, STATE);
		ATTRIBUTE_MAP.put(IWorkItem.DURATION_PROPERTY, ORIGINAL_ESTIMATE);
		ATTRIBUTE_MAP.put(WorkItem.CORRECTED_ESTIMATE_PROPERTY,CORRECTED_ESTIMATE);
		ATTRIBUTE_MAP.put(WorkItem.TIME_SPENT_PROPERTY,TIMESPENT);
		ATTRIBUTE_MAP.put(IWorkItem.DUE_DATE_PROPERTY, DUE_DATE);
		ATTRIBUTE_MAP.put(IWorkItem.TAGS_PROPERTY, TAGS);
	}

	public PersonalPlanItem(ResolvedPlan plan, PlanElement parent, WorkItemWorkingCopy wc) {
		super(wc, plan, parent);
		// Registers with the element returned by getParent once the superclass constructor has
		// run, so creating the object is enough to place it in the tree.
		getParent().addChild(this);
	}

	@Override
	public ResolvedPersonalPlan getPlan() {
		// The cast requires the plan passed to the constructor to be a ResolvedPersonalPlan,
		// otherwise it throws ClassCastException.
		return (ResolvedPersonalPlan)super.getPlan();
	}

	@Override
	protected Map<String, IPlanningAttributeIdentifier> getRelevantAttributes() {
		return ATTRIBUTE_MAP;
	}

	@Override
	protected void doProcessWorkItemChangeEvent(PlanDeltaBuilder builder, WorkItemChangeEvent event) {
		// if the owner has changed, change primary/auxiliary accordingly
		if (event.affects(IWorkItem.OWNER_PROPERTY)) {
			ChangeDetails changeDetails = (ChangeDetails) event.getAttributeChangeDetails(IWorkItem.OWNER_PROPERTY);
			IContributorHandle oldValue = (IContributorHandle) changeDetails.getOldValue();
			IContributorHandle newValue = (IContributorHandle) changeDetails.getNewValue();

			// the plan owner either stopped or started being the owner of this item
			IContributorHandle planOwner = getPlan().getPlanOwner();
			// The XOR is true only when exactly one side is the plan owner. A change from the plan
			// owner to someone else qualifies, while a change between two other contributors does
			// not.
			if (planOwner.sameItemId(oldValue) ^ planOwner.sameItemId(newValue)) {
				// The deltas treat the current flag as the new value and its negation as the old
				// one, so the owner handle must already reflect the change when this runs.
				boolean current = isAuxiliaryPlanItem();
				builder.changed(this, AUXILIARY_ITEM, !current, current);
				// Primary gets the mirrored pair because isPrimaryPlanItem is the negation of
				// isAuxiliaryPlanItem.
				builder.changed(this, PRIMARY_ITEM,current, !current);
			}
			// TODO: handle soft deletes? 
		}

		// if the target has changed, also notify the modification (important for the sorting attribute)
		// TODO: handle change from not targeted to targeted? 
		if (event.affects(IWorkItem.TARGET_PROPERTY)) {
			ChangeDetails targetChange = (ChangeDetails) event.getAttributeChangeDetails(IWorkItem.TARGET_PROPERTY);
			// Both the old and the new target are resolved to full iterations, so the TARGET delta
			// carries IIteration values or null.
			IIteration oldInterval = getInterval((IIterationHandle) targetChange.getOldValue());
			IIteration newInterval = getInterval((IIterationHandle) targetChange.getNewValue());
			builder.changed(this, TARGET, oldInterval, newInterval);
		}
		
		IPersonalPlanSaveManager saveManager = getPlan().getSaveManager();
		// The save manager is optional and is told only after the deltas for this event are
		// recorded.
		if (saveManager != null) {
			saveManager.onWorkItemChange(this, event);
		}
	}

	@Override
	protected void doHandleWorkItemBecomesIrrelevant(PlanDeltaBuilder deltaBuilder, WorkItemChangeEvent event) {
		// Only the tree is changed here, and the delta builder is not used.
		getParent().removeChild(this);
	}

	@Override
	protected void handleWriteableStateChanged(boolean isWriteable) {
		IPersonalPlanSaveManager saveManager = getPlan().getSaveManager();
		if (saveManager != null) {
			saveManager.onWriteableStateChange(this, isWriteable);
		}
	}

	@Override
	public boolean canHaveChildren() {
		return false;
	}

	@Override
	public boolean isAuxiliaryPlanItem() {
		// Compares item ids only, so any owner other than the plan owner makes the item auxiliary.
		return !getPlan().getPlanOwner().sameItemId(getOwnerHandle());
	}

	@Override
	public boolean isPrimaryPlanItem() {
		return !isAuxiliaryPlanItem();
	}

	@Override
	public boolean isProgressPlanItem() {
		return false;
	}

	@Override
	public boolean isTopLevelPlanItem() {
		return getPlan().isTopLevelItem(this);
	}

	/**
	 * Return all the iterations that are related to the current one
	 * @return All related Iterations
	 */
	@Override
	public ItemList<IIteration> getRelatedIterations() {
		// With no target the result joins the related iterations of every development line in the
		// project area. Otherwise it uses only the target's development line, and appends the
		// target itself when that list lacks it.
		ItemList<IIteration> result = new ItemArrayList<IIteration>(CMode.CURRENT_HANDLEONLY);
		IIteration currentTarget = getTarget();
		if (currentTarget == null) {
			// Target of item is undefined,show all
			for (IDevelopmentLineHandle developmentLineHandle : fPlan.getProjectArea().getDevelopmentLines()) {
				result.addAll(fPlan.getRelatedIterations(developmentLineHandle));
			}
			return result;
		}

		result.addAll(fPlan.getRelatedIterations(currentTarget.getDevelopmentLine()));

		// Avoids adding the target twice when its line already lists it.
		if (!result.contains(currentTarget)) {
			result.add(currentTarget);
		}
		return result;
	}


	/**
	 * Resolution order is as follows: a null handle gives null, and a full iteration is cached in
	 * the plan and returned. Otherwise the plan's cache is tried first, then the item manager's
	 * shared copy, then a fetch from the repository. Whatever is found is added to the plan's
	 * cache.
	 */
	private IIteration getInterval(IIterationHandle handle) {
		if (handle == null) {
			return null;
		} else if (handle instanceof IIteration) {
			IIteration iteration = (IIteration)handle;
			getPlan().addResolvedIteration(iteration);
			return iteration;
		} else if (handle instanceof IIterationHandle) {
			IIteration iteration = getPlan().getResolvedIteration(handle);
			if (iteration != null) {
				return iteration;
			} else {
				IItemManager manager = getPlan().getTeamRepository().itemManager();
				iteration = (IIteration)manager.getSharedItemIfKnown(handle);
				if (iteration == null) {
					try {
						iteration = (IIteration) manager.fetchCompleteItem(handle, 0, null);
					} catch (TeamRepositoryException e) {
						PlanningClientPlugin.log(e);
						Assert.isTrue(false, "Should not happen");
					}
				}
				getPlan().addResolvedIteration(iteration);
				return iteration;
			}
		}
		throw new IllegalArgumentException("Argument must be an interval or interval handle");
	}

}
