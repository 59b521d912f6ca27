/*
 * Resolves the workflow info of each existing plan item. It then resolves every action, state and
 * resolution of the loaded workflows so callers can look them up by handle without waiting.
 * initialize chains the steps: the inherited resolution runs first, then its inner future collects
 * distinct workflows and gathers the handles not yet resolved. These are fetched in one store
 * request, and only after the results are stored is the caller's future completed. Both maps live
 * as long as the attribute, so a later initialize fetches only handles it has not already
 * resolved. The lookup and label search methods read these maps.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.workitem.IWorkflowAction;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowResolution;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.shared.client.internal.util.Future;

public class WorkflowInfoAttribute extends AbstractItemResolverAttribute<IWorkflowInfo> implements
		IPlanningAttributeDependent {

	/**
	 * Resolved actions, states and resolutions, keyed by handle value.
	 */
	private final JSMap<IUIItem> fResolved;
	/**
	 * Loaded workflows keyed by workflow id, so each workflow is kept once.
	 */
	private final JSMap<IWorkflowInfo> fLoadedWorkflows;

	public WorkflowInfoAttribute(final IPlanningAttributeDescription description,
			final IPlanningClient planningClient, final IPlanContext planContext) {
		super(description, planningClient, planContext);
		fResolved = new JSMap<IUIItem>();
		fLoadedWorkflows = new JSMap<IWorkflowInfo>();
	}

	@Override
	public void initialize(final IPlanModel planModel, final IPlanElement[] planElements,
			final IFuture<Void, Object> future, Flag... flags) {
		final WorkflowInfoAttribute attribute = this;
		// The caller's future is not passed to the base directly. Its error and progress callbacks
		// are forwarded, but its result callback fires only after the workflow items are resolved.
		super.initialize(planModel, planElements,
				Future.newInstance(new IFuture.IResultCallback<Void>() {
					public void call(Void result) {
						// Load the workflows
						for (IPlanElement planElement : planElements) {
							// Reads the workflow info this attribute holds for the element;
							// elements without one are skipped.
							IWorkflowInfo workflowInfo = (IWorkflowInfo) planElement
									.defined(attribute);
							if (workflowInfo != null
									&& !fLoadedWorkflows.contains(workflowInfo.getId())) {
								fLoadedWorkflows.put(workflowInfo.getId(), workflowInfo);
							}
						}

						// For each loaded workflow, add its elements to the list of handles to
						// resolve
						IUIItemHandle<IWorkflowAction>[] actions;
						IUIItemHandle<IWorkflowState>[] states;
						IUIItemHandle<IWorkflowResolution>[] resolutions;
						IUIItemHandle[] toResolve = JSArrays.create();
						// Walks every loaded workflow, including those from earlier calls, and
						// queues only handles whose value is not yet in fResolved.
						for (IWorkflowInfo workflowInfo : fLoadedWorkflows.values()) {
							actions = workflowInfo.getActions();
							for (IUIItemHandle<IWorkflowAction> action : actions) {
								if (!fResolved.contains(action.getHandleValue())) {
									JSArrays.push(toResolve, action);
								}
							}
							states = workflowInfo.getStates();
							for (IUIItemHandle<IWorkflowState> state : states) {
								if (!fResolved.contains(state.getHandleValue())) {
									JSArrays.push(toResolve, state);
								}
							}
							resolutions = workflowInfo.getResolutions();
							for (IUIItemHandle<IWorkflowResolution> resolution : resolutions) {
								if (!fResolved.contains(resolution.getHandleValue())) {
									JSArrays.push(toResolve, resolution);
								}
							}
						}

						// All queued handles go out in one request.
						fPlanningClient.getItemStore().withItems(
								toResolve,
								Future
										.newInstance(
												new IFuture.IResultCallback<IUIItem[]>() {
													public void call(IUIItem[] result) {
														for (IUIItem item : result) {
															final IUIItem resolvedItem = item;
															// Rebuilds a handle from the resolved item so its
															// key has the same form as the handle values checked
															// when queuing.
															IUIItemHandle<IUIItem> handle = UIItemHandle
																	.itemHandleFor(resolvedItem);
															fResolved
																	.put(handle.getHandleValue(),
																			resolvedItem);
														}
														// Completing the caller's future here guarantees
														// fResolved is filled before any caller uses the
														// lookup methods.
														future.callback(null);
													}
												}, future.getErrCallback(), future
														.getProgressMonitor()));
					}
				}, future.getErrCallback(), future.getProgressMonitor()), flags);
	}

	@Override
	protected TypedJSMap<IPlanElement, IUIItemHandle<IWorkflowInfo>> handlesForPlanElements(
			final IPlanModel planModel, final IPlanElement[] planElements) {
		final TypedJSMap<IPlanElement, IUIItemHandle<IWorkflowInfo>> result = new TypedJSMap<IPlanElement, IUIItemHandle<IWorkflowInfo>>();
		for (IPlanElement planElement : planElements) {
			IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
			// Work items that are still new are not given a workflow handle.
			if (planItem != null && !planItem.getWorkItem().isNew()) {
				result.put(planElement, planItem.getWorkItem().getWorkflowInfo());
			}
		}
		return result;
	}

	public IWorkflowAction getResolvedAction(final IUIItemHandle<IWorkflowAction> actionHandle) {
		// Looks up an action by its handle value in the map filled during initialize and casts it
		// to the requested type.
		return (IWorkflowAction) fResolved.get(actionHandle.getHandleValue());
	}

	public IWorkflowState getResolvedState(final IUIItemHandle<IWorkflowState> stateHandle) {
		return (IWorkflowState) fResolved.get(stateHandle.getHandleValue());
	}

	public IWorkflowResolution getResolvedResolution(
			final IUIItemHandle<IWorkflowResolution> resolutionHandle) {
		return (IWorkflowResolution) fResolved.get(resolutionHandle.getHandleValue());
	}

	public IPlanningAttributeValueSet getLoadedWorkflows() {
		// Wraps the loaded workflows in a value set with no further options.
		return new PlanningAttributeValueSet((Object[]) fLoadedWorkflows.values(), null);
	}

	public IWorkflowState findMatchingStateByLabel(final IWorkflowState contextState,
			final IWorkflowStateGroup stateGroup, final String label) {
		// Finds the workflow that owns contextState, then searches only that workflow's states.
		IWorkflowInfo workflowInfo = identifyWorkflow(contextState);
		return findStateByLabel(stateGroup, label, workflowInfo.getStates());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.apt.api.client.IPlanningAttributeDependent#getDependentAttributes()
	 */
	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return new IPlanningAttributeIdentifier[] { IPlanItem.ITEM_TYPE };
	}

	private IWorkflowInfo identifyWorkflow(IWorkflowState contextState) {
		for (IWorkflowInfo workflowInfo : fLoadedWorkflows.values()) {
			for (IUIItemHandle<IWorkflowState> state : workflowInfo.getStates()) {
				// A workflow matches when one of its state handles has the same item id as the
				// context state; the first such workflow is returned, or null if none does.
				if (contextState.getItemId() == state.getItemId()) {
					return workflowInfo;
				}
			}
		}
		return null;
	}

	private IWorkflowState findStateByLabel(final IWorkflowStateGroup stateGroup, final String label,
			IUIItemHandle<IWorkflowState>[] candidates) {
		for (IUIItemHandle<IWorkflowState> candidate : candidates) {
			// Relies on initialize having resolved every state of the loaded workflows.
			IWorkflowState state = getResolvedState(candidate);
			// A candidate must match the label and also belong to the state group. The first match
			// in the workflow's state order is returned, and null if no candidate matches.
			if (state.getLabel() == label) {
				if (stateGroup.containsState(candidate)) {
					return state;
				}
			}
		}
		return null;
	}

}
