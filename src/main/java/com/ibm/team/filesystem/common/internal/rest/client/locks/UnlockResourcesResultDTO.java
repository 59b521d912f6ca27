package com.ibm.team.filesystem.common.internal.rest.client.locks;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The unlock resources result data the filesystem REST client exchanges with the daemon (locks).
 */
public interface UnlockResourcesResultDTO extends EObject {

	public boolean isCancelled();

	public void setCancelled(boolean value);

	public List<LockEntryDTO> getCurrentUserDoesntOwnLocks();
}
