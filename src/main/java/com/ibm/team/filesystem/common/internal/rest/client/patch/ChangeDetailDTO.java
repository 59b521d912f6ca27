package com.ibm.team.filesystem.common.internal.rest.client.patch;

import org.eclipse.emf.ecore.EObject;

/**
 * The change detail data the filesystem REST client exchanges with the daemon (patch).
 */
public interface ChangeDetailDTO extends EObject {

	public String getId();

	public void setId(String value);

	public String getKind();

	public void setKind(String value);

	public boolean isResolved();

	public void setResolved(boolean value);
}
