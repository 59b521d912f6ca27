package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The change folder sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface ChangeFolderSyncDTO extends EObject {

	public List<ChangeSyncDTO> getChanges();

	public void setFolderChange(ChangeSyncDTO value);

	public String getPath();

	public void setPath(String value);
}
