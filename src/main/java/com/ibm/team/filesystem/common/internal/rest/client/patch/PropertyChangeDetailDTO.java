package com.ibm.team.filesystem.common.internal.rest.client.patch;

import org.eclipse.emf.ecore.EObject;

/**
 * The property change detail data the filesystem REST client exchanges with the daemon (patch).
 */
public interface PropertyChangeDetailDTO extends EObject {

	public String getType();
}
