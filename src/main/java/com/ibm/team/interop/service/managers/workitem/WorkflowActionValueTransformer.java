/*
 * Computes the Jazz value of the "JazzWorkFlowAction" property during external-to-Jazz
 * synchronization, and returns no value in the Jazz-to-external direction. The private selector
 * reads the state (or combined state-resolution) string from the current and new Jazz state maps.
 * When the state changes, it scans the sync rule's value mappings for that property. It decodes
 * each mapping with the nested parser from the form "oldState,newState:action" and returns the
 * action of the first one whose old and new states both match.
 */
package com.ibm.team.interop.service.managers.workitem;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.IValueMapping;
import com.ibm.team.interop.service.IValueTransformer;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkflowActionValueTransformer extends AbstractService implements IValueTransformer {
	public static final String ID = WorkflowActionValueTransformer.class.getName();
	
	/* (non-Javadoc)
	 * @see com.ibm.team.interop.service.IValueTransformer#transformExternalToJazz(java.lang.String, java.util.Map, java.lang.String, java.util.Map, java.util.Map, com.ibm.team.interop.common.IExternalProxy, com.ibm.team.interop.common.ISyncRule, com.ibm.team.process.common.IProcessArea)
	 */
	public Object transformExternalToJazz(String externalPropertyName,
			Map externalState,
			String jazzPropertyName,
			Map currentJazzState,
			Map newJazzState,
			IExternalProxy workingProxy,
			ISyncRule syncRule,
			IProcessArea processArea)
			throws TeamRepositoryException {
		
		// Any other Jazz property yields null; only the workflow action property is derived here.
		if (jazzPropertyName.equals("JazzWorkFlowAction"))
			return selectJazzWorkFlowAction(currentJazzState, newJazzState, workingProxy, syncRule);
		else
			return null; // don't care about other attributes
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.interop.service.IValueTransformer#transformJazzToExternal(java.lang.String, java.util.Map, java.lang.String, java.util.Map, java.util.Map, com.ibm.team.interop.common.IExternalProxy, com.ibm.team.interop.common.ISyncRule, com.ibm.team.process.common.IProcessArea)
	 */
	public Object transformJazzToExternal(String jazzPropertyName,
			Map jazzState,
			String externalPropertyname,
			Map currentExternalState,
			Map newExternalState,
			IExternalProxy workingProxy,
			ISyncRule syncRule,
			IProcessArea processArea)
			throws TeamRepositoryException {
		// Nothing is derived in the Jazz-to-external direction.
		return null;
	}

	private String selectJazzWorkFlowAction(Map currentJazzState, Map newJazzState, IExternalProxy workingProxy, ISyncRule syncRule) throws TeamRepositoryException
	{
		String currentJazzStateResString = null;
		// A "StateResolution" entry takes precedence over a plain "State" entry; a null current
		// map leaves the current state unset.
		if (currentJazzState != null) {
			if (currentJazzState.containsKey("StateResolution"))
				currentJazzStateResString = (String)currentJazzState.get("StateResolution");
			else
				currentJazzStateResString = (String)currentJazzState.get("State");
			}
		// A missing or empty current state gives the empty NO_ACTION result rather than null.
		if (currentJazzStateResString == null || currentJazzStateResString.length() == 0)
			return NO_ACTION;		// state not set yet
		StateResolution currentStateRes = new StateResolution(currentJazzStateResString);
		String currentJazzStateValue = currentStateRes.getState();
		String stateResString=null;
		if (newJazzState.containsKey("StateResolution"))
			stateResString=(String)newJazzState.get("StateResolution");
		else
			stateResString=(String)newJazzState.get("State");
		// Unlike the current state, an empty new state string is not rejected here; only null ends
		// early.
		if (stateResString == null) {
			return NO_ACTION;
			}
		StateResolution stateRes = new StateResolution(stateResString);
		
		String newJazzStateValue = stateRes.getState();
		// Only the values returned by getState are compared, so two entries whose states are equal
		// yield NO_ACTION even if the rest of their strings differ.
		if (currentJazzStateValue.equals(newJazzStateValue)) {	// no change

			return NO_ACTION;
		}
		
		// A missing property mapping or an empty mapping list returns null, which differs from the
		// empty-string NO_ACTION returned when mappings exist but none fits the transition.
		IPropertyMapping propMap = syncRule.getItemPropertyMapping("JazzWorkFlowAction");
		if (propMap == null)
			return null;
		
		List valueMappings = propMap.getValueMappings();
		if (valueMappings == null || valueMappings.isEmpty())
			return null;
		
		Iterator iter = valueMappings.iterator();
		while (iter.hasNext()) {
			IValueMapping vm = (IValueMapping)iter.next();
			String workFlowActionEncoded = vm.getItemValue();
			WorkFlowAction workFlowAction = new WorkFlowAction(workFlowActionEncoded);
			// The first mapping matching both states wins; for example, with current state "New"
			// and new state "Done", the item value "New,Done:resolve" yields "resolve".
			if (workFlowAction.getOldState().equals(currentJazzStateValue) && workFlowAction.getNewState().equals(newJazzStateValue))
				return workFlowAction.getAction();
		}
		
		return NO_ACTION;
	}
	
	/**
	 * Workflow action encoded as "oldState,newState:action".
	 */
	private static class WorkFlowAction {
		String fOldState, fNewState, fAction;
		
		/**
		 * The old state ends at the first comma, the new state ends at the first colon, and the
		 * action is everything after that colon; for example, "Open,Closed:close" gives "Open",
		 * "Closed" and "close". A value missing either separator throws IllegalArgumentException.
		 */
		public WorkFlowAction(String encodedWorkFlowAction) throws TeamRepositoryException {
			int stateSeparatorPos = encodedWorkFlowAction.indexOf(STATE_SEPARATOR);
			int actionSeparatorPos = encodedWorkFlowAction.indexOf(ACTION_SEPARATOR);
			if (stateSeparatorPos != -1 && actionSeparatorPos != -1) {
				fOldState = encodedWorkFlowAction.substring(0, stateSeparatorPos);
				fNewState = encodedWorkFlowAction.substring(stateSeparatorPos + 1, actionSeparatorPos);
				fAction = encodedWorkFlowAction.substring(actionSeparatorPos + 1);
			} else
				throw new IllegalArgumentException("Can't parse into a WorkFlowAction.");
		}

		public String getOldState() {
			return fOldState;
		}
		public String getNewState() {
			return fNewState;
		}
		public String getAction() {
			return fAction;
		}

		private static final String STATE_SEPARATOR = ",";
		private static final String ACTION_SEPARATOR = ":";
	}
	
	/**
	 * An empty string built by new String(), distinct from null, returned whenever no transition
	 * action applies.
	 */
	private static final String NO_ACTION = new String();
}
