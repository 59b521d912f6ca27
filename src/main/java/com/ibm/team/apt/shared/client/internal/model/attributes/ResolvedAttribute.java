/*
 * Derives a per-element boolean telling whether a plan item counts as resolved, based on its work
 * item and workflow state. initialize computes it for each supplied element that adapts to a plan
 * item. onChange recomputes it for a changed element and records the old and new values in the
 * delta builder. Elements that are not plan items receive no value at all.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;

public class ResolvedAttribute extends SharedPlanningAttribute<Boolean> implements IPlanningAttributeListener {
    
    public ResolvedAttribute(IPlanningAttributeDescription description,
            IPlanningClient planningClient, IPlanContext context) {
        super(description, planningClient, context);
    }
    
    /**
     * Workflow state is the attribute whose changes lead to recomputation through onChange.
     */
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] {
            IPlanItem.WORKFLOW_STATE  
        };
    }
    
    public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
        // Elements that do not adapt to IPlanItem are skipped and stay undefined for this
        // attribute.
        for (IPlanElement planElement: planElements) {
            IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
            if (planItem != null) {
                boolean newValue = computeValue(planItem);
                planElement.define(this, newValue);
            }
        }
        future.callback(null);
    }
    
    public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
        IPlanElement planElement = delta.getPlanElement();
        IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
        if (planItem != null) {
            boolean newValue = computeValue(planItem);
            // define returns the value stored before, which the delta reports alongside the new
            // one.
            Object oldValue = planElement.define(this, newValue);
            deltaBuilder.changed(planElement, this, oldValue, newValue);
        }
    }
    
    /**
     * A new work item is never resolved, whatever its state. Otherwise a closed workflow state
     * means resolved, and a missing state counts as unresolved.
     */
    private boolean computeValue(IPlanItem planItem) {
        if (planItem.getWorkItem().isNew()) {
            return false;
        }
        if (planItem.getWorkflowState() != null) {
            return planItem.getWorkflowState().isClosed();
        } 
        return false;
    }

}
