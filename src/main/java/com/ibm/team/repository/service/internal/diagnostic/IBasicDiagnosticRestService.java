/*
 * Declares a modelled REST service with one operation, getDiagnosticExecution. It returns nothing
 * and may throw registry or repository exceptions.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

public interface IBasicDiagnosticRestService extends ITeamModelledRestService {

	public abstract void getDiagnosticExecution() throws TeamServiceRegistryException, TeamRepositoryException;

}
