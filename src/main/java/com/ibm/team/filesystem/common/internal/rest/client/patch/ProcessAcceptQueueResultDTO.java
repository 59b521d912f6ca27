package com.ibm.team.filesystem.common.internal.rest.client.patch;

import org.eclipse.emf.ecore.EObject;

/**
 * The process accept queue result data the filesystem REST client exchanges with the daemon (patch).
 */
public interface ProcessAcceptQueueResultDTO extends EObject {

	public CurrentPatchDTO getCurrentPatch();

	public void setCurrentPatch(CurrentPatchDTO value);
}
