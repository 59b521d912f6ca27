/*
 * Read-only contract that bundles the data for registering an issue: the rollup object and session
 * names, an active resource, its activity, a user scenario and the actions to run.
 */
package com.ibm.team.server.monitoring.issues;

import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.IActivity;
import com.ibm.team.server.monitoring.resources.IUserScenario;
import com.ibm.team.server.monitoring.resources.expressions.actions.IAction;

import java.util.List;

public interface IssueRegistration {
	public String getRollupObjectName();

	public String getSessionName();

	public IActiveResource getResourceToRegister();

	public IActivity getActivity();

	public IUserScenario getUserScenario();

	public List<IAction> getActionsToRun();
}
