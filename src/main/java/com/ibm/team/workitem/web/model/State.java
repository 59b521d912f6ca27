/*
 * A state configuration item whose equals uses ConfigurationItem's comparison only when the other
 * object is also a State.
 */
package com.ibm.team.workitem.web.model;

import com.ibm.team.workitem.api.common.IState;

public class State extends ConfigurationItem implements IState {

    public State(String identifier, String label) {
        super(identifier, label);
    }

    @Override
    public boolean equals(Object o) {
        if(o!=null && (o instanceof State)) {
            return super.equals(o);
        }
        return false;
    }
}
