package com.ibm.team.enterprise.smpe.common;

import com.ibm.team.build.extensions.common.IFetchItem;
import com.ibm.team.enterprise.smpe.internal.common.OrchestratorAction.Action;
import com.ibm.team.repository.common.json.JSONObject;

/**
 * An action of a build orchestrator, run before or after the builds with up to two arguments, kept as JSON in the
 * orchestrator configuration.
 */
public interface IOrchestratorAction {

	/**
	 * Copies the values of the original into this action.
	 */
	public IOrchestratorAction copy(IOrchestratorAction original);

	/**
	 * Returns a new action holding a copy of the values of this action.
	 */
	public IOrchestratorAction newCopy();

	/**
	 * Returns a new, empty action.
	 */
	public IOrchestratorAction newInstance();

	/**
	 * Sets the values of this action to those of the updated action.
	 */
	public IOrchestratorAction update(IOrchestratorAction updated);

	/**
	 * Reads the values of this action from JSON, fetching the items named there.
	 */
	public IOrchestratorAction parseJson(JSONObject jsonObject, IFetchItem fetchItem);

	/**
	 * Returns the values of this action as JSON.
	 */
	public JSONObject toJson();

	public Action getAction();

	public boolean hasAction();

	public void setAction(Action action);

	public Object getArgument1();

	public boolean hasArgument1();

	public void setArgument1(Object argument1);

	public Object getArgument2();

	public boolean hasArgument2();

	public void setArgument2(Object argument2);

	public boolean isFetch();

	public void setFetch(boolean fetch);

	public boolean isPostBuild();

	public void setPostBuild(boolean postBuild);

	public boolean isPreBuild();

	public void setPreBuild(boolean preBuild);
}
