/*
 * Wraps a workflow action transfer object and converts its state and resolution id strings into
 * item handles once, in the constructor, so the getters only return the stored results. Start
 * states and resolutions are kept as arrays in source order, and the end state is kept as a single
 * handle.
 */
package com.ibm.team.apt.web.client.internal.items.workitem;

import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.workitem.IWorkflowAction;
import com.ibm.team.apt.api.common.workitem.IWorkflowResolution;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.web.client.internal.dto.WorkflowActionDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class WorkflowAction extends UIItem<WorkflowActionDTO> implements IWorkflowAction {

    private JSArray<IUIItemHandle<IWorkflowState>> fStartStates;
    private IUIItemHandle<IWorkflowState> fEndState;
    private JSArray<IUIItemHandle<IWorkflowResolution>> fResolutions;

    public WorkflowAction(WorkflowActionDTO source) {
        super(source);
        fStartStates = new JSArray<IUIItemHandle<IWorkflowState>>();
        // A null startStates or resolutions list yields an empty array instead of failing in the
        // loop.
        if (source.startStates != null) {
            for (String id : source.startStates) {
                fStartStates.push(UIItemHandle.<IWorkflowState>fromHandle(id));
            }
        }

        fEndState = UIItemHandle.<IWorkflowState>fromHandle(source.endState);

        fResolutions = new JSArray<IUIItemHandle<IWorkflowResolution>>();
        if (source.resolutions != null) {
            for (String id : source.resolutions) {
                fResolutions.push(UIItemHandle.<IWorkflowResolution>fromHandle(id));
            }
        }
    }

    @Override
    public String getId() {
        return fSource.id;
    }

    /**
     * The stored list is turned into a plain array through toArray and cast to the handle array
     * type that the interface declares.
     */
    @Override
    public IUIItemHandle<IWorkflowState>[] getStartStates() {
        return (IUIItemHandle<IWorkflowState>[]) this.fStartStates.toArray();
    }

    public IUIItemHandle<IWorkflowState> getEndState() {
        return this.fEndState;
    }

    public IUIItemHandle<IWorkflowResolution>[] getResolutions() {
        return (IUIItemHandle<IWorkflowResolution>[]) this.fResolutions.toArray();
    }
}
