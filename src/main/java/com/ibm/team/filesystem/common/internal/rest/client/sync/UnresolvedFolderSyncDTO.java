package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The unresolved folder sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface UnresolvedFolderSyncDTO extends EObject {

	public List<ConflictSyncDTO> getConflicts();

	public List<LocalChangeSyncDTO> getLocalChanges();
}
