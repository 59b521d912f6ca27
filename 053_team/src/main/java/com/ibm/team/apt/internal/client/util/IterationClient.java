/*
 * Finds the current plan leaf iteration of a development line on the client. It obtains the
 * auditable client for the line's repository and hands the actual search to Iterations.
 */
package com.ibm.team.apt.internal.client.util;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Helper methods to deal with iterations on client side
 *
 */
public class IterationClient  {

	@Deprecated
	public static IIteration getCurrentPlanLeafIteration(IDevelopmentLineHandle devLineHandle,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Resolving the auditable client from the handle means callers pass only the line and a
		// monitor. The method is deprecated, and the Iterations overload it calls takes the client
		// explicitly.
		IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(devLineHandle);
		return Iterations.getCurrentPlanLeafIteration(devLineHandle, auditableClient, monitor);
	}
}
