package com.ibm.team.filesystem.common.internal.rest.client.resource;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The resource property change result data the filesystem REST client exchanges with the daemon (resource).
 */
public interface ResourcePropertyChangeResultDTO extends EObject {

	public List<BackupInShedDTO> getBackedUpToShed();

	public boolean isCancelled();

	public void setCancelled(boolean value);

	public List<LineDelimiterErrorDTO> getLineDelimiterFailures();

	public List<ShareDTO> getOutOfSyncShares();
}
