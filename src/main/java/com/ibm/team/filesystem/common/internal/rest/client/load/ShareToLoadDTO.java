package com.ibm.team.filesystem.common.internal.rest.client.load;

import org.eclipse.emf.ecore.EObject;

/**
 * The share to load data the filesystem REST client exchanges with the daemon (load).
 */
public interface ShareToLoadDTO extends EObject {

	public LoadLocationDTO getLoadLocation();

	public void setLoadLocation(LoadLocationDTO value);
}
