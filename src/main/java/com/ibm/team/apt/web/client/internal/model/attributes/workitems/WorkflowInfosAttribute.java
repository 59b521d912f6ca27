/*
 * Loads every workflow of the plan's project area and caches the items they refer to, so other
 * attributes can look up workflow actions, states and resolutions by handle. initialize runs two
 * asynchronous fetches in a row: first the workflow handles, then the workflow items. It stores
 * the workflows by id and hands off to resolveWorkflows. That step fetches the action, state and
 * resolution handles not already cached, stores them by handle value, defines the model value as
 * all workflows, and completes the caller's future. Errors and progress at every stage go to the
 * caller's future. The lookup methods return null for any handle not yet resolved.
 */
package com.ibm.team.apt.web.client.internal.model.attributes.workitems;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.api.common.workitem.IWorkflowAction;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowResolution;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.shared.client.internal.model.attributes.IWorkflowInfosAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.model.attributes.AbstractWebClientAttribute;

/**
 * Keeps track of all workflows.
 * 
 */
public class WorkflowInfosAttribute extends AbstractWebClientAttribute<IWorkflowInfo[]> implements IWorkflowInfosAttribute {
  /**
   * The map containing all workflow infos.
   */
  private final JSMap<IWorkflowInfo> fAllWorkflows;

  /**
   * The map containing all resolved items from the item store.
   */
  private final JSMap<IUIItem> fResolved;

  /**
   * Creates a new <code>WorkflowInfosAttribute</code>.
   * 
   * @param attributeId
   *          the attribute identifier of this planning attribute.
   * @param planningClient
   *          The planning client for use with getting resources.
   * @param localSession
   *          The local session for use with this attribute.
   */
  public WorkflowInfosAttribute(IPlanningAttributeDescription attributeId, PlanningClient2 planningClient, IPlanContext localSession) {
    super(attributeId, planningClient, localSession);
    // Keyed by workflow id; a workflow fetched twice replaces the earlier entry.
    fAllWorkflows = new JSMap<IWorkflowInfo>();
    // Actions, states and resolutions share this one map, keyed by handle value, and the typed
    // getters cast on read.
    fResolved = new JSMap<IUIItem>();
  }

  @Override
  public void initialize(final IPlanModel planModel, final IPlanElement[] planElements, final IFuture<Void, Object> future, Flag... initFlags) {
    IFuture<IUIItemHandle<IWorkflowInfo>[], Object> onWorkflowHandles = Future.<IUIItemHandle<IWorkflowInfo>[], Object> newInstance(new IFuture.IResultCallback<IUIItemHandle<IWorkflowInfo>[]>() {
      public void call(final IUIItemHandle<IWorkflowInfo>[] workflowHandles) {
        IFuture<IWorkflowInfo[], Object> onWorkflows = Future.<IWorkflowInfo[], Object> newInstance(new IFuture.IResultCallback<IWorkflowInfo[]>() {
          public void call(IWorkflowInfo[] workflows) {
            for (IWorkflowInfo info : workflows) {
              String id = info.getId();
              fAllWorkflows.put(id, info);
            }
            // Resolution starts only after every fetched workflow is in the map, so its handles
            // are all collected.
            resolveWorkflows(planModel, future);
          }
        }, future.getErrCallback(), future.getProgressMonitor());
        fPlanningClient.getItemStore().<IWorkflowInfo> withItems(workflowHandles, onWorkflows);
      }
    }, future.getErrCallback(), future.getProgressMonitor());
    IResolvedPlan resolvedPlan = planModel.getAdapter(IResolvedPlan.class);
    // The project area comes from the resolved-plan adapter of the model.
    fPlanningClient.getWorkflows(resolvedPlan.getProjectArea(), onWorkflowHandles);
  }

  private void resolveWorkflows(final IPlanModel planModel, final IFuture<Void, Object> future) {
    final IPlanningAttributeIdentifier attribute = this;
    IUIItemHandle[] toResolve = JSArrays.create();
    for (IWorkflowInfo workflow : fAllWorkflows.values()) {
      for (IUIItemHandle<IWorkflowAction> action : workflow.getActions()) {
        // Handles already cached are not fetched again, so a later initialize requests only new
        // items.
        if (!fResolved.contains(action.getHandleValue())) {
          JSArrays.push(toResolve, action);
        }
      }
      for (IUIItemHandle<IWorkflowState> state : workflow.getStates()) {
        if (!fResolved.contains(state.getHandleValue())) {
          JSArrays.push(toResolve, state);
        }
      }
      for (IUIItemHandle<IWorkflowResolution> resolution : workflow.getResolutions()) {
        if (!fResolved.contains(resolution.getHandleValue())) {
          JSArrays.push(toResolve, resolution);
        }
      }
    }
    IFuture<IUIItem[], Object> onItems = Future.<IUIItem[], Object> newInstance(new IFuture.IResultCallback<IUIItem[]>() {

      public void call(IUIItem[] result) {
        for (IUIItem item : result) {
          // Each fetched item is keyed by its own handle value, the same key the getters build
          // from a handle.
          fResolved.put(UIItemHandle.itemHandleFor(item).getHandleValue(), item);
        }
        // The model value is defined and the future completed only after the cache is filled, so
        // dependents see resolved items.
        planModel.define(attribute, fAllWorkflows.values());
        future.callback(null);
      }
    }, future.getErrCallback(), future.getProgressMonitor());
    fPlanningClient.getItemStore().withItems(toResolve, onItems);
  }

  @Override
  public IWorkflowAction getResolvedAction(IUIItemHandle<IWorkflowAction> handle) {
    return (IWorkflowAction) fResolved.get(handle.getHandleValue());
  }

  public IWorkflowState getResolvedState(IUIItemHandle<IWorkflowState> handle) {
    return (IWorkflowState) fResolved.get(handle.getHandleValue());
  }

  public IWorkflowResolution getResolvedResolution(IUIItemHandle<IWorkflowResolution> handle) {
    return (IWorkflowResolution) fResolved.get(handle.getHandleValue());
  }

  @Override
  public IWorkflowInfo getWorkflow(IPlanElement receiver) {
    IWorkflowInfo workflowInfo = (IWorkflowInfo) receiver.getAttributeValue(IPlanItem.WORKFLOW_INFO);
    // When the element has no workflow info, the workflow named by its work item type is used;
    // without a type, the result is null.
    if (workflowInfo == null) {
      IWorkItemType workItemType = (IWorkItemType) receiver.getAttributeValue(IPlanItem.ITEM_TYPE);
      if (workItemType != null) {
        String workflowId = workItemType.getWorkflow();
        // Returns null if that id was not among the loaded workflows.
        return fAllWorkflows.get(workflowId);
      }
    }
    return workflowInfo;
  }

  @Override
  public IPlanningAttributeIdentifier[] getDependentAttributes() {
    // These are the two element attributes that getWorkflow reads.
    return new IPlanningAttributeIdentifier[] { IPlanItem.WORKFLOW_INFO, IPlanItem.ITEM_TYPE };
  }

  public IWorkflowInfo[] getAllWorkflows(IPlanModel planModel) {
    // Returns the array defined on the model once resolveWorkflows has run.
    return getValue(planModel);
  }

}
