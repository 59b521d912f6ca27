package com.ibm.rqm.planning.common.service;

import com.ibm.rqm.planning.common.IExecutionElement2Helper;
import com.ibm.rqm.planning.common.IManualExecutionScriptHandle;
import com.ibm.rqm.planning.common.IManualExecutionScriptStepLookup;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * The service that keeps the step lookups of manual test scripts: which states of which steps
 * each state of a script holds.
 */
public interface IManualExecutionScriptStepLookupService {

	/**
	 * Makes a new step lookup for the script, not yet saved.
	 * 
	 * @param script the manual script the lookup is for
	 * @return the new lookup
	 */
	public IManualExecutionScriptStepLookup createScriptStepLookup(IManualExecutionScriptHandle script) throws TeamRepositoryException;

	/**
	 * Saves a step lookup.
	 * 
	 * @param lookup a working copy of the lookup
	 */
	public void saveScriptStepLookup(IManualExecutionScriptStepLookup lookup) throws TeamRepositoryException;

	/**
	 * Finds the step lookup of a state of a script.
	 * 
	 * @param script the manual script
	 * @param scriptStateId the state of the script
	 * @return the lookup, or <code>null</code> if that state has none
	 */
	public IManualExecutionScriptStepLookup findScriptStepLookupByScript_StateId(IManualExecutionScriptHandle script, UUID scriptStateId) throws TeamRepositoryException;

	/**
	 * Gives the steps of a state of a script.
	 * 
	 * @param script the manual script
	 * @param scriptStateId the state of the script, or <code>null</code> for its current state
	 * @return the steps of that state, in order
	 */
	public List<IExecutionElement2Helper> getScriptStepHelpers(IManualExecutionScriptHandle script, UUID scriptStateId) throws TeamRepositoryException;
}
