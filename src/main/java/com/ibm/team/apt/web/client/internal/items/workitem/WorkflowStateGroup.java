/*
 * Wraps a WorkflowStateGroupDTO and turns its state/resolution id pairs into StateResolutionPair
 * objects when it is built. It also indexes each pair's state handle by item id in a map. contains
 * scans the pairs one by one with isEqual, so it matches a whole pair. containsState answers with
 * a map lookup on the state's item id alone. A DTO without pairs gives an empty pair array and an
 * empty map.
 */
package com.ibm.team.apt.web.client.internal.items.workitem;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.workitem.IStateResolutionPair;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.shared.client.internal.StateResolutionPair;
import com.ibm.team.apt.web.client.internal.dto.StateResolutionPairDTO;
import com.ibm.team.apt.web.client.internal.dto.WorkflowStateGroupDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class WorkflowStateGroup extends UIItem<WorkflowStateGroupDTO> implements IWorkflowStateGroup {

	private IStateResolutionPair[] fPairs;
	/**
	 * Keyed by state item id. A state that appears in several pairs is stored once, because each
	 * later put replaces the earlier entry.
	 */
	private JSMap<IUIItemHandle<IWorkflowState>> fStates= new JSMap<IUIItemHandle<IWorkflowState>>();
	
	public WorkflowStateGroup(WorkflowStateGroupDTO source) {
		super(source);
		if (source.stateResolutionPairs != null) {
			fPairs= dojo.map(source.stateResolutionPairs, new dojo.Mapper<StateResolutionPairDTO, StateResolutionPair>() {
				public StateResolutionPair map(StateResolutionPairDTO element, int index, StateResolutionPairDTO[] array) {
					return new StateResolutionPair(UIItemHandle.fromHandle(element.state),
						UIItemHandle.fromHandle(element.resolution));
				}
			});
			for (IStateResolutionPair pair : fPairs) {
				fStates.put(pair.getState().getItemId(), pair.getState());
			}
		} else {
			// An empty array instead of null lets contains loop zero times and
			// getStateResolutionPairs return something callers can iterate.
			fPairs= JSArrays.create();
		}
	}
	
	public String getId() {
		return fSource.id;
	}

	public String getTopLevelGroupId() {
		return fSource.topLevelGroupId;
	}

	public boolean contains(IStateResolutionPair candidate) {
		for (IStateResolutionPair pair : fPairs) {
			if (pair.isEqual(candidate)) {
				return true;
			}
		}
		return false;
	}

	public IStateResolutionPair[] getStateResolutionPairs() {
		return fPairs;
	}

	public boolean containsState(IUIItemHandle<IWorkflowState> state) {
		return fStates.contains(state.getItemId());
	}
}
