/*
 * Describes a workflow action as an ordered list of states, each mapped to its own list of
 * resolutions. stateWithResolutions fills both and returns the action so calls can be chained, and
 * the getters read them back as arrays.
 */
package com.ibm.team.workitem.web.model;

import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.workitem.api.common.IResolution;
import com.ibm.team.workitem.api.common.IState;
import com.ibm.team.workitem.api.common.IWorkflowAction;

public class WorkflowAction extends ConfigurationItem implements IWorkflowAction {

    private IList<IState> _states= new ArrayList<IState>();
    private TypedJSMap<IState, IList<IResolution>> _resolutions= new TypedJSMap<IState, IList<IResolution>>();

    public WorkflowAction(String identifier, String label) {
        super(identifier, label);
    }

    public WorkflowAction stateWithResolutions(IState state, IResolution... resolutions) {
        // Adding a state that is already present keeps its original position but discards its old
        // resolutions.
        if(_states.contains(state)) {
            // Replace
            _resolutions.remove(state);
        } else {
            _states.add(state);
        }
        // Duplicates are dropped in first-seen order, so (r1, r2, r1) stores [r1, r2]; a null
        // array stores an empty list.
        IList<IResolution> res= new ArrayList<IResolution>();
        if(resolutions!=null) {
            for (IResolution resolution : resolutions) {
                if(!res.contains(resolution)) {
                    res.add(resolution);
                }
            }
        }
        _resolutions.put(state, res);
        return this;
    }

    public IState[] getStates() {
        return _states.toArray();
    }

    public IResolution[] getResolutions(IState state) {
        IList<IResolution> resolutions= _resolutions.get(state);
        // A state that was never added yields an empty array, not null.
        return resolutions!=null ? resolutions.toArray() : new IResolution[0];
    }

    @Override
    public boolean equals(Object o) {
        if(o!=null && (o instanceof WorkflowAction)) {
            return super.equals(o);
        }
        return false;
    }
}
