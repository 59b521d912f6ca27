package com.ibm.team.filesystem.common.internal.rest.client.load;

import org.eclipse.emf.ecore.EObject;

/**
 * The invalid load request data the filesystem REST client exchanges with the daemon (load).
 */
public interface InvalidLoadRequestDTO extends EObject {

	public LoadLocationDTO getLoadLocation();

	public void setLoadLocation(LoadLocationDTO value);

	public void setReason(String value);
}
