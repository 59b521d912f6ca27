package com.ibm.team.filesystem.common.internal.rest.client.conflict;

import org.eclipse.emf.ecore.EObject;

/**
 * The failed merge data the filesystem REST client exchanges with the daemon (conflict).
 */
public interface FailedMergeDTO extends EObject {

	public String getComponentItemId();

	public void setComponentItemId(String value);

	public void setNoMergerForContentType(boolean value);

	public void setUnknownContentType(boolean value);

	public String getVersionableItemId();

	public void setVersionableItemId(String value);

	public String getVersionableItemType();

	public void setVersionableItemType(String value);
}
