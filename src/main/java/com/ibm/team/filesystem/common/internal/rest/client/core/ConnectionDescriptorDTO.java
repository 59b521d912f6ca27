package com.ibm.team.filesystem.common.internal.rest.client.core;

import org.eclipse.emf.ecore.EObject;

/**
 * The connection descriptor data the filesystem REST client exchanges with the daemon (core).
 */
public interface ConnectionDescriptorDTO extends EObject {

	public String getContextItemId();

	public void setContextItemId(String value);

	public void setIsWorkspaceContext(boolean value);

	public String getRepositoryURL();

	public void setRepositoryURL(String value);
}
