/*
 * Keeps the plan editor's progress figures current as plan items change, without recomputing the
 * whole plan. For each changed plan item that touches a progress-relevant attribute, it runs the
 * script progress computer twice on the change delta: once with new values and once with old
 * values. It then subtracts the old result from the editor's progress information and adds the new
 * one. If any item changed progress, a header status refresh is queued on the editor. The element
 * listener is attached straight away if the plan is already resolved; otherwise it is attached
 * once iterationPlanResolved fires.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;
import com.ibm.team.apt.internal.client.IPlanAttributeDelta;
import com.ibm.team.apt.internal.client.IPlanElementChangeEvent;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanElementDeltaVisitor;
import com.ibm.team.apt.internal.client.IPlanElementListener;
import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.client.IterationPlanDataListener;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.progress.ProgressClient;
import com.ibm.team.apt.internal.common.JSUtils;
import com.ibm.team.apt.internal.common.WorkItemEstimator;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.apt.internal.ide.ui.progress.ProgressIDE;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.IScriptableProxy;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

class ProgressInformationUpdater {
	
	/**
	 * Presents a single change delta to the progress computer as one plan item. Each query returns
	 * the delta's new or old value when that attribute changed in the delta, and otherwise the
	 * plan item's current value.
	 */
	private final class PlanElementDeltaAccessor implements IProgressItemAccessor<IPlanElementDelta> {
	
		/**
		 * The fixed attributes that affect progress: auxiliary flag, state, item type and
		 * duration. The project's complexity attribute is checked separately through fCAttribute.
		 */
		private final List<IPlanningAttributeIdentifier> fgAttributes = Arrays.asList(
				(IPlanningAttributeIdentifier)PlanItem.AUXILIARY_ITEM,
				(IPlanningAttributeIdentifier)PlanItem.STATE,
				(IPlanningAttributeIdentifier)PlanItem.ITEM_TYPE,
				(IPlanningAttributeIdentifier)PlanItem.DURATION
		);
		
		private final boolean fNewValues;
		private final PlanItem fPlanItem;
		/**
		 * Stays null when the project defines no complexity attribute. In that case complexity
		 * changes never count as affecting progress.
		 */
		private IPlanningAttribute<PlanItem, ?> fCAttribute;
		
		/**
		 * newValues picks which side of each attribute delta getValue reads: true gives the state
		 * after the change, false gives the state before it.
		 */
		private PlanElementDeltaAccessor(PlanItem planItem, boolean newValues) {
			fPlanItem = planItem;
			fNewValues = newValues;
			IComplexityAttribute complexityAttribute = fIterationPlanData.getComplexityAttribute();
			if (complexityAttribute != null) {
				fCAttribute = (IPlanningAttribute<PlanItem, ?>) fPlanItem.getPlan().findAttribute(PlanningAttributeIdentifier.<PlanItem, Integer>create(complexityAttribute.getAttributeId()));
			}
		}
		
		// precondition: only attributes relevant for progress
		public boolean affectedBy(IPlanElementDelta delta) {
			// Returns true on the first attribute delta that matches complexity or one of the
			// fixed attributes. A delta with no attribute deltas returns false.
			for (IPlanAttributeDelta a : delta.getAttributeDeltas()) {
				if (fCAttribute != null && fCAttribute.equals(a.getAttribute())) {
					return true;
				}
				if (fgAttributes.contains(a.getAttribute())) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Unchecked cast to whatever type the caller expects. A mismatch surfaces only as a
		 * ClassCastException at the use site.
		 */
		private <T> T getValue(IPlanAttributeDelta delta) {
			return (T)(fNewValues ? delta.getNewValue() : delta.getOldValue());
		}
		
		public IPlanElementDelta[] getChildren(IPlanElementDelta entry) {
			// there are no children in a delta
			return new IPlanElementDelta[0];
		}
	
		public boolean hasUnloadedChildren(IPlanElementDelta entry) {
			return false;
		}
	
		public boolean isPlanItem(IPlanElementDelta entry) {
			return true;
		}
	
		public boolean isPrimaryElement(IPlanElementDelta entry) {
			return true;
		}
	
		public boolean isAuxiliaryPlanItem(IPlanElementDelta entry) {
			IPlanAttributeDelta delta = entry.getAttributeDelta(PlanItem.AUXILIARY_ITEM);
			// Without an auxiliary delta the old and new views agree, so the item's current flag
			// serves both.
			return (delta != null) ? ((Boolean) getValue(delta)).booleanValue() : fPlanItem.isAuxiliaryPlanItem(); 
		}
	
		public boolean isResolved(IPlanElementDelta entry) {
			IPlanAttributeDelta delta = entry.getAttributeDelta(PlanItem.STATE);
			// A state change is judged by the item's workflow. With no workflow info, the current
			// isResolved value is used even for the old view.
			if (delta != null && fPlanItem.getWorkflowInfo() != null) {
				IWorkflowInfo workflowInfo = fPlanItem.getWorkflowInfo();
				// state group 2: closed states
				return (workflowInfo.getStateGroup((Identifier) getValue(delta)) == 2);
			} else {
				return fPlanItem.isResolved();				
			}
		}
	
		public boolean isTopLevelPlanItem(IPlanElementDelta entry) {
			IPlanAttributeDelta delta = entry.getAttributeDelta(PlanItem.ITEM_TYPE);
			if (delta != null) {
				// Checks the changed type id against the plan's top-level work item types. The
				// cast assumes the item belongs to a ResolvedIterationPlan.
				Set<String> topLevelTypes = ((ResolvedIterationPlan) fPlanItem.getPlan()).getTopLevelWorkItemTypes();
				return topLevelTypes.contains(getValue(delta));
			}
			return fPlanItem.isTopLevelPlanItem();
		}
		
		public long getComplexity(IPlanElementDelta entry) {
			WorkItemEstimator wiEstimator = WorkItemEstimator.getInstance();
			// The delta's complexity value is read only when the attribute is defined for this
			// item. Otherwise the estimator gets null, and the item counts with whatever
			// complexity the estimator assigns to null.
			if (fCAttribute != null && fCAttribute.isDefined(fPlanItem)) {
				IPlanAttributeDelta delta = entry.getAttributeDelta(fCAttribute);
				if (delta != null) {
					return wiEstimator.getComplexity(getValue(delta));
				} else {
					return wiEstimator.getComplexity(fCAttribute.getValue(fPlanItem));
				}
			} else {
				return wiEstimator.getComplexity(null);
			}
		}
		
		/**
		 * Returns the new or old duration from the delta, or the item's current duration when the
		 * duration did not change.
		 */
		public PlanDuration getDuration(IPlanElementDelta entry) {
			IPlanAttributeDelta delta = entry.getAttributeDelta(PlanItem.DURATION);
			if (delta != null) {
				return getValue(delta);
			}
			return fPlanItem.getDuration();
		}
		
		/**
		 * No precomputed progress is offered, so the computer works from the accessor's values.
		 */
		public IProgressInformation getProgressInformation(IPlanElementDelta delta) {
			return null;
		}
	
	}

	private IPlanElementListener fPlanElementListener = new IPlanElementListener() {
		public void planElementChanged(IPlanElementChangeEvent event) {
			handlePlanItemChange(event);
		}
	};
	
	private IterationPlanDataListener fPlanDataListener = new IterationPlanDataListener() {
		
		public void iterationPlanResolved(ResolvedIterationPlan plan) {
			// Fires once when the plan resolves. This listener removes itself and moves change
			// tracking to the resolved plan's element events.
			fIterationPlanData.removeListener(this);
			plan.addListener(fPlanElementListener);
		}
		
	};
	
	private IPlanElementDeltaVisitor fPlanDeltaVisitor = new IPlanElementDeltaVisitor() {
		
		public boolean visit(final IPlanElementDelta delta) {
			// Without progress information in the editor there is nothing to adjust, so the
			// visitor returns false and does no work.
			IProgressInformation progressInformation = fPlanEditor.getProgressInformation();
			if (progressInformation == null) {
				return false;
			}
			
			// if its not a plan item, we don't care about it here...
			final PlanElement element = delta.getPlanElement();
			if (!(element instanceof PlanItem)) {
				return true;
			}

			final PlanItem planItem = (PlanItem) element;
			final PlanElementDeltaAccessor newStateAccessor = new PlanElementDeltaAccessor(planItem, true);
			final PlanElementDeltaAccessor oldStateAccessor = new PlanElementDeltaAccessor(planItem, false);
			// Once an earlier item in the same event has affected progress, fAffectsProgress is
			// true and this filter is skipped. Every later plan item in that event is then
			// recomputed.
			if (!fAffectsProgress && !newStateAccessor.affectedBy(delta)) {
				return true;
			}
			
			boolean hasComplexity = fComplexityAttribute != null;
			// Both computers must run in the environment that owns the editor's progress
			// information, so that their results can be added to it and subtracted from it. This
			// cast assumes that object is script-backed.
			final IScriptEnvironment environment = ((IScriptableProxy)progressInformation).getScriptEnvironment();
			
			// Each state gets its own empty ProgressInformation, so each holds only this one
			// item's contribution before or after the change.
			final IProgressInformation newStateProgressInformation = (IProgressInformation) ScriptUtilities.newInstance(environment, IProgressInformation.class, "com.ibm.team.apt.shared.client.internal.progress.ProgressInformation", new Object[0]); //$NON-NLS-1$
			final Scriptable newStateComputer = ProgressIDE.newProgressComputer(environment, (ResolvedIterationPlan) planItem.getPlan(), hasComplexity, 
					newStateAccessor, newStateProgressInformation);
			
			final IProgressInformation oldStateProgressInformation = (IProgressInformation) ScriptUtilities.newInstance(environment, IProgressInformation.class, "com.ibm.team.apt.shared.client.internal.progress.ProgressInformation", new Object[0]); //$NON-NLS-1$
			final Scriptable oldStateComputer = ProgressIDE.newProgressComputer(environment, (ResolvedIterationPlan) planItem.getPlan(), hasComplexity, 
					oldStateAccessor, oldStateProgressInformation);
			
			// Both compute calls receive the same delta. Only the accessor bound to each computer
			// decides whether it sees new or old values.
			environment.execute(new IScriptRunnable<Void, RuntimeException>() {

				public Void run(Context cx, Scriptable scope) throws RuntimeException {
					JSUtils.callMethod(environment, cx, newStateComputer, "compute", new Object[] { delta });
					JSUtils.callMethod(environment, cx, oldStateComputer, "compute", new Object[] { delta });
					return null;
				}
			});
			
			// replace the item's old contribution with its new one
			ProgressClient.subtract(progressInformation, oldStateProgressInformation);
			ProgressClient.add(progressInformation, newStateProgressInformation);
			// Tells handlePlanItemChange that a header refresh is needed. It also turns off the
			// affectedBy filter for the rest of this event.
			fAffectsProgress = true;
			return true;
		}
	};

	private IterationPlanEditor fPlanEditor;
	private IterationPlanData fIterationPlanData;
	private IComplexityAttribute fComplexityAttribute;
	/**
	 * Serialises change events, because fAffectsProgress and the editor's progress totals are
	 * shared across visits.
	 */
	private Object fMutex = new Object();
	/**
	 * Reset at the start of each event and read after the visit. It is valid only inside the
	 * synchronized block of handlePlanItemChange.
	 */
	private boolean fAffectsProgress;

	/**
	 * The complexity attribute and the plan data are captured here, so a later change to the
	 * project's complexity attribute is not seen.
	 */
	public ProgressInformationUpdater(IterationPlanEditor planEditor) {
		fPlanEditor = planEditor;
		fIterationPlanData = planEditor.getIterationPlanData();
		fComplexityAttribute = fIterationPlanData.getComplexityAttribute();
		if (fIterationPlanData.getIterationPlan() != null) { // already initialized by now
			fIterationPlanData.getIterationPlan().addListener(fPlanElementListener);
		} else {
			fIterationPlanData.addListener(fPlanDataListener); // wait for plan initialization
		}
	}
	
	protected void handlePlanItemChange(IPlanElementChangeEvent event) {
		synchronized (fMutex) {
			// Each event starts with a cleared flag. The header is then refreshed only when this
			// event's delta changed some item's progress.
			fAffectsProgress = false;
			event.getDelta().accept(fPlanDeltaVisitor);
			if (fAffectsProgress) {
				// The refresh is posted with asyncExec rather than run on the listener's thread.
				// Events with no progress effect skip it.
				fPlanEditor.asyncExec(new Runnable() {
					public void run() {
						fPlanEditor.updateHeaderStatus();
					}
				});
			}
		}
	}

	public void dispose() {
		// Removes the plan-data listener too, because the plan may never have resolved and that
		// listener would still be registered.
		fIterationPlanData.removeListener(fPlanDataListener);
		if (fIterationPlanData.getIterationPlan() != null) {
			fIterationPlanData.getIterationPlan().removeListener(fPlanElementListener);
		}
		fPlanElementListener = null;
		fIterationPlanData = null;
		fPlanEditor = null;
	}

}
