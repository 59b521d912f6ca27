package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The out of sync workspaces data the filesystem REST client exchanges with the daemon (sync).
 */
public interface OutOfSyncWorkspacesDTO extends EObject {

	public List<OutOfSyncWorkspaceDTO> getWorkspaces();
}
