package com.ibm.team.enterprise.smpe.common;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.extensions.common.IFetchItem;
import com.ibm.team.repository.common.json.JSONObject;

import java.util.List;

/**
 * A build of a build orchestrator: a build definition, the build engines it may run on, the builds it depends on
 * and its role flags, kept as JSON in the orchestrator configuration.
 */
public interface IOrchestratorBuild {

	/**
	 * Copies the values of the original into this build.
	 */
	public IOrchestratorBuild copy(IOrchestratorBuild original);

	/**
	 * Returns a new build holding a copy of the values of this build.
	 */
	public IOrchestratorBuild newCopy();

	/**
	 * Returns a new, empty build.
	 */
	public IOrchestratorBuild newInstance();

	/**
	 * Sets the values of this build to those of the updated build.
	 */
	public IOrchestratorBuild update(IOrchestratorBuild updated);

	/**
	 * Reads the values of this build from JSON, fetching the items named there.
	 */
	public IOrchestratorBuild parseJson(JSONObject jsonObject, IFetchItem fetchItem);

	/**
	 * Returns the values of this build as JSON.
	 */
	public JSONObject toJson();

	public IBuildDefinition getBuildDefinition();

	public boolean hasBuildDefinition();

	public void setBuildDefinition(IBuildDefinition buildDefinition);

	public String getBuildDefinitionId();

	public List<IBuildEngine> getBuildEngines();

	public void setBuildEngines(List<IBuildEngine> buildEngines);

	public boolean isDependent();

	public void setDependent(boolean dependent);

	public List<IBuildDefinition> getDependsOn();

	public void setDependsOn(List<IBuildDefinition> dependsOn);

	public boolean isEnabled();

	public void setEnabled(boolean enabled);

	public boolean isHousekeeping();

	public void setHousekeeping(boolean housekeeping);

	public boolean isPrimary();

	public void setPrimary(boolean primary);

	public boolean isSecondary();

	public void setSecondary(boolean secondary);
}
