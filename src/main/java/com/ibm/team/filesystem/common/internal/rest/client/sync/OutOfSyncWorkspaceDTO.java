package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The out of sync workspace data the filesystem REST client exchanges with the daemon (sync).
 */
public interface OutOfSyncWorkspaceDTO extends EObject {

	public List<OutOfSyncComponentDTO> getComponents();

	public String getWorkspaceItemId();

	public void setWorkspaceItemId(String value);
}
