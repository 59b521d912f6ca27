package com.ibm.team.filesystem.common.internal.rest.client.resource;

import org.eclipse.emf.ecore.EObject;

/**
 * The file properties data the filesystem REST client exchanges with the daemon (resource).
 */
public interface FilePropertiesDTO extends EObject {

	public boolean isExecutable();

	public void setExecutable(boolean value);
}
