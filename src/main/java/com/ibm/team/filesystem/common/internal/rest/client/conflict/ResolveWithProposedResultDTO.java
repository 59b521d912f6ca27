package com.ibm.team.filesystem.common.internal.rest.client.conflict;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The resolve with proposed result data the filesystem REST client exchanges with the daemon (conflict).
 */
public interface ResolveWithProposedResultDTO extends EObject {

	public List<BackupInShedDTO> getBackedUpToShed();

	public boolean isCancelled();

	public void setCancelled(boolean value);

	public List<ConflictedChangeDTO> getMissingRequiredChanges();

	public List<ShareDTO> getOutOfSyncShares();
}
