package com.ibm.team.filesystem.common.internal.rest.client.load;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The collision data the filesystem REST client exchanges with the daemon (load).
 */
public interface CollisionDTO extends EObject {

	public void setCollidedWithExistingContent(boolean value);

	public void setCollidedWithExistingShare(boolean value);

	public void setDetail(String value);

	public List<LoadLocationDTO> getLoadLocations();
}
