package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.ServerStateDTO;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

/**
 * This is a utility class to compute ServerStateDTO elements. These are then sent to the clients
 * of the repository services so a client knows when an operation leaves the server in a different
 * state.
 */
public class ServerStateUtil {
	/**
	 * Compute a ServerStateDTO element that can be inserted into outbound result elements for
	 * the current state of the repository
	 * @param context the service performing the operation
	 * @return the current state, never null
	 * @throws TeamRepositoryException if problems occur computing the state
	 */
	public static ServerStateDTO getServerState(AbstractService context) throws TeamRepositoryException {
	    // Each call builds a new DTO, so callers may modify it freely.
	    ServerStateDTO serverState = RepositoryFactory.eINSTANCE.createServerStateDTO();
		IJPIMappingService jpiService = context.getService(IJPIMappingService.class);
		String mappingsEtag = jpiService.getMappingsEtag();
		// The etag is set even when it is null. In that case no state-change message is attached.
		serverState.setServerStateId(mappingsEtag);
		if (mappingsEtag != null) {
			String stateMessage = Messages.getClientString("RepositoryRemoteService.ServerRenameStateChange");
			serverState.setLastStateChangeMessage(stateMessage);
		}
		return serverState;
	}

}
