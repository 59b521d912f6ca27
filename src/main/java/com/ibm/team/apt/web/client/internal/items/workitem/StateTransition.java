/*
 * Exposes one state transition record, its transition date as a long and its work item id as an
 * int, each read from the wrapped transfer object on every call.
 */
package com.ibm.team.apt.web.client.internal.items.workitem;

import com.ibm.team.apt.api.common.workitem.IStateTransition;
import com.ibm.team.apt.web.client.internal.dto.StateTransitionDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class StateTransition extends UIItem<StateTransitionDTO> implements IStateTransition {

    public StateTransition(StateTransitionDTO source) {
        super(source);
    }

    @Override
    public long getTransitionDate() {
        return fSource.transitionDate;
    }

    @Override
    public int getWorkItemId() {
        return fSource.workItemId;
    }
}
