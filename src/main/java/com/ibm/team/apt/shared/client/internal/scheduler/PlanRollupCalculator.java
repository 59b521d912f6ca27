/*
 * Aggregates scheduling values (scheduled and actual start and end dates, estimates, time spent,
 * work done, state counts and size progress) over plan elements and over the iterations they
 * target. Two maps keyed by identifier hold one RollupData per plan element and per iteration.
 * Each entry is reset before a pass and flagged calculated once its totals are final, so a shared
 * child or sub-iteration is merged from its stored totals instead of being recomputed.
 * computeIterationRollupData stores the plan model that the iteration helpers read, folds every
 * element into its target iteration, then asynchronously loads the plan's iteration and rolls
 * sub-iteration totals up the iteration hierarchy. computePlanElementRollupData works separately,
 * rolling child values into parents depth first through the CHILDREN references.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.IScheduleItem;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.planning.IPlanDuration;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.shared.client.internal.model.attributes.ComplexityAttribute;
import com.ibm.team.apt.shared.client.internal.model.util.PlanItemBasedItemAccessor;
import com.ibm.team.apt.shared.client.internal.progress.NewProgressComputer;
import com.ibm.team.apt.shared.client.internal.util.Future;

/**
 * Computes rollup data for plan items and for the iterations they are planned for.
 */
public class PlanRollupCalculator extends DojoObject {
	
	/**
	 * Set by computeIterationRollupData and read later by rollupIterationValues and the
	 * asynchronous sub-iteration pass, so those work only after that call.
	 */
	private IPlanModel fPlanModel;
	/**
	 * May be null; the sub-iteration rollup in rollupIterationValues then never starts.
	 */
	private IPlanningClient fPlanningClient;
	/**
	 * Result of isComplexityDefined for the model last passed to computeIterationRollupData; it
	 * gates rollupSize and stays false before the first call.
	 */
	private boolean fComplexityAttributeDefined = false;

	/**
	 * Stores only the client; the plan model is supplied later with each computation.
	 */
	public PlanRollupCalculator(IPlanningClient planningClient) {
		this.fPlanningClient = planningClient;
	}
	
	/**
	 * Iteration based plan item rollup values.
	 */
	private final JSMap<RollupData> iterationPlanItemsMap = new JSMap<RollupData>();
	/**
	 * Plan item based rollup value map.
	 */
	private final JSMap<RollupData> planItemsMap = new JSMap<RollupData>();

	/**
	 * Calculate rollup values for iterations that are set as target of plan items.
	 * @param planModel The planModel
	 */
	public void computeIterationRollupData(IPlanModel planModel) {
		// Stored first because rollupIterationValues and the callback it registers read the model
		// from this field.
		fPlanModel = planModel;
		
		// Evaluated on every call so rollupSize follows the complexity attribute of the current
		// model.
		fComplexityAttributeDefined = isComplexityDefined(planModel);
		
		IPlanElement[] planItems = fPlanModel.getAllPlanElements();
		// First pass resets the entry of every targeted iteration so values from an earlier call
		// are not added again; several elements with the same target just reset the same entry.
		for (int i = 0; i < planItems.length; i++) {
			if (planItems[i] != null) {
				IIteration target = getTarget(planItems[i]);
				if (target != null) {
					// Clear the rollup data beforehand
					initializeIterationRollupData(target);
				}
			}
		}
		
		// Second pass folds each element into its target, then starts the sub-iteration rollup.
		rollupIterationValues(planItems);
	}
	
	/**
	 * Creates or clears the rollup data of the given iteration.
	 */
	private RollupData initializeIterationRollupData(IIteration target) {
		RollupData rollupData;
		// Iteration entries are keyed by the iteration's item id, plan element entries by the
		// element identifier.
		rollupData = iterationPlanItemsMap.get(target.getItemId()); 
		if (rollupData != null) {
			rollupData.clear();
		} else {
			// The entry is read back after put so the object returned is the one held in the map.
			iterationPlanItemsMap.put(target.getItemId(), new RollupData());
			rollupData = iterationPlanItemsMap.get(target.getItemId());
			rollupData.clear();
		}
		return rollupData;
	}

	
	/**
	 * Null input is ignored. First every given element's entry is created or cleared so calculated
	 * flags from an earlier run do not short-circuit this one; then each element is rolled up. A
	 * child outside the array that was calculated in an earlier run keeps its stored values and is
	 * merged as is.
	 */
	public void computePlanElementRollupData(IPlanElement[] planElements) {		
		if (planElements == null)
			return;
		// Clear all the values from the existing map
		for (int i = 0; i < planElements.length; i++) {
			IPlanElement planElement = planElements[i];
			RollupData planItemRollupData = planItemsMap.get(planElement.getIdentifier());
			if (planItemRollupData != null) {
				planItemRollupData.clear();
			} else {
				planItemsMap.put(planElement.getIdentifier(), new RollupData());
				planItemRollupData = planItemsMap.get(planElement.getIdentifier());
				planItemRollupData.clear();
			}
		}
		// Calculate the rollup information for the item
		for (int i = 0; i < planElements.length; i++) {
			IPlanElement planElement = planElements[i];
			// An element already reached as a descendant of an earlier element is calculated and
			// returns at once.
			rollupPlanElementData(planElement);
		}
	}
	
	/**
	 * Rolls the values of the children up into the given plan element, depth first.
	 * @param planElement
	 */
	private void rollupPlanElementData(IPlanElement planElement) {
		// Loads the element's own values unless already calculated; these are the starting point
		// the children are merged into.
		RollupData planItemData = getPlanItemData(planElement);
		// Once calculated, an element that several parents reference is merged from its stored
		// totals rather than recomputed.
		if (planItemData != null && planItemData.calculated) {
			return;
		}
		
		// Null when the element has no CHILDREN attribute; referenced items not found in the model
		// are left out.
		IPlanElement[] children = getChildren(planElement);
		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length; i++) {
				IPlanElement child = children[i];				
				// Child first, so its entry already holds its whole subtree total when merged
				// here.
				rollupPlanElementData(child);
				// Performing the rollup calculation to the parent childs
				RollupData childPlanItemData = this.getPlanItemData(child);
				IInstant childStartDate = childPlanItemData.startDate;
				// Earliest start wins. A parent without a start takes the child's value, even
				// null, so a later child can still fill it. Example: parent null, first child T2,
				// second child T1 earlier than T2 gives T1.
				if ((planItemData.startDate != null && childStartDate != null && childStartDate.before(planItemData.startDate)) || planItemData.startDate == null) {
					planItemData.startDate = childStartDate;
				}
				IInstant childEndDate = childPlanItemData.endDate;
				// Latest end wins, with the same rule that a null parent end takes the child's
				// value.
				if ((planItemData.endDate != null && childEndDate != null && childEndDate.after(planItemData.endDate)) || planItemData.endDate == null) {
					planItemData.endDate = childEndDate;
				}
				IInstant childActualStartDate = childPlanItemData.actualstartDate;
				if ((planItemData.actualstartDate != null && childActualStartDate != null && childActualStartDate.before(planItemData.actualstartDate)) || planItemData.actualstartDate == null) {
					planItemData.actualstartDate = childActualStartDate;
				}
				IInstant childActualEndDate = childPlanItemData.actualendDate;
				if (planItemData.actualendDate != null && childActualEndDate != null && childActualEndDate.after(planItemData.actualendDate)) {
					planItemData.actualendDate = childActualEndDate;
				}
				IDuration childEstimate = childPlanItemData.estimate;
				// When both are specified, negative values are clamped to zero before adding, so
				// parent 4h and child -1h give 4h; when only the child is specified its value is
				// copied.
				if (planItemData.estimate != null && planItemData.estimate.isSpecified() && childEstimate != null && childEstimate.isSpecified()) {
					Long planItemDataTime = planItemData.estimate.getMilliseconds();
					Long childEstimateTime = childEstimate.getMilliseconds();
					long value = JSMath.max(planItemDataTime.longValue(), 0) + JSMath.max(childEstimateTime.longValue(), 0);
					planItemData.estimate = new Duration(value);
				} else if ((planItemData.estimate == null || !planItemData.estimate.isSpecified()) && childEstimate != null && childEstimate.isSpecified()) {
					planItemData.estimate = new Duration(childEstimate.getMilliseconds());
				}
				IDuration childWorkEstimated = childPlanItemData.workEstimated;
				if (planItemData.workEstimated != null && planItemData.workEstimated.isSpecified() && childWorkEstimated != null && childWorkEstimated.isSpecified()) {
					Long planItemDataTime = planItemData.workEstimated.getMilliseconds();
					Long childWorkEstimatedTime = childWorkEstimated.getMilliseconds();
					long value = JSMath.max(planItemDataTime.longValue(), 0) + JSMath.max(childWorkEstimatedTime.longValue(), 0);
					planItemData.workEstimated = new Duration(value);
				} else if ((planItemData.workEstimated == null || !planItemData.workEstimated.isSpecified()) && childWorkEstimated != null && childWorkEstimated.isSpecified()) {
					planItemData.workEstimated = new Duration(childWorkEstimated.getMilliseconds());
				}
				IDuration childTimespent = childPlanItemData.timespent;
				if (planItemData.timespent != null && planItemData.timespent.isSpecified() && childTimespent != null && childTimespent.isSpecified()) {
					// Time spent and work done are added without clamping, unlike the estimates
					// above.
					planItemData.timespent = new Duration(planItemData.timespent.getMilliseconds() + (childTimespent.getMilliseconds()));
				} else if ((planItemData.timespent == null || !planItemData.timespent.isSpecified()) && childTimespent != null && childTimespent.isSpecified()) {
					planItemData.timespent = new Duration(childTimespent.getMilliseconds());
				}
				IDuration childWorkDone = childPlanItemData.workDone;
				if (planItemData.workDone != null && planItemData.workDone.isSpecified() && childWorkDone != null && childWorkDone.isSpecified()) {
					planItemData.workDone = new Duration(planItemData.workDone.getMilliseconds() + (childWorkDone.getMilliseconds()));
				} else if ((planItemData.workDone == null || !planItemData.workDone.isSpecified()) && childWorkDone != null && childWorkDone.isSpecified()) {
					planItemData.workDone = new Duration(childWorkDone.getMilliseconds());
				}
				// The child's counts are already subtree totals, so adding them covers all
				// descendants.
				planItemData.estimatedCount += childPlanItemData.estimatedCount;
				planItemData.inProgressCount += childPlanItemData.inProgressCount;
				planItemData.todoItemsCount += childPlanItemData.todoItemsCount;
				planItemData.resolvedCount += childPlanItemData.resolvedCount;
				planItemData.openItemsCount += childPlanItemData.openItemsCount;
			}
		}
		// The element's own state is added after its children. Example: a parent in progress with
		// two open children ends with openItemsCount 3.
		planItemData.estimatedCount += isEstimated(planElement);
		planItemData.inProgressCount += isInProgress(planElement);
		planItemData.todoItemsCount += isTodoState(planElement);
		planItemData.resolvedCount += isInResolved(planElement);
		planItemData.openItemsCount += isInProgress(planElement) + isTodoState(planElement);
		// Later calls return early with these totals until the entry is reset.
		planItemData.calculated = true;
	}


	/**
	 * @param planElement the plan item for which we need the rollup data
	 * @return The RollupData for the specified plan item
	 */
	private RollupData getPlanItemData(IPlanElement planElement) {
		// Never returns null, since a missing entry is created. For an entry not yet calculated,
		// each call overwrites its dates and durations with the element's own values, which is why
		// the recursion calls it on a parent only before merging and on children only after they
		// are calculated.
		RollupData planItemData = planItemsMap.get(planElement.getIdentifier());
		if (planItemData == null) {
			planItemData = new RollupData();
			planItemData.clear();
			planItemsMap.put(planElement.getIdentifier(), planItemData);
		}
		if (planItemData.calculated) {
			return planItemData;
		} 
		planItemData.startDate = getStartDate(planElement);
		planItemData.endDate = getFinishDate(planElement);
		planItemData.estimate = getEffectiveDuration(planElement);
		planItemData.timespent = getTimespent(planElement);
		planItemData.workEstimated = getWorkEstimated(planElement);
		planItemData.workDone = getWorkDone(planElement);
		planItemData.actualstartDate = getActualStartDate(planElement);
		planItemData.actualendDate = getActualFinishDate(planElement);
		return planItemData;
	}

	
	/**
	 * Adds each non-null element that has a target into that target's entry; elements without a
	 * target are skipped. Afterwards the plan's iteration is loaded and sub-iteration entries are
	 * rolled into their parents.
	 */
	private void rollupIterationValues(IPlanElement[] planItems) {
		for (int i = 0; i < planItems.length; i++ ) {		
			if (planItems[i] != null) {
				// May be null; the time-spent and work-done helpers then treat the element as
				// having no time spent.
				IScheduleItem scheduleItem = (IScheduleItem) planItems[i].getAdapter(IScheduleItem.class);
				IIteration target = getTarget(planItems[i]);
				if (target != null ) {
					RollupData iterationRollupData = getIterationRollupData(target);
					// Start date rollup
					IInstant iterationStartDate = iterationRollupData.startDate;
					IInstant startDateOfPlanItem = getStartDate(planItems[i]);
					// The first value seen, even null, seeds the start; after that only an earlier
					// non-null start replaces it.
					if (iterationStartDate == null) {
						iterationRollupData.startDate = startDateOfPlanItem;
					} else {
						if (startDateOfPlanItem != null && startDateOfPlanItem.before(iterationStartDate)) {
							iterationRollupData.startDate = startDateOfPlanItem;
						}
					}
					// End date rollup
					IInstant iterationEndDate = iterationRollupData.endDate;
					IInstant endDateOfPlanItem = getFinishDate(planItems[i]);
					if (iterationEndDate == null) {
						iterationRollupData.endDate = endDateOfPlanItem;
					} else {
						if (endDateOfPlanItem != null && endDateOfPlanItem.after(iterationEndDate)) {
							iterationRollupData.endDate = endDateOfPlanItem;					
						}
					}
					// Actual Start date rollup
					IInstant iterationActualStartDate = iterationRollupData.actualstartDate;
					IInstant actualStartDateOfPlanItem = getActualStartDate(planItems[i]);
					// Earliest actual start; a null entry value is overwritten by the element's
					// value, whatever it is.
					if ((actualStartDateOfPlanItem != null && iterationActualStartDate != null && actualStartDateOfPlanItem.before(iterationActualStartDate)) || iterationActualStartDate == null) {
						iterationRollupData.actualstartDate = actualStartDateOfPlanItem;
					}
					// Actual End date rollup
					IInstant actualEndDateOfPlanItem = getActualFinishDate(planItems[i]);
					// These steps keep the actual end non-null only while every element seen for
					// this target had one, and it is then the latest. Example: ends T1 then T2
					// later gives T2; a third element with no end sets null, and later ends cannot
					// restore it because the max step below needs a non-null entry value.
					if (!iterationRollupData.visited && actualEndDateOfPlanItem != null) {
						iterationRollupData.actualendDate = actualEndDateOfPlanItem;
					}
					if (iterationRollupData.visited && actualEndDateOfPlanItem == null) {
						iterationRollupData.actualendDate = null;
					}
					iterationRollupData.visited = true;
					if (iterationRollupData.actualendDate != null && actualEndDateOfPlanItem != null && iterationRollupData.actualendDate.before(actualEndDateOfPlanItem)) {
						iterationRollupData.actualendDate = actualEndDateOfPlanItem;
					}

					// Estimate comes from EFFECTIVE_DURATION, time spent from the schedule item,
					// and work done falls back to the estimate for resolved elements.
					rollupEstimate(planItems[i], iterationRollupData);
					
					rollupTimespent(scheduleItem,iterationRollupData);
					
					rollupWorkEstimated(planItems[i],iterationRollupData);
					
					rollupWorkDone(planItems[i],scheduleItem,iterationRollupData);
					
					// Does work only when the model defines a complexity label.
					rollupSize(planItems[i], iterationRollupData);
					
					// Counts are per element only here; sub-iteration totals are added later by
					// computeValuesFromAllSubIterations.
					iterationRollupData.estimatedCount += isEstimated(planItems[i]);
					
					iterationRollupData.inProgressCount += isInProgress(planItems[i]);
					
					iterationRollupData.todoItemsCount += isTodoState(planItems[i]);
					
					iterationRollupData.resolvedCount += isInResolved(planItems[i]);
					
					iterationRollupData.openItemsCount += isInProgress(planItems[i]) + isTodoState(planItems[i]);
				}
			}
		}
		// Resolves the plan's iteration through the item store, and the callback starts the
		// bottom-up pass from it, so sub-iteration totals are complete only after that callback
		// has run.
		IResolvedPlan resolvedPlan = (IResolvedPlan) fPlanModel.getAdapter(IResolvedPlan.class);
		IPlanRecord planRecord = resolvedPlan.getPlanRecord();
		IUIItemHandle<IIteration> iterationHandle = planRecord.getIteration();
		Future<IIteration, Object> future = new Future<IIteration, Object>();
		future.setCallback(new IFuture.IResultCallback<IIteration>() {
			@Override
			public void call(IIteration iteration) {
				computeValuesFromAllSubIterations(iteration);
			}
		});
		if (fPlanningClient != null) {
			fPlanningClient.getItemStore().withItem(iterationHandle, future,
					new Flag[] { });
		}
	}
	
	/**
	 * This computes rollup data for all the subIterations, performing a propagation up (bottom-up) in the tree.
	 * 
	 * @param iteration
	 */
	private void computeValuesFromAllSubIterations(IIteration iteration) {
		// Recurses over ITERATION_HIERARCHY children. Child entries come from
		// getIterationRollupData, which creates empty entries for iterations with no planned
		// elements, so such iterations still pass up their children's totals. The calculated flag
		// stops an iteration from being merged twice.
		RollupData iterationRollupData;
		iterationRollupData = getIterationRollupData(iteration);
		if (iterationRollupData.calculated) {
			return;
		}

		// Read from the stored plan model, so computeIterationRollupData must have run.
		IUIItemHierarchy<IIteration> attr = (IUIItemHierarchy<IIteration>) fPlanModel.getAttributeValue(IPlanModel.ITERATION_HIERARCHY);

		IIteration[] children = attr.getChildren(iteration);
		if (children != null && children.length > 0) {
			for (IIteration childIteration : children) {
				// Child first, so its entry holds its full subtree total before it is merged.
				computeValuesFromAllSubIterations(childIteration);
				RollupData childIterationRollupData = getIterationRollupData(childIteration);
				
				// rollup the start dates.
				IInstant iterationStartDate = iterationRollupData.startDate;
				IInstant childIterationStartDate = childIterationRollupData.startDate;
				// Earliest start wins; a null parent start takes the child's value, even null.
				if ((childIterationStartDate != null && iterationStartDate != null && childIterationStartDate.before(iterationStartDate)) || iterationStartDate == null) {
					iterationRollupData.startDate = childIterationStartDate;
				}
				// rollup the end dates.
				IInstant iterationEndDate = iterationRollupData.endDate;
				IInstant childIterationEndDate = childIterationRollupData.endDate;
				if ((childIterationEndDate != null && iterationEndDate != null && childIterationEndDate.after(iterationEndDate)) || iterationRollupData.endDate == null) {
					iterationRollupData.endDate = childIterationEndDate;
				}
				
				// rollup the actual start dates.
				IInstant iterationActualStartDate = iterationRollupData.actualstartDate;
				IInstant childIterationActualStartDate = childIterationRollupData.actualstartDate;
				if ((childIterationActualStartDate != null && iterationActualStartDate != null && childIterationActualStartDate.before(iterationActualStartDate)) || iterationActualStartDate == null) {
					iterationRollupData.actualstartDate = childIterationActualStartDate;
				}
				// rollup the actual end dates.
				IInstant iterationActualEndDate = iterationRollupData.actualendDate;
				IInstant childIterationActualEndDate = childIterationRollupData.actualendDate;
				// Unlike the other dates, a null parent actual end is never filled from a child;
				// only a later child value replaces a non-null one.
				if ((childIterationActualEndDate != null && iterationActualEndDate != null && childIterationActualEndDate.after(iterationActualEndDate))) {
					iterationRollupData.actualendDate = childIterationActualEndDate;
				}
				
				// rollup the estimates.
				IDuration childEstimate = childIterationRollupData.estimate;
				if (iterationRollupData.estimate != null && iterationRollupData.estimate.isSpecified() && childEstimate != null && childEstimate.isSpecified()) {
					Long planItemDataTime = iterationRollupData.estimate.getMilliseconds();
					Long childEstimateTime = childEstimate.getMilliseconds();
					// Negative estimates are clamped to zero before adding, as in the plan element
					// rollup.
					long value = JSMath.max(planItemDataTime.longValue(), 0) + JSMath.max(childEstimateTime.longValue(), 0);
					iterationRollupData.estimate = new Duration(value);
				} else if ((iterationRollupData.estimate == null || !iterationRollupData.estimate.isSpecified()) && childEstimate != null && childEstimate.isSpecified()) {
					iterationRollupData.estimate = new Duration(childEstimate.getMilliseconds());
				}
				
				// rollup the work estimates.
				IDuration childWorkEstimated = childIterationRollupData.workEstimated;
				if (iterationRollupData.workEstimated != null && iterationRollupData.workEstimated.isSpecified() && childWorkEstimated != null && childWorkEstimated.isSpecified()) {
					Long planItemDataTime = iterationRollupData.workEstimated.getMilliseconds();
					Long childWorkEstimatedTime = childWorkEstimated.getMilliseconds();
					long value = JSMath.max(planItemDataTime.longValue(), 0) + JSMath.max(childWorkEstimatedTime.longValue(), 0);
					iterationRollupData.workEstimated = new Duration(value);
				} else if ((iterationRollupData.workEstimated == null || !iterationRollupData.workEstimated.isSpecified()) && childWorkEstimated != null && childWorkEstimated.isSpecified()) {
					iterationRollupData.workEstimated = new Duration(childWorkEstimated.getMilliseconds());
				}
				
				// rollup the timespent.
				IDuration childTimespent = childIterationRollupData.timespent;
				if (iterationRollupData.timespent != null && iterationRollupData.timespent.isSpecified() && childTimespent != null && childTimespent.isSpecified()) {
					iterationRollupData.timespent = new Duration(iterationRollupData.timespent.getMilliseconds() + (childTimespent.getMilliseconds()));
				} else if ((iterationRollupData.timespent == null || iterationRollupData.timespent == null || !iterationRollupData.timespent.isSpecified()) && childTimespent != null && childTimespent.isSpecified()) {
					iterationRollupData.timespent = new Duration(childTimespent.getMilliseconds());
				}
				
				// rollup the work done.
				IDuration childWorkDone = childIterationRollupData.workDone;
				if (iterationRollupData.workDone != null && iterationRollupData.workDone.isSpecified() && childWorkDone != null && childWorkDone.isSpecified()) {
					iterationRollupData.workDone = new Duration(iterationRollupData.workDone.getMilliseconds() + (childWorkDone.getMilliseconds()));
				} else if ((iterationRollupData.workDone == null || iterationRollupData.workDone == null || !iterationRollupData.workDone.isSpecified()) && childWorkDone != null && childWorkDone.isSpecified()) {
					iterationRollupData.workDone = new Duration(childWorkDone.getMilliseconds());
				}

				// The parent's own element counts were added in rollupIterationValues; these add
				// the subtree totals of each child.
				iterationRollupData.estimatedCount += childIterationRollupData.estimatedCount;
				iterationRollupData.inProgressCount += childIterationRollupData.inProgressCount;
				iterationRollupData.todoItemsCount += childIterationRollupData.todoItemsCount;
				iterationRollupData.resolvedCount += childIterationRollupData.resolvedCount;
				iterationRollupData.openItemsCount += childIterationRollupData.openItemsCount;
			}
		}
		// Set after all children are merged; a later visit returns the stored totals.
		iterationRollupData.calculated = true;
	}
	
	/**
	 * If the entry has no specified estimate, the element's EFFECTIVE_DURATION replaces it, even
	 * when null or unspecified. Otherwise a specified element value is added with negatives
	 * clamped to zero, for example 5h and -2h give 5h.
	 */
	private void rollupEstimate(IPlanElement planElement, RollupData iterationRollupData) {
		IDuration iterationEstimate = iterationRollupData.estimate;
		IDuration planItemEstimate = (IDuration)planElement.getAttributeValue(IPlanItem.EFFECTIVE_DURATION);
		if (iterationEstimate == null || !iterationEstimate.isSpecified() ) {
			iterationRollupData.estimate = planItemEstimate;			
		} else {
			if (planItemEstimate != null && planItemEstimate.isSpecified()) {
				if (iterationEstimate.isSpecified()) {
					Long iterationEstimateTime = iterationEstimate.getMilliseconds();
					Long planItemEstimateTime = planItemEstimate.getMilliseconds();
					long value = JSMath.max(iterationEstimateTime.longValue(), 0) + JSMath.max(planItemEstimateTime.longValue(), 0);
					iterationRollupData.estimate = new Duration(value);
				} else {
					iterationRollupData.estimate = new Duration(planItemEstimate.getMilliseconds());
				}
			}
		}		
	}

	/**
	 * Same seeding and adding as rollupEstimate but without clamping; a null schedule item means
	 * the element contributes nothing once the entry is specified.
	 */
	private void rollupTimespent(IScheduleItem scheduleItem, RollupData iterationRollupData) {
		IDuration iterationTimespent = iterationRollupData.timespent;		
		IDuration planItemTimespent = (scheduleItem != null) ? scheduleItem.getTimeSpent() : null;
		if (iterationTimespent == null || !iterationTimespent.isSpecified()) {
			iterationRollupData.timespent = planItemTimespent;			
		} else {
			if (planItemTimespent != null && planItemTimespent.isSpecified()) {
				if (iterationTimespent.isSpecified()) {
					iterationRollupData.timespent = new Duration(iterationTimespent.getMilliseconds()  + planItemTimespent.getMilliseconds());
				} else {
					iterationRollupData.timespent = new Duration(planItemTimespent.getMilliseconds());
				}
			}
		}
	}
	
	/**
	 * Elements without EFFECTIVE_DURATION add nothing. The amount counted is the duration's
	 * estimate, replaced by its time spent when time spent is specified and the estimate is
	 * missing, larger than the time spent, or the element is resolved. Example: estimate 8h, spent
	 * 5h gives 5h; estimate 3h, spent 5h, open gives 3h; the same but resolved gives 5h.
	 */
	private void rollupWorkEstimated(IPlanElement planElement, RollupData iterationRollupData) {
		IDuration iterationWorkEstimated = iterationRollupData.workEstimated;
		IPlanDuration planItemDuration = (IPlanDuration)planElement.getAttributeValue(IPlanItem.EFFECTIVE_DURATION);
		if (planItemDuration == null) {
			return;
		}
		IDuration planItemWorkEstimated = planItemDuration.getEstimate();
		IDuration planItemTimeSpent = planItemDuration.getTimeSpent();
		if (planItemTimeSpent != null && planItemTimeSpent.isSpecified()) {
			if (planItemWorkEstimated == null || !planItemWorkEstimated.isSpecified()) {
				planItemWorkEstimated = planItemTimeSpent;
			} else if (planItemWorkEstimated.compareTo(planItemTimeSpent) > 0 || isResolved(planElement)) {
				planItemWorkEstimated = planItemTimeSpent;
			}
		}
		// An unspecified entry takes the element's value directly; otherwise both are clamped at
		// zero and added.
		if (iterationWorkEstimated == null || !iterationWorkEstimated.isSpecified()) {
			iterationRollupData.workEstimated = planItemWorkEstimated;			
		} else {
			if (planItemWorkEstimated != null && planItemWorkEstimated.isSpecified()) {
				if (iterationWorkEstimated.isSpecified()) {
					Long iterationWorkEstimatedTime = iterationWorkEstimated.getMilliseconds();
					Long planItemWorkEstimatedTime = planItemWorkEstimated.getMilliseconds();
					long value = JSMath.max(iterationWorkEstimatedTime.longValue(), 0) + JSMath.max(planItemWorkEstimatedTime.longValue(), 0);
					iterationRollupData.workEstimated = new Duration(value);
				} else {
					iterationRollupData.workEstimated = new Duration(planItemWorkEstimated.getMilliseconds());
				}
			}			
		}
	}
	
	/**
	 * Work done is the schedule item's time spent; a resolved element without any counts its
	 * schedule estimate instead, so finished work with nothing logged still shows as done.
	 */
	private void rollupWorkDone(IPlanElement planItem, IScheduleItem scheduleItem, RollupData iterationRollupData) {
		IDuration iterationWorkDone = iterationRollupData.workDone;
		IDuration planItemWorkDone = (scheduleItem != null) ? scheduleItem.getTimeSpent() : null;
		if (isResolved(planItem) && (planItemWorkDone == null || !planItemWorkDone.isSpecified())) {
			planItemWorkDone = getWorkEstimated(planItem);
		}
		if (iterationWorkDone == null || !iterationWorkDone.isSpecified()) {
			iterationRollupData.workDone = planItemWorkDone;
		} else {
			if (planItemWorkDone != null && planItemWorkDone.isSpecified()) {
				if (iterationWorkDone.isSpecified()) {
					iterationRollupData.workDone = new Duration(iterationWorkDone.getMilliseconds() + planItemWorkDone.getMilliseconds());
				} else {
					iterationRollupData.workDone = new Duration(planItemWorkDone.getMilliseconds());
				}
			}			
		}
	}
	
	/**
	 * A new accessor and progress computer are built per element, each given the target
	 * iteration's progressInformation, so all elements of one target share the same progress
	 * object.
	 */
	private void rollupSize(IPlanElement planItem, RollupData iterationRollupData) {
		// Calculate the plan item size
		if (fComplexityAttributeDefined) {			
			PlanItemBasedItemAccessor itemAccessor = new PlanItemBasedItemAccessor();
			NewProgressComputer progressComputer = new NewProgressComputer((IProgressItemAccessor)Types.cast(itemAccessor, IProgressItemAccessor.class), iterationRollupData.progressInformation);
			progressComputer.compute(planItem);
		}
	}
	
	/**
	 * Never returns null: an unknown iteration gets a fresh cleared entry, so lookups from outside
	 * the class can also create entries.
	 */
	public RollupData getIterationRollupData(IIteration iteration) {
		RollupData rollupData = iterationPlanItemsMap.get(iteration.getItemId());
		if (rollupData == null) {
			rollupData = initializeIterationRollupData(iteration);
		} 
		return rollupData;
	}
	
	/**
	 * Unlike the iteration lookup, this creates nothing and returns null for elements never passed
	 * to computePlanElementRollupData.
	 */
	public RollupData getPlanItemRollupData(IPlanElement element) {
		return planItemsMap.get(element.getIdentifier());
	}
	
	
	/**
	 * @param planItem
	 * @return the start date
	 */
	public IInstant getStartDate(IPlanElement planItem) {
		// Null when the element has no schedule item or no scheduled time.
		IScheduleItem scheduleItem = (IScheduleItem) planItem.getAdapter(IScheduleItem.class);
		ITimespan scheduledTime = scheduleItem != null ? scheduleItem.getScheduledTime(): null;
		IInstant startDate = (scheduledTime != null) ? scheduledTime.getStart() : null;
		return startDate;
	}
	
	/**
	 * @param planItem
	 * @return the end date
	 */
	public IInstant getFinishDate(IPlanElement planItem) {
		IScheduleItem scheduleItem = (IScheduleItem) planItem.getAdapter(IScheduleItem.class);
		ITimespan scheduledTime = (scheduleItem != null) ? scheduleItem.getScheduledTime(): null;
		IInstant endDate = (scheduledTime != null) ? scheduledTime.getEnd() : null;
		return endDate;
	}

	private IInstant getActualStartDate(IPlanElement planItem) {
		// A null element yields null here, while the other date getters need a non-null element.
		if (planItem == null) {
			return null;
		}
		IScheduleItem scheduleItem = (IScheduleItem) planItem.getAdapter(IScheduleItem.class);
		IInstant startDate = (scheduleItem != null) ? scheduleItem.getActualStartDate() : null;
		return startDate;
	}
	
	private IInstant getActualFinishDate(IPlanElement planItem) {
		IScheduleItem scheduleItem = (IScheduleItem) planItem.getAdapter(IScheduleItem.class);
		IInstant endDate = (scheduleItem != null) ? scheduleItem.getActualEndDate() : null;
		return endDate;
	}
	
	/**
	 * @param planItem
	 * @return the effective duration
	 */
	public IDuration getEffectiveDuration(IPlanElement planItem) {
		return (IDuration) planItem.getAttributeValue(IPlanItem.EFFECTIVE_DURATION);
	}
	
	/**
	 * @param planItem
	 * @return the work estimated duration
	 */
	public IDuration getWorkEstimated(IPlanElement planItem) {
		// The schedule item's estimate, which is distinct from the EFFECTIVE_DURATION used for the
		// estimate rollup.
		IScheduleItem scheduleItem = (IScheduleItem) planItem.getAdapter(IScheduleItem.class);
		return (scheduleItem != null) ? scheduleItem.getEstimate() : null;
	}
	
	/**
	 * @param planItem
	 * @return the work done duration
	 */
	public IDuration getWorkDone(IPlanElement planItem) {
		// Same rule as rollupWorkDone: time spent, or for a resolved element without time spent
		// its schedule estimate; used by the plan element rollup.
		IScheduleItem scheduleItem = (IScheduleItem)planItem.getAdapter(IScheduleItem.class);
		IDuration workDone = (scheduleItem != null) ? scheduleItem.getTimeSpent() : null;
		if (isResolved(planItem) && (workDone == null || !workDone.isSpecified())) {
			workDone = getWorkEstimated(planItem);
		}		
		return workDone;
	}
	
	/**
	 * @param planItem
	 * @return the timespent duration
	 */
	public IDuration getTimespent(IPlanElement planItem) {
		IScheduleItem scheduleItem = (IScheduleItem) planItem.getAdapter(IScheduleItem.class);
		IDuration timespent = (scheduleItem != null) ? scheduleItem.getTimeSpent() : null;
		return timespent;
	}

	private IIteration getTarget(IPlanElement planItem) {
		// The iteration held in the TARGET attribute; a null element yields null.
		return (planItem != null)? (IIteration) planItem.getAttributeValue(IPlanItem.TARGET) : null;
	}
	
	/**
	 * Returns 0 or 1. Null or resolved elements count 0; otherwise 1 when the schedule estimate is
	 * specified, and an unestimated element still counts 1 when its work item type is top-level.
	 * Example: an open top-level item without estimate gives 1, an open non-top-level one gives 0.
	 */
	private int isEstimated(IPlanElement planElement) {
		int estimateCount = 0;
		if (planElement == null || isResolved(planElement)) {
			return estimateCount;
		}
		IScheduleItem scheduleItem = (IScheduleItem) planElement.getAdapter(IScheduleItem.class);
		IDuration estimate = (scheduleItem != null) ? scheduleItem.getEstimate() : null;
		estimateCount = estimate != null && estimate.isSpecified() ? 1 : 0;
		if (estimateCount == 0 && isTopLevel(planElement)) {
			estimateCount++;
		}
		return estimateCount;
	}
	
	/**
	 * False when the element does not adapt to IPlanItem or has no work item type.
	 */
	private boolean isTopLevel (IPlanElement planElement) {
		boolean isTopLevel = false;
		IPlanItem planItem = (IPlanItem)planElement.getAdapter(IPlanItem.class);
		IWorkItemType workItemType = (planItem != null) ? planItem.getWorkItemType() : null;
		if (workItemType != null) {
			isTopLevel = workItemType.isTopLevel();
		}
		return isTopLevel;
	}

	/**
	 * The workflow state takes precedence and closed means resolved; only without a state does the
	 * schedule item's flag decide, and with neither the result is false.
	 */
	private boolean isResolved (IPlanElement planElement) {
		boolean isResolved = false;
		if (planElement == null) {
			return isResolved;
		}
		
		IWorkflowState workflowState = (IWorkflowState)planElement.getAttributeValue(IPlanItem.WORKFLOW_STATE);
		if (workflowState != null) {			
			isResolved = workflowState.isClosed();
		} else {
			IScheduleItem scheduleItem = (IScheduleItem)planElement.getAdapter(IScheduleItem.class);
			isResolved = (scheduleItem != null) ? scheduleItem.isResolved() : false;
		}
		return isResolved;
	}

	private int isInResolved(IPlanElement planElement) {
		int resolvedCount = 0;
		if (isResolved(planElement)) {
			resolvedCount = 1;
		}
		return resolvedCount;
	}
	
	private int isTodoState(IPlanElement planElement) {
		int todoCount = 0;
		boolean isInTodoState = false;
		if (planElement == null) {
			return todoCount;
		}
		IWorkflowState workflowState = (IWorkflowState)planElement.getAttributeValue(IPlanItem.WORKFLOW_STATE);
		if (workflowState != null) {
			isInTodoState = workflowState.isOpen();
			if (isInTodoState) {
				todoCount = 1;
			}
		}
		return todoCount;
	}
	
	/**
	 * 1 when the workflow state reports in progress, else 0, including for null elements or
	 * missing states.
	 */
	private int isInProgress(IPlanElement planElement) {
		int inProgressCount = 0;
		boolean isInProgress = false;
		if (planElement == null) {
			return inProgressCount;
		}
		IWorkflowState workflowState = (IWorkflowState)planElement.getAttributeValue(IPlanItem.WORKFLOW_STATE);
		if (workflowState != null) {
			isInProgress = workflowState.isInProgress();
			if (isInProgress) {
				inProgressCount = 1;
			}
		}
		return inProgressCount;
	}
	
	private static IPlanElement[] getChildren(IPlanElement planItem) {
		return getReferencedItemsInPlan(planItem.getPlanModel(), (IReferences) planItem.getAttributeValue(IPlanItem.CHILDREN));
	}
	
	/**
	 * Returns null when there are no references, which callers must tell apart from an empty
	 * array. References whose item is not in the model are skipped, so their values never enter a
	 * rollup.
	 */
	private static IPlanElement[] getReferencedItemsInPlan(IPlanModel model,IReferences references) {
		IPlanElement[] result = new IPlanElement[0];
		if (references == null)
			return null;
		for (IReference reference : references.getReferences()) {
			IPlanElement planElement = model.getPlanElement(reference.getItemHandle().getItemId());
			if (planElement != null)
				JSArrays.push(result, planElement);
		}
		return result;
	}
	
	private boolean isComplexityDefined(IPlanModel planModel) {
		IPlanningAttribute<?> attribute = planModel.findAttribute(IPlanItem.COMPLEXITY);
		ComplexityAttribute complexity = (ComplexityAttribute)attribute;
		if (complexity != null) {
			ComplexityAttribute.ComplexityPresentation complexityPresentation = complexity.getPresentationOptions();
			// Defined means the COMPLEXITY attribute exists and its presentation has a non-null
			// label.
			if (complexityPresentation.label != null) {
				return true;
			} 
			return false;
		}
		return false;
	}
	
	/**
	 * Reflects the model from the last computeIterationRollupData call and is false before any
	 * call.
	 */
	public boolean isComplexityAttributeDefined() {
		return this.fComplexityAttributeDefined;
	}
	
}
