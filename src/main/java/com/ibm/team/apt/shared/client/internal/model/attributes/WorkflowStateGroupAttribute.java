/*
 * Computes a read-only workflow state group for each plan element from its workflow state, its
 * resolution and any pending workflow action. On the first initialize call, the state groups of
 * the plan's project area are fetched asynchronously from the item store and indexed by state and
 * resolution; later initialize calls reuse them. Each element then gets its group through define.
 * onChange recomputes one element's group and reports the old and new values to the delta builder.
 * The lookup methods need the groups loaded, so initialize must have completed first.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.IStateResolutionPair;
import com.ibm.team.apt.api.common.workitem.IWorkflowAction;
import com.ibm.team.apt.api.common.workitem.IWorkflowResolution;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.shared.client.internal.util.Future;

public class WorkflowStateGroupAttribute extends SharedPlanningAttribute<IWorkflowStateGroup> implements IPlanningAttributeListener {
    /**
     * Key used for a state/resolution pair that has no resolution, both when building the index
     * and when looking up elements that have no resolution.
     */
    private static final String NULL_RESOLUTION = "null";
    /**
     * Attributes the group is computed from: the workflow infos used to resolve an action's end
     * state, plus the item's state, resolution and pending action.
     */
    private static final IPlanningAttributeIdentifier[] ATTRIBUTE_DEPENDENCIES = new IPlanningAttributeIdentifier[] {
        IPlanModel.WORKFLOW_INFOS,
        IPlanItem.WORKFLOW_STATE,
        IPlanItem.WORKFLOW_RESOLUTION,
        IPlanItem.WORKFLOW_ACTION,
    };

    /**
     * Null until the asynchronous load finishes; once it is non-null, later initialize calls skip
     * the fetch.
     */
    private IWorkflowStateGroup[] fAllStateGroups = null;
    /**
     * Two-level index from state item id to resolution item id (or NULL_RESOLUTION) to group. For
     * example, a group listing the pairs (S1, R1) and (S1, none) yields fStateGroups[S1] = {R1:
     * group, "null": group}.
     */
    JSMap<JSMap<IWorkflowStateGroup>> fStateGroups; // map: [State:Resolution] => StateGroup
    private IWorkflowInfosAttribute fWorkflowAttribute;
    /**
     * Groups keyed by their top-level group id; calculateStateGroup reads the keys "open",
     * "inprogress" and "closed" as fallbacks.
     */
    JSMap<IWorkflowStateGroup> fTopLevelStateGroups;
    
    public WorkflowStateGroupAttribute(IPlanningAttributeDescription type, IPlanningClient client, IPlanContext planContext) {
        super(type, client, planContext);
    }

    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return ATTRIBUTE_DEPENDENCIES;
    }

    @Override
    public void initialize(IPlanModel model, IPlanElement[] elements, IFuture<Void, Object> future, Flag... flags) {
        // Looked up again on every call, so action end states are resolved through the current
        // model's workflow infos.
        fWorkflowAttribute = (IWorkflowInfosAttribute)model.findAttribute(IPlanModel.WORKFLOW_INFOS);
        if (fAllStateGroups == null) {
            // Runs when the item collections arrive: it builds both indexes, then defines the
            // value on the given elements, and only then completes the caller's future.
            IFuture.IResultCallback<IWorkflowStateGroup[]> resultCallback = new IFuture.IResultCallback<IWorkflowStateGroup[]>() {
                @Override
                public void call(IWorkflowStateGroup[] result) {
                    fAllStateGroups = result;
                    fStateGroups = new JSMap<JSMap<IWorkflowStateGroup>>();
                    fTopLevelStateGroups = new JSMap<IWorkflowStateGroup>();
                    for (IWorkflowStateGroup stateGroup : fAllStateGroups) {
                        for (IStateResolutionPair pair : stateGroup.getStateResolutionPairs()) {
                            IUIItemHandle<IWorkflowState> state = pair.getState();
                            JSMap<IWorkflowStateGroup> stateMap = fStateGroups.get(state.getItemId());
                            if (stateMap == null) {
                                stateMap = new JSMap<IWorkflowStateGroup>();
                                fStateGroups.put(state.getItemId(), stateMap);
                            }
                            IUIItemHandle<IWorkflowResolution> resolution = pair.getResolution();
                            String resolutionId = (resolution != null) ? resolution.getItemId() : NULL_RESOLUTION;
                            // Each state/resolution pair is expected to belong to at most one
                            // group; otherwise the group seen last holds the map entry.
                            assert !stateMap.contains(resolutionId);
                            stateMap.put(resolutionId, stateGroup);
                        }
                        if (stateGroup.getTopLevelGroupId() != null) {
                            fTopLevelStateGroups.put(stateGroup.getTopLevelGroupId(), stateGroup);
                        }
                    }
                    initializeStateGroups(elements);
                    future.callback(null);
                }
            };

            // Load errors and progress go straight to the caller's future, so on failure the
            // indexes stay unset and this result callback does not run.
            IFuture<IWorkflowStateGroup[], Object> itemCollectionsFuture = Future.newInstance(resultCallback, future.getErrCallback(), future.getProgressMonitor());
            IUIItemHandle<IProjectArea> projectArea = ((IResolvedPlan)model.getAdapter(IResolvedPlan.class)).getPlanRecord().getProjectArea();
            IUIItemHandle<?>[] handles = JSArrays.create();
            // A single item-collection handle, whose id combines the project area id with the
            // WorkflowStateGroup item type ordinal, requests all state groups of that area.
            JSArrays.push(handles, UIItemHandle.itemHandleFrom(ItemType.ItemCollection,
                                                               CombinedIdentifier.of(projectArea.getItemId(), ItemType.WorkflowStateGroup.ordinal())));
            fPlanningClient.getItemStore().withItemCollections((IUIItemHandle[]) handles, itemCollectionsFuture);
        } else {
            // The groups are already loaded, so the values are defined synchronously and the
            // future completes at once.
            initializeStateGroups(elements);
            future.callback(null);
        }
    }
    
    /**
     * Stores each element's computed group on the element through define, keyed by this attribute.
     */
    private void initializeStateGroups(IPlanElement[] elements) {
        for (IPlanElement planElement : elements) {
            planElement.define(this, calculateStateGroup(planElement));
        }
    }

    /**
     * Delegates to the handle overload by treating the state itself as a handle.
     */
    @Overload
    public IWorkflowStateGroup getStateGroup(IWorkflowState state) {
        return getStateGroup((IUIItemHandle)state);
    }

    /**
     * Linear scan that returns the first group containing the state, whatever its resolution, or
     * null when no group does; fAllStateGroups must already be loaded.
     */
    public IWorkflowStateGroup getStateGroup(IUIItemHandle<IWorkflowState> state) {
        for (IWorkflowStateGroup stateGroup : fAllStateGroups) {
            if (stateGroup.containsState(state)) {
                return stateGroup;
            }
        }
        return null;
    }
    
    /**
     * Offers every loaded state group as a possible value, in load order.
     */
    @Override
    public IPlanningAttributeValueSet getValueSet(IPlanElement element) {
        return new PlanningAttributeValueSet(fAllStateGroups, null);
    }

    /**
     * The group is always derived from other attributes, so it cannot be set directly.
     */
    @Override
    public void setValue(IPlanElement element, IWorkflowStateGroup value) {
        throw new RuntimeException("Unsupported Operation");
    }

    @Override
    public void onChange(IPlanModelDeltaBuilder builder, IPlanElementDelta delta) {
        // Recomputes from the element's current attributes; define returns the value stored
        // before, which the builder needs to record the change.
        Object newValue = calculateStateGroup(delta.getPlanElement());
        Object oldValue = delta.getPlanElement().define(this, newValue);
        builder.changed(delta.getPlanElement(), this, oldValue, newValue);
    }
    
    /**
     * Returns null for elements that are not plan items.
     */
    private IWorkflowStateGroup calculateStateGroup(IPlanElement planElement) {
        IWorkflowStateGroup stateGroup = null;
        if (planElement.getAdapter(IPlanItem.class) != null) {
            IWorkflowState workflowState = null;
            // A pending action's end state, resolved through the workflow infos, takes precedence
            // over the stored state, so the group reflects the state the item is moving to.
            IWorkflowAction workflowAction = (IWorkflowAction)planElement.getAttributeValue(IPlanItem.WORKFLOW_ACTION);
            if (workflowAction != null) {
                workflowState = fWorkflowAttribute.getResolvedState(workflowAction.getEndState());
            }
            if (workflowState == null) {
                workflowState = (IWorkflowState)planElement.getAttributeValue(IPlanItem.WORKFLOW_STATE);
            }
            if (workflowState != null) {
                JSMap<IWorkflowStateGroup> stateMap = fStateGroups.get(workflowState.getItemId());
                if (stateMap != null) {
                    IWorkflowResolution workflowResolution = (IWorkflowResolution)planElement.getAttributeValue(IPlanItem.WORKFLOW_RESOLUTION);
                    String resolutionId = (workflowResolution != null) ? workflowResolution.getItemId() : NULL_RESOLUTION;
                    stateGroup = stateMap.get(resolutionId);
                    // An item with no resolution, or whose resolution has no group of its own for
                    // this state, falls back to the state's no-resolution group. Example: state S1
                    // with resolution R2, when only (S1, R1) and (S1, none) are indexed, gives the
                    // (S1, none) group.
                    if (stateGroup == null) {
                        stateGroup = stateMap.get(NULL_RESOLUTION);
                    }
                }
                // States missing from the index fall back to the top-level group for the state's
                // category; a state in none of the three categories yields null.
                if (stateGroup == null) {
                    if (workflowState.isOpen()) {
                        stateGroup = fTopLevelStateGroups.get("open");
                    } else if (workflowState.isInProgress()) {
                        stateGroup = fTopLevelStateGroups.get("inprogress");
                    } else if (workflowState.isClosed()) {
                        stateGroup = fTopLevelStateGroups.get("closed");
                    }
                }
            } else {
                // A plan item with neither a state nor a resolvable action end state is placed in
                // the top-level "open" group.
                stateGroup = fTopLevelStateGroups.get("open");
            }
        }
        return stateGroup;
    }
}
