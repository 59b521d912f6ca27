package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The pending patches data the filesystem REST client exchanges with the daemon (sync).
 */
public interface PendingPatchesDTO extends EObject {

	public List<ChangeSetSyncDTO> getPatches();
}
