package com.ibm.team.filesystem.common.internal.rest.client.resource;

import org.eclipse.emf.ecore.EObject;

/**
 * The change summary data the filesystem REST client exchanges with the daemon (resource).
 */
public interface ChangeSummaryDTO extends EObject {

	public String getAfterStateId();

	public void setAfterStateId(String value);

	public void setBeforeStateId(String value);

	public void setLastMergeState(String value);
}
