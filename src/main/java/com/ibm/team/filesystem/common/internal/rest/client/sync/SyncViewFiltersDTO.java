package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The sync view filters data the filesystem REST client exchanges with the daemon (sync).
 */
public interface SyncViewFiltersDTO extends EObject {

	public void setAllFlowTargets(boolean value);

	public void setAllFlowTargetsDefault(boolean value);

	public void setHideEmptyBaselines(boolean value);

	public void setHideEmptyBaselinesDefault(boolean value);

	public void setMaxNumberChangesShownInChangeSet(int value);

	public void setMaxNumberChangesShownInChangeSetDefault(int value);
}
