/*
 * Models a plan item attribute whose value is one chosen workflow action, and only actions that
 * can start from the item's current workflow state are offered or accepted. The attribute depends
 * on the workflow info, workflow state and dirty attributes, and its action lists are built from
 * the first two. initialize must run first, because it caches the workflow info attribute that
 * getActions uses to resolve action handles. setValue does its work inside one compound model
 * change: it checks the action, updates the dirty flags, stores the value and records a delta.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.workitem.IWorkflowAction;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;

public class WorkflowActionAttribute extends SharedPlanningAttribute<IWorkflowAction> implements IPlanningAttributeDependent  {
	
	/**
	 * Returned by getDependentAttributes: the offered actions are derived from workflow info and
	 * state, and setValue writes the dirty attribute.
	 */
	private static final IPlanningAttributeIdentifier[] ATTRIBUTE_DEPENDENCIES = new IPlanningAttributeIdentifier[] {
		IPlanItem.WORKFLOW_INFO,
		IPlanItem.WORKFLOW_STATE,
		IPlanItem.DIRTY
	};
	
	/**
	 * Resolves action handles taken from workflow info into actions; it must be set by initialize
	 * before getActions runs.
	 */
	private WorkflowInfoAttribute fWorkflowAttribute;

	public WorkflowActionAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planContext) {
		super(description, planningClient, planContext);
	}
	
	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return ATTRIBUTE_DEPENDENCIES;
	}
	
	@Override
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
		fWorkflowAttribute = (WorkflowInfoAttribute)planModel.<IWorkflowInfo> findAttribute(IPlanItem.WORKFLOW_INFO);
		for (IPlanElement planElement : planElements) {
			// Every element starts with no chosen action.
			planElement.define(this, null);
		}
		// Completion is signalled right away, once every element has been defined.
		future.callback(null);
	}
	
	@Override
	public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
		// A null element gets the shared empty set rather than an empty action list.
		if (planElement == null) {
			return IPlanningAttributeValueSet.EMPTY;
		}
		return new PlanningAttributeValueSet(getActions(planElement), null);
	}

	@Override
	public void setValue(final IPlanElement receiver, final IWorkflowAction value) {
		// Captured so the anonymous runnable can pass this attribute to define, to the dirty flags
		// and to the delta builder.
		final IPlanningAttributeIdentifier attribute = this;
		IPlanModel planModel = receiver.getPlanModel();
		planModel.compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
			@Override
			public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
				DirtyAttribute.DirtyAttributes dirtyAttributes = (DirtyAttribute.DirtyAttributes) receiver.getAttributeValue(IPlanItem.DIRTY);
				// A null value clears the choice and skips the availability check.
				if (value != null) {
					// only accept actions that are available in the current state
					boolean found = false;
					// Example: if the current state is S, action A starts from S or T and action B
					// starts from U, then only A is listed, and choosing B returns with nothing
					// changed.
					for (IWorkflowAction action : getActions(receiver)) {
						if (action.getItemId() == value.getItemId()) {
							found = true;
							break;
						}
					}
					if (!found) {
						return null;
					}
				}
				// The dirty flag for this attribute is set when an action is chosen and cleared
				// when it is reset to null.
				receiver.setAttributeValue(IPlanItem.DIRTY, dirtyAttributes.dirty(attribute, value != null));
				// define returns the previous value, which becomes the old value in the change
				// delta.
				Object oldValue = receiver.define(attribute, value);
				deltaBuilder.changed(receiver, attribute, oldValue, value);
				return null;
			}
		});
	}
	
	/**
	 * Returns an empty array when workflow info or state is missing. Otherwise it keeps each
	 * resolvable action once if any of its start states has the current state's item id, and
	 * handles that resolve to null are skipped.
	 */
	private IWorkflowAction[] getActions(IPlanElement planElement) {
		JSArray<IWorkflowAction> result = new JSArray<IWorkflowAction>(); 
		IWorkflowInfo workflowInfo = (IWorkflowInfo)planElement.getAttributeValue(IPlanItem.WORKFLOW_INFO);		
		IWorkflowState workflowState = (IWorkflowState)planElement.getAttributeValue(IPlanItem.WORKFLOW_STATE);
		if (workflowInfo == null || workflowState == null) {
			return result.toArray();
		}
		for (IUIItemHandle<IWorkflowAction> actionHandle : workflowInfo.getActions()) {
			IWorkflowAction action = fWorkflowAttribute.getResolvedAction(actionHandle);
			if (action != null) {
				for (IUIItemHandle<IWorkflowState> startState : action.getStartStates()) {
					if (startState.getItemId() == workflowState.getItemId()) {
						result.push(action);
						break;
					}
				}
			}
		}
		return result.toArray();
	}
}
