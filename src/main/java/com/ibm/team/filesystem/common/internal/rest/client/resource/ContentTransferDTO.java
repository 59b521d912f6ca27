package com.ibm.team.filesystem.common.internal.rest.client.resource;

import org.eclipse.emf.ecore.EObject;

/**
 * The content transfer data the filesystem REST client exchanges with the daemon (resource).
 */
public interface ContentTransferDTO extends EObject {

	public void setMaxThreads(int value);

	public void setMaxThreadsDefault(int value);

	public void setMaxThreadsLimit(int value);
}
