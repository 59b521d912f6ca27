/*
 * Wraps a WorkflowInfoDTO and turns its string ids for states, resolutions, actions and the start
 * action into item handles, all at construction time. The getters then hand out arrays built from
 * those handle lists, so the DTO id lists are read only once. A DTO that omits a list gives an
 * empty array from the matching getter, while a missing start action leaves getStartAction
 * returning null.
 */
package com.ibm.team.apt.web.client.internal.items.workitem;

import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.workitem.IWorkflowAction;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowResolution;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.web.client.internal.dto.WorkflowInfoDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class WorkflowInfo extends UIItem<WorkflowInfoDTO> implements IWorkflowInfo {

	/**
	 * Filled in the constructor in the DTO's order; it stays empty when the DTO has no state list.
	 */
	private JSArray<IUIItemHandle<IWorkflowState>> fStates= new JSArray<IUIItemHandle<IWorkflowState>>();
	
	private JSArray<IUIItemHandle<IWorkflowResolution>> fResolutions= new JSArray<IUIItemHandle<IWorkflowResolution>>();
	
	private JSArray<IUIItemHandle<IWorkflowAction>> fActions= new JSArray<IUIItemHandle<IWorkflowAction>>();
	
	/**
	 * Stays null when the DTO has no startAction, so callers of getStartAction must allow for
	 * null.
	 */
	private IUIItemHandle<IWorkflowAction> fStartAction;

	public WorkflowInfo(WorkflowInfoDTO source) {
		super(source);
		// Each list is optional in the DTO; skipping a null list keeps the for-each from failing
		// and leaves that handle list empty.
		if (source.states != null) {
			for (String stateId : source.states) {
				fStates.push(UIItemHandle.<IWorkflowState>fromHandle(stateId));
			}
		}
		if (source.resolutions != null) {
			for (String stateId : source.resolutions) {
				fResolutions.push(UIItemHandle.<IWorkflowResolution>fromHandle(stateId));
			}
		}
		if (source.actions != null) {
			for (String actionId : source.actions) {
				fActions.push(UIItemHandle.<IWorkflowAction>fromHandle(actionId));
			}
		}
		if (source.startAction != null) {
			fStartAction= UIItemHandle.<IWorkflowAction>fromHandle(source.startAction);
		}
	}
	
	public String getId() {
		return fSource.id;
	}
	
	public IUIItemHandle<IWorkflowState>[] getStates() {
		// The cast is needed because toArray is not typed by the element type; every element was
		// pushed as such a handle in the constructor.
		return (IUIItemHandle<IWorkflowState>[]) fStates.toArray();
	}

	public IUIItemHandle<IWorkflowResolution>[] getResolutions() {
		return (IUIItemHandle<IWorkflowResolution>[]) fResolutions.toArray();
	}

	public IUIItemHandle<IWorkflowAction>[] getActions() {
		return (IUIItemHandle<IWorkflowAction>[]) fActions.toArray();
	}

	public IUIItemHandle<IWorkflowAction> getStartAction() {
		return fStartAction;
	}
}
