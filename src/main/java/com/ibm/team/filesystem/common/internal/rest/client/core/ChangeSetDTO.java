package com.ibm.team.filesystem.common.internal.rest.client.core;

import org.eclipse.emf.ecore.EObject;

/**
 * The change set data the filesystem REST client exchanges with the daemon (core).
 */
public interface ChangeSetDTO extends EObject {

	public String getItemId();

	public void setItemId(String value);
}
