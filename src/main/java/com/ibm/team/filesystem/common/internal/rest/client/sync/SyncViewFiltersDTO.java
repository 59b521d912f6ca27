package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The sync view filters data the filesystem REST client exchanges with the daemon (sync).
 */
public interface SyncViewFiltersDTO extends EObject {

	public boolean isAllFlowTargets();

	public void setAllFlowTargets(boolean value);

	public boolean isAllFlowTargetsDefault();

	public void setAllFlowTargetsDefault(boolean value);

	public boolean isHideEmptyBaselines();

	public void setHideEmptyBaselines(boolean value);

	public boolean isHideEmptyBaselinesDefault();

	public void setHideEmptyBaselinesDefault(boolean value);

	public int getMaxNumberChangesShownInChangeSet();

	public void setMaxNumberChangesShownInChangeSet(int value);

	public int getMaxNumberChangesShownInChangeSetDefault();

	public void setMaxNumberChangesShownInChangeSetDefault(int value);
}
