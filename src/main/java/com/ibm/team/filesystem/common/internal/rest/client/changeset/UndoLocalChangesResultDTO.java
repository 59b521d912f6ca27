package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The undo local changes result data the filesystem REST client exchanges with the daemon (changeset).
 */
public interface UndoLocalChangesResultDTO extends EObject {

	public List<BackupInShedDTO> getBackedUpToShed();

	public boolean isCancelled();

	public void setCancelled(boolean value);

	public List<ShareDTO> getOutOfSyncShares();
}
