package com.ibm.team.filesystem.common.internal.rest.client.workspace;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The delete folders in workspace result data the filesystem REST client exchanges with the daemon (workspace).
 */
public interface DeleteFoldersInWorkspaceResultDTO extends EObject {

	public List<BackupInShedDTO> getBackedUpToShed();

	public boolean isCancelled();

	public void setCancelled(boolean value);

	public List<ShareDTO> getOutOfSyncShares();
}
