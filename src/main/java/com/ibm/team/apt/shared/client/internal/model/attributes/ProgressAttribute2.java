/*
 * Keeps one progress roll-up per plan item uuid: the item's own computed progress plus the
 * rolled-up progress of every child below it. The computeProgress method runs NewProgressComputer
 * for one element and passes the result to that element's CompositeProgressInformation.update. The
 * update call subtracts the element's old contribution along the old parent chain and adds the new
 * contribution along the new chain through deltaChild, reporting each touched element to the delta
 * builder. The initialize method does this for the loaded elements, and onChange repeats it when
 * an attribute the roll-up depends on changes. Entries are created on demand by getCachedCPI.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IAttributeValueComparator;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.shared.client.internal.model.util.PlanItemBasedItemAccessor;
import com.ibm.team.apt.shared.client.internal.progress.NewProgressComputer;
import com.ibm.team.apt.shared.client.internal.progress.ProgressInformation;

public class ProgressAttribute2 extends SharedPlanningAttribute<ProgressAttribute2.CompositeProgressInformation>
		implements IPlanningAttributeDependent, IPlanningAttributeListener {

	/**
	 * fProgressInfo is the element's own progress plus each child's total; the two child counts
	 * record how many top-level and non-top-level items below the element contribute.
	 */
	public static class CompositeProgressInformation extends DojoObject {
		
		private final IPlanElement fPlanElement;
		private final ProgressAttribute2 fOuter;
		
		private IPlanElement fParent;
		/**
		 * Stays null until the first update, and isInitialized uses that to decide whether the
		 * element counts itself.
		 */
		private IProgressInformation fElementProgressInfo;
		private boolean fElementIsTopLevel;
		private int fExecutionChildrenCount;
		private int fTopLevelChildrenCount;

		private IProgressInformation fProgressInfo;
		
		CompositeProgressInformation(IPlanElement planElement, IPlanElement parent, ProgressAttribute2 outer) {
			fPlanElement = planElement;
			fOuter = outer;
			fParent = parent;
			fElementProgressInfo = null;
			fElementIsTopLevel = false;
			fExecutionChildrenCount = 0;
			fTopLevelChildrenCount = 0;
			fProgressInfo = new ProgressInformation(-1, -1);
		}
		
		public IProgressInformation getProgressInformation() {
			return fProgressInfo;
		}
		
		/**
		 * True when the subtree, including the element itself once it is initialized, holds at
		 * least one top-level item; showTime does the same for non-top-level items.
		 */
		public boolean showComplexity() {
			if (topLevelCount() > 0) {
				return true;
			}
			return false;
		}
		
		public boolean showTime() {
			if (executionCount() > 0) {
				return true;
			}
			return false;
		}
		
		private boolean isInitialized() {
			if (fElementProgressInfo != null) {
				return true;
			}
			return false;
		}
		
		private int topLevelCount() {
			// Example: a top-level element with two non-top-level children gives topLevelCount 1
			// and executionCount 2.
			return fTopLevelChildrenCount + ((isInitialized() && fElementIsTopLevel) ? 1 : 0);
		}

		private int executionCount() {
			return fExecutionChildrenCount + ((isInitialized() && !fElementIsTopLevel) ? 1 : 0);
		}

		
		/**
		 * The old total and counts are captured before any field changes, so the old parent gets
		 * back exactly what it was given earlier.
		 */
		void update(IPlanModelDeltaBuilder deltaBuilder,
					IProgressInformation newElementProgressInfo, boolean newIsTopLevel,
					IPlanElement newParent) {
			// old state
			IPlanElement oldParent = fParent;

			IProgressInformation oldProgressInfo = fProgressInfo;
			IProgressInformation oldElementProgressInfo = fElementProgressInfo;

			int oldTopLevelCount = topLevelCount();
			int oldExecutionCount = executionCount();
			// reset state to compute the new values and propagate changes
			if (oldElementProgressInfo != null) {
				// Swaps only the element's own share and leaves the children's totals in place:
				// own open count 1 becoming 0, with children holding 3, moves the total from 4 to
				// 3.
				fProgressInfo = deltaProgressInformation(fProgressInfo, oldElementProgressInfo, -1);
			}
			fProgressInfo = deltaProgressInformation(fProgressInfo, newElementProgressInfo, 1);

			fElementProgressInfo = newElementProgressInfo;
			fElementIsTopLevel = newIsTopLevel;
			fParent = newParent;
			
			// The whole subtree total, not just the element's own progress, was added earlier, so
			// all of it is removed. When the parent stays the same, the remove and the add hit the
			// same parent and only the difference remains: a parent at 5 with this share going
			// from 2 to 3 ends at 5 - 2 + 3 = 6.
			if (oldParent != null) {
				// we have to remove the values from the old parent
				fOuter.getCachedCPI(oldParent).deltaChild(deltaBuilder, oldProgressInfo, oldTopLevelCount, oldExecutionCount, -1);				
			}

			if (fParent != null) {
				fOuter.getCachedCPI(fParent).deltaChild(deltaBuilder, fProgressInfo, topLevelCount(), executionCount(), 1);
			}

			if (deltaBuilder != null) {
				deltaBuilder.changed(fPlanElement, fOuter, null, this);
			}
		}

		/**
		 * Applies the same signed delta to this element and then, through each ancestor's stored
		 * fParent, to every ancestor up to the root. Each element on that path is reported to the
		 * builder.
		 */
		private void deltaChild(IPlanModelDeltaBuilder deltaBuilder, IProgressInformation deltaProgressInfo, int deltaTopLevelCount, int deltaExecutionCount, int sign) {
			fProgressInfo = deltaProgressInformation(fProgressInfo, deltaProgressInfo, sign);
			
			fTopLevelChildrenCount += (deltaTopLevelCount * sign);
			fExecutionChildrenCount += (deltaExecutionCount * sign);

			if (deltaBuilder != null) {
				deltaBuilder.changed(fPlanElement, fOuter, null, this);
			}
			
			if (fParent != null) {
				fOuter.getCachedCPI(fParent).deltaChild(deltaBuilder, deltaProgressInfo, deltaTopLevelCount, deltaExecutionCount, sign);
			}			
		}
		
		/**
		 * Returns a new object and leaves both inputs unchanged. Each value passed to a delta
		 * setter is the left value plus sign times the right value, for the open and closed counts
		 * and for estimate, steps done and steps left in both TIME and COMPLEXITY.
		 */
		private IProgressInformation deltaProgressInformation(IProgressInformation LeftHandSide, IProgressInformation RightHandSide, int sign) {
			IProgressInformation result = new ProgressInformation(-1, -1);
			result.deltaOpenCount(LeftHandSide.getOpenCount() + (RightHandSide.getOpenCount() * sign));
			result.deltaCloseCount(LeftHandSide.getCloseCount() + (RightHandSide.getCloseCount() * sign));
			
			result.deltaEstimateCount(Unit.TIME, LeftHandSide.getEstimatedCount(Unit.TIME) + (RightHandSide.getEstimatedCount(Unit.TIME) * sign));
			result.deltaStepsDone(Unit.TIME, LeftHandSide.getStepsDone(Unit.TIME) + (RightHandSide.getStepsDone(Unit.TIME) * sign));
			result.deltaStepsLeft(Unit.TIME, LeftHandSide.getStepsLeft(Unit.TIME) + (RightHandSide.getStepsLeft(Unit.TIME) * sign));
			
			result.deltaEstimateCount(Unit.COMPLEXITY, LeftHandSide.getEstimatedCount(Unit.COMPLEXITY) + (RightHandSide.getEstimatedCount(Unit.COMPLEXITY) * sign));
			result.deltaStepsDone(Unit.COMPLEXITY, LeftHandSide.getStepsDone(Unit.COMPLEXITY) + (RightHandSide.getStepsDone(Unit.COMPLEXITY) * sign));
			result.deltaStepsLeft(Unit.COMPLEXITY, LeftHandSide.getStepsLeft(Unit.COMPLEXITY) + (RightHandSide.getStepsLeft(Unit.COMPLEXITY) * sign));
			return result;
		}
	}

	private final PlanItemBasedItemAccessor fItemAccessor;
	/**
	 * Keyed by plan item uuid, so getValue and getCachedCPI find the same entry for any element
	 * that adapts to the same item.
	 */
	private JSMap<CompositeProgressInformation> fElementProgress;

	public ProgressAttribute2(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planContext) {
		super(description, planningClient, planContext);
		fItemAccessor = new PlanItemBasedItemAccessor();
		fElementProgress = new JSMap();
	}
	
	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		IPlanningAttributeIdentifier[] result = fItemAccessor.getDependentAttributes();
		// CHILDREN and PARENT are added so that moving an item triggers onChange, which moves its
		// contribution to the new parent.
		result = (IPlanningAttributeIdentifier[]) JSArrays.concat(result, new IPlanningAttributeIdentifier[] { IPlanItem.CHILDREN, IPlanItem.PARENT});
		return result;
	}
	
	@Override
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
		for (IPlanElement planElement : planElements) {
			computeProgress(null, planElement);
		}
		// The future completes only after every element passed in has been processed.
		future.callback(null);
	}
	
	@Override
	public CompositeProgressInformation getValue(IPlanElement receiver) {
		if (receiver == null) {
			return null;
		}
		IPlanItem planItem = (IPlanItem) receiver.getAdapter(IPlanItem.class);
		if (planItem == null) {
			return null;
		}
		return fElementProgress.get(planItem.getUuid());
	}

	@Override
	public void setValue(IPlanElement receiver, CompositeProgressInformation value) {
		// Values change only through computeProgress; a direct set is rejected.
		assert false : "Progress value can not be set";
	}
	
	@Override
	public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
		// The builder receives this attribute's own changes, so a delta whose only change is this
		// attribute would otherwise trigger another computation.
		if (delta.getAttributeDelta(this) != null && delta.getAffectedAttributes().length == 1) {
			// we are interested only if the progress has not been changed
			return;
		}
		computeProgress(deltaBuilder, delta.getPlanElement());
	}
	
	@Override
	public <A> A getAdapter(Class<A> interfaceType) {
		// Returning null means no comparator is offered for progress values.
		if(interfaceType == IAttributeValueComparator.class) {
            // no value comparator for progress values
            return null;
        }
		return super.getAdapter(interfaceType);
	}

	/**
	 * A missing entry is created with the parent read from the PARENT attribute, so deltaChild
	 * always has a target. That entry does not count itself until its own update sets
	 * fElementProgressInfo.
	 */
	CompositeProgressInformation getCachedCPI(IPlanElement planElement) {
		assert planElement != null;
		IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
		assert planItem != null;
		CompositeProgressInformation result = fElementProgress.get(planItem.getUuid());
		if (result == null) {
			result = new CompositeProgressInformation(planElement, getParent(planElement), this);
			fElementProgress.put(planItem.getUuid(), result);
		}
		return result;
	}
	
	private void computeProgress(IPlanModelDeltaBuilder deltaBuilder, IPlanElement planElement) {
		IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
		// Elements that do not adapt to IPlanItem get no entry and contribute nothing.
		if (planItem == null) {
			return;
		}
		
		// first compute the progress for the element
		IProgressInformation elementProgressInfo = new ProgressInformation(-1, -1);
		NewProgressComputer computer = new NewProgressComputer(Types.cast(fItemAccessor, IProgressItemAccessor.class), elementProgressInfo);
		computer.compute(planElement);
		// The work item type's top-level flag decides whether the element adds to the top-level
		// count or the execution count.
		getCachedCPI(planElement).update(deltaBuilder, elementProgressInfo, planItem.getWorkItemType().isTopLevel(), getParent(planElement));
	}
	
	/**
	 * Resolves the first PARENT reference to an element of the same plan model. It returns null
	 * when there is no reference or when the target is missing or is not a plan item, so the
	 * element becomes a root of the roll-up.
	 */
	private IPlanElement getParent(IPlanElement planElement) {
		IReferences  parentReference = (IReferences) planElement.getAttributeValue(IPlanItem.PARENT);
		if (parentReference != null) {
			IReference parent = parentReference.getReferences()[0];//TODO Parent Reference should be unique
			if (parent != null) {
				IPlanElement result = planElement.getPlanModel().getPlanElement(parent.getItemHandle().getItemId());
				if (result != null && result.getAdapter(IPlanItem.class) != null) {
					return result;
				}
			}
		}
		return null;
	}
}
