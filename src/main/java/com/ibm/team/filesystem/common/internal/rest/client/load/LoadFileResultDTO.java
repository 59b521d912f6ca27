package com.ibm.team.filesystem.common.internal.rest.client.load;

import org.eclipse.emf.ecore.EObject;

/**
 * The load file result data the filesystem REST client exchanges with the daemon (load).
 */
public interface LoadFileResultDTO extends EObject {

	public String getMessage();

	public void setMessage(String value);

	public int getSeverity();

	public void setSeverity(int value);
}
