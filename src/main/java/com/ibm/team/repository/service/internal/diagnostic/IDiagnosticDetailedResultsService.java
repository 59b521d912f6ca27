/*
 * REST service interface that declares no operations of its own.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IDiagnosticDetailedResultsService extends ITeamRestService {

}
