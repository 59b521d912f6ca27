/*
 * A modelled REST service in which one method returns the server-rename status records as an
 * array. The other takes no arguments and returns nothing.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.ServerRenameStatusDTO;

public interface IInternalServerRenameOverallStatusRestService extends ITeamModelledRestService{

	ServerRenameStatusDTO[] getServerRenameOverallStatus() throws TeamRepositoryException;
	void postServerRenameOverallStatus() throws TeamRepositoryException ;
}
