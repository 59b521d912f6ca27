package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The work item sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface WorkItemSyncDTO extends EObject {

	public String getLabel();

	public void setLabel(String value);

	public String getWorkItemItemId();

	public void setWorkItemItemId(String value);
}
