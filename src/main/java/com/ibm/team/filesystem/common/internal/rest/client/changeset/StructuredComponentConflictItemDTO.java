package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The structured component conflict item data the filesystem REST client exchanges with the daemon (changeset).
 */
public interface StructuredComponentConflictItemDTO extends EObject {

	public void setConflictedItemId(String value);

	public List<ShareableDTO> getLoadedShareables();
}
