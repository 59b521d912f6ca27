/*
 * Immutable event describing a change-history modification on a flow node connection. It carries
 * the affected baselines and change sets, the component, and an optional deliver target.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.scm.client.events.IChangeHistoryEvent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowNodeHandle;

import java.util.Collections;
import java.util.List;

public class ChangeHistoryEvent extends WorkspaceEvent implements IChangeHistoryEvent {

    private static final long serialVersionUID = 1L;
    
    private final List baselines;
    private final List changeSets;
    private final IComponentHandle component;
    private final IFlowNodeHandle deliverTarget;

    ChangeHistoryEvent(FlowNodeConnection connection, String eventType, List baselines, List changeSets, IComponentHandle component, IFlowNodeHandle deliverTarget) {
        super(connection, eventType);
        // Both lists are required, and either one being null is rejected. The component and
        // deliverTarget may be null and are stored as given.
        if (baselines == null || changeSets == null)
            throw new IllegalArgumentException();
        // The lists are wrapped as unmodifiable views, not copied. Listeners cannot change them,
        // but later changes the caller makes to the original lists still show through.
        this.baselines = Collections.unmodifiableList(baselines);
        this.changeSets = Collections.unmodifiableList(changeSets);
        this.component = component;
        this.deliverTarget = deliverTarget;
    }

    public List getBaselines() {
        return baselines;
    }

    public List getChangeSets() {
        return changeSets;
    }

    public IComponentHandle getComponent() {
        return component;
    }

    public IFlowNodeHandle getDeliverTarget() {
        return deliverTarget;
    }

}
