package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The oslc link data the filesystem REST client exchanges with the daemon (sync).
 */
public interface OslcLinkDTO extends EObject {

	public String getLocalDescription();

	public void setLocalDescription(String value);

	public String getResolvedDescription();

	public void setResolvedDescription(String value);

	public String getTargetUri();

	public void setTargetUri(String value);
}
