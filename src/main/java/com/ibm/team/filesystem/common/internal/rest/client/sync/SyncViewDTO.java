package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The sync view data the filesystem REST client exchanges with the daemon (sync).
 */
public interface SyncViewDTO extends EObject {

	public List<WorkspaceSyncDTO> getWorkspaces();
}
