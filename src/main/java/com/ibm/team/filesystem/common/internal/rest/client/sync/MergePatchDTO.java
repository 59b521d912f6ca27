package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The merge patch data the filesystem REST client exchanges with the daemon (sync).
 */
public interface MergePatchDTO extends EObject {

	public void setSomeHunksFailed(boolean value);

	public void setSomeHunksMatched(boolean value);
}
