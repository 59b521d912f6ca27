/*
 * Saves a build definition together with build engine changes in one build service call and keeps
 * every item the service returns. The constructor's removeEngines argument is stored as
 * buildEngineHandles, and all four inputs reach saveBuildDefinition unchanged. Callers execute the
 * runnable and then read fSavedItems.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamBuildRecordClient$1SaveBuildItemsRunnable extends ProcessRunnable {
	
	/**
	 * Null until run completes; then it holds the whole client item array, in the order the
	 * response gives.
	 */
	public IItem[] fSavedItems;

	private final TeamBuildRecordClient client;
	private final IBuildDefinition buildDefinition;
	private final IBuildEngineHandle[] buildEngineHandles;
	/**
	 * Passed through as it is, with no check that its length matches either engine array.
	 */
	private final int[] isSupported;
	private final IBuildEngine[] newBuildEngines;

	TeamBuildRecordClient$1SaveBuildItemsRunnable(TeamBuildRecordClient client, IBuildDefinition buildDefinition, IBuildEngineHandle[] removeEngines, int[] isSupported, IBuildEngine[] newBuildEngines) {
		super();
		this.client = client;
		this.buildDefinition = buildDefinition;
		this.buildEngineHandles = removeEngines;
		this.isSupported = isSupported;
		this.newBuildEngines = newBuildEngines;
	}
	
	public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		// The service is looked up by its interface class on the record client.
		IItemsResponse response = client.getService(ITeamBuildService.class).saveBuildDefinition(this.buildDefinition, this.buildEngineHandles, this.isSupported, this.newBuildEngines);
		fSavedItems = response.getClientItems();
		return response.getOperationReport();
	}

}
