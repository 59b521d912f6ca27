/*
 * Tracks the workflow action chosen for each plan item that adapts to a work item, backed by the
 * work item proxy's workflow-action path. initialize must run first: it caches the plan model and
 * the workflow-infos attribute that getValue, getActions and updateFromProxy read. Writes go only
 * to the proxy through setValue. updateFromProxy copies the proxy's action id back onto the plan
 * element inside a compound model change and updates the dirty flag. The offered values are the
 * resolved actions of the item's workflow whose start states include its current state.
 */
package com.ibm.team.apt.web.client.internal.model.attributes.workitems;

import com.ibm.jdojo.lang.reflection.Types;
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
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkflowAction;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.IWorkflowInfosAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.PlanningAttributeValueSet;
import com.ibm.team.apt.shared.client.internal.model.attributes.SharedPlanningAttribute;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

public class WorkflowActionAttribute extends SharedPlanningAttribute<IWorkflowAction> implements IPlanningAttributeDependent, IWorkItemAttributeFacade {

  /**
   * The workflow infos, the item's state and its dirty flags are read by this attribute, so they
   * are declared as inputs to be set up before it.
   */
  private static final IPlanningAttributeIdentifier[] ATTRIBUTE_DEPENDENCIES = new IPlanningAttributeIdentifier[] { IPlanModel.WORKFLOW_INFOS, IPlanItem.WORKFLOW_STATE, IPlanItem.DIRTY };

  private IWorkflowInfosAttribute fWorkflowAttribute;
  private IPlanModel fPlanModel;

  /**
   * Creates a new <code>WorkflowActionAttribute</code>.
   * 
   * @param attributeId
   *          the attribute identifier of this planning attribute.
   * @param planningClient
   *          The planning client for use with getting resources.
   * @param localSession
   *          The local session for use with this attribute.
   */
  public WorkflowActionAttribute(IPlanningAttributeDescription attributeId, IPlanningClient planningClient, IPlanContext localSession) {
    super(attributeId, planningClient, localSession);
  }

  @Override
  public IPlanningAttributeIdentifier[] getDependentAttributes() {
    return ATTRIBUTE_DEPENDENCIES;
  }

  @Override
  public void initialize(final IPlanModel planModel, final IPlanElement[] planElements, final IFuture<Void, Object> future, final Flag... initFlags) {
    // Both fields are set here and read later by getValue, getActions and updateFromProxy, so
    // those calls need a prior initialize.
    fPlanModel = planModel;
    fWorkflowAttribute = (IWorkflowInfosAttribute) planModel.findAttribute(IPlanModel.WORKFLOW_INFOS);

    // On a refresh the proxies were already counted by the first initialize, so the use count is
    // raised only once per item; unInitialize lowers it once.
    final boolean refresh = Flag.contains(initFlags, Flag.Refresh);

    for (final IPlanElement planElement : planElements) {
      IPlanItem planItem = planElement.getAdapter(IPlanItem.class);
      if (planItem != null) {
        // Clears any stored action so the element starts with no explicit value and getValue can
        // fall back to the start action.
        planElement.define(this, null);
        WorkItemProxy workItemProxy = planItem.getWorkItem().getWorkingCopyObject(WorkItemProxy.class);
        if (!refresh) {
          workItemProxy.incrementUseCount();
        }
        // The dirty flag reflects whether the proxy's workflow-action value changed since it was
        // fetched, so an unsaved action chosen earlier stays marked.
        boolean isDirty = workItemProxy.isValueChangedSinceFetch(new ItemProxy.GetValueArgs(PathBuilder.INSTANCE.workflowAction()));
        DirtyAttribute.DirtyAttributes dirtyAttributes = (DirtyAttribute.DirtyAttributes) planElement.getAttributeValue(IPlanItem.DIRTY);
        planElement.setAttributeValue(IPlanItem.DIRTY, dirtyAttributes.dirty(this, isDirty));
      }
    }
    // Completes at once, since nothing here waits on a server call.
    future.callback(null);
  }

  @Override
  public void unInitialize(IPlanModel planModel, IPlanElement[] planElements) {
    for (final IPlanElement planElement : planElements) {
      IPlanItem planItem = planElement.getAdapter(IPlanItem.class);
      if (planItem != null) {
        WorkItemProxy workItemProxy = planItem.getWorkItem().getWorkingCopyObject(WorkItemProxy.class);
        assert workItemProxy != null;
        workItemProxy.decrementUseCount(true);
      }
    }
  }
  
  @Override
  public IWorkflowAction getValue(IPlanElement receiver) {
    // A stored action wins; the fallback applies only when no action is set and the item has no
    // state. For example, an item with no state whose workflow has start action A reports A.
    IWorkflowAction action = super.getValue(receiver);
    if (action == null) {
      IWorkflowState workflowState = (IWorkflowState) receiver.getAttributeValue(IPlanItem.WORKFLOW_STATE);
      if (workflowState == null) {
        IWorkflowInfo workflowInfo = fWorkflowAttribute.getWorkflow(receiver);
        if (workflowInfo != null) {
          // Returns null if the start action handle has not been resolved by the workflow-infos
          // attribute.
          return fWorkflowAttribute.getResolvedAction(workflowInfo.getStartAction());
        }
      }
    }
    return action;
  }

  @Override
  public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
    if (planElement == null) {
      return IPlanningAttributeValueSet.EMPTY;
    }

    // Built from getActions, so it is empty when the workflow or the current state is unknown.
    return new PlanningAttributeValueSet<IWorkflowAction>(getActions(planElement), null);
  }

  @Override
  public void setValue(IPlanElement receiver, IWorkflowAction value) {
    IPlanItem planItem = receiver.getAdapter(IPlanItem.class);
    IWorkItem workItem = planItem.getWorkItem();
    WorkItemProxy workItemProxy = workItem.getWorkingCopyObject(WorkItemProxy.class);
    WorkItemProxy.Attribute workflowAction = new WorkItemProxy.Attribute();
    workflowAction.path = PathBuilder.INSTANCE.workflowAction();
    // The second path segment serves as the attribute id, the same value getWorkItemAttributeId
    // returns.
    workflowAction.attributeId = workflowAction.path[1];
    // A null action clears the proxy value by writing a null id.
    workflowAction.value = value != null ? value.getId() : null;
    workItemProxy.setValue(workflowAction);
  }

  @Override
  public void updateFromProxy(final IPlanElement planElement, final WorkItemProxy proxy) {
    final IPlanningAttributeIdentifier attribute = this;
    // Reading the proxy, updating the dirty flag and redefining the value run as one compound
    // change, so the recorded change and the dirty update belong to a single model delta.
    fPlanModel.compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {

      public Void run(IPlanModelDeltaBuilder builder) throws RuntimeException {
        ItemProxy.GetValueArgs getValueArgs = new ItemProxy.GetValueArgs();
        getValueArgs.path = PathBuilder.INSTANCE.workflowAction();
        String workflowActionId = (String) proxy.getValue(getValueArgs);
        IWorkflowAction workflowAction = null;
        if (workflowActionId != null) {
          workflowAction = findById(planElement, workflowActionId);
          boolean hasValue = workflowAction != null;
          // An id that matches no applicable action returns early, leaving both the value and the
          // dirty flag as they were.
          if (!hasValue) {
            // Unknown action id: leave the current value untouched
            return null;
          }
        }

        DirtyAttribute.DirtyAttributes dirtyAttributes = (DirtyAttribute.DirtyAttributes) planElement.getAttributeValue(IPlanItem.DIRTY);
        // A null id means no pending action, so the dirty flag is cleared and the element's value
        // becomes null.
        planElement.setAttributeValue(IPlanItem.DIRTY, dirtyAttributes.dirty(attribute, workflowActionId != null));
        Object old = planElement.define(attribute, workflowAction);
        // define returns the previous value, which the delta needs as the old side of the change.
        builder.changed(planElement, attribute, old, workflowAction);
        return null;
      }
    });
  }

  @Override
  public String getWorkItemAttributeId() {
    return PathBuilder.INSTANCE.workflowAction()[1];
  }

  @SuppressWarnings("unchecked")
  @Override
  public <A> A getAdapter(Class<A> interfaceType) {
    if (interfaceType == IWorkItemAttributeFacade.class) {
      // Answers for the facade interface itself; other types go to the superclass.
      return (A) Types.cast(this, interfaceType);
    }
    return super.getAdapter(interfaceType);
  }

  /**
   * Searches only the actions applicable in the element's current state, so an id valid elsewhere
   * in the workflow yields null, as does a missing workflow or state.
   */
  public IWorkflowAction findById(IPlanElement planElement, String id) {
    IWorkflowAction result = null;

    for (IWorkflowAction action : getActions(planElement)) {
      if (action.getId() == id) {
        result = action;
        break;
      }
    }
    return result;
  }

  /**
   * Returns the list of applicable workflow actions for the model element. The actions whose start states include the work item's current state are considered applicable.
   * 
   * @param planElement
   *          The modeling element to consider.
   * @return the applicable actions, empty if the workflow or the state is unknown.
   */
  private IWorkflowAction[] getActions(IPlanElement planElement) {
    JSArray<IWorkflowAction> result = new JSArray<IWorkflowAction>();
    IWorkflowInfo info = (IWorkflowInfo) planElement.getAttributeValue(IPlanItem.WORKFLOW_INFO);
    IWorkflowState state = (IWorkflowState) planElement.getAttributeValue(IPlanItem.WORKFLOW_STATE);
    if ((info == null) || (state == null)) {
      IWorkflowAction[] resultValue = result.toArray();
      return resultValue;
    }
    IUIItemHandle<IWorkflowAction>[] actionHandles = info.getActions();
    for (IUIItemHandle<IWorkflowAction> actionId : actionHandles) {
      // Handles not yet resolved by the workflow-infos attribute come back null and are skipped.
      IWorkflowAction action = fWorkflowAttribute.getResolvedAction(actionId);
      if (action != null) {
        IUIItemHandle<IWorkflowState>[] startStates = action.getStartStates();
        for (IUIItemHandle<IWorkflowState> start : startStates) {
          // One matching start state is enough. For example, with current state S, an action whose
          // start states are [S, T] is added, while one with only [T] is not.
          if (start.getItemId() == state.getItemId()) {
            result.push(action);
            break;
          }
        }
      }
    }
    IWorkflowAction[] resultValue = result.toArray();
    return resultValue;
  }

}
