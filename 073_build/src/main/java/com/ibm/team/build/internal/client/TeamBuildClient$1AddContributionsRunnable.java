/*
 * Sends build result contributions and their properties to the build service in one call and keeps
 * the first item the service returns. The constructor only stores its arguments, and run passes
 * them unchanged to addBuildResultContributions. A caller executes the runnable, then reads
 * fBuildResult, while the operation report goes back through run's return value.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class TeamBuildClient$1AddContributionsRunnable extends ProcessRunnable {
	
	/**
	 * Stays null until run completes, then holds the response's first client item as a plain IItem
	 * with no cast.
	 */
	public IItem fBuildResult;

	private final TeamBuildClient client;
	private final IBuildResultHandle buildResultHandle;
	private final IBuildResultContribution[] buildResultContributions;
	private final String[] properties;

	TeamBuildClient$1AddContributionsRunnable(TeamBuildClient client, IBuildResultHandle buildResultHandle, IBuildResultContribution[] buildResultContributions, String[] properties) {
		super();
		this.client = client;
		this.buildResultHandle = buildResultHandle;
		this.buildResultContributions = buildResultContributions;
		this.properties = properties;
	}
	
	public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		IItemsResponse response = client.getService().addBuildResultContributions(buildResultHandle, buildResultContributions, properties);
		// Stored before the report is returned, so the item is in place once run has returned.
		fBuildResult = response.getFirstClientItem();
		return response.getOperationReport();
	}

}
