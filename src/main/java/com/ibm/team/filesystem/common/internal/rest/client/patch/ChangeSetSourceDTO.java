package com.ibm.team.filesystem.common.internal.rest.client.patch;

import org.eclipse.emf.ecore.EObject;

/**
 * The change set source data the filesystem REST client exchanges with the daemon (patch).
 */
public interface ChangeSetSourceDTO extends EObject {

	public String getSourceId();

	public void setSourceId(String value);

	public String getSourceType();
}
