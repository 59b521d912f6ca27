package com.ibm.team.filesystem.common.internal.rest.client.load;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The load result data the filesystem REST client exchanges with the daemon (load).
 */
public interface LoadResultDTO extends EObject {

	public List<BackupInShedDTO> getBackedUpToShed();
}
