/*
 * Holds the sync state of one component. It has scalar identity and target-workspace fields, a
 * CurrentPatchDTO, and lists that lead down the tree. BaselineSyncDTO lists in turn hold
 * ChangeSetSyncDTO lists. ChangeSetSyncDTO lists cover change sets after the basis and suspended
 * ones. UnresolvedFolderSyncDTO entries complete the set. Lists have getters only and are filled
 * in place.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import com.ibm.team.filesystem.common.internal.rest.client.patch.CurrentPatchDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The component sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface ComponentSyncDTO extends EObject {

	public int getAcceptQueueSize();

	public void setAcceptQueueSize(int value);

	public String getComponentItemId();

	public void setComponentItemId(String value);

	public String getComponentName();

	public void setComponentName(String value);

	public String getCurrentOutgoingChangeSetItemId();

	public void setCurrentOutgoingChangeSetItemId(String value);

	public CurrentPatchDTO getCurrentPatch();

	public void setCurrentPatch(CurrentPatchDTO value);

	/**
	 * Incoming and outgoing change sets each come in two forms: grouped under BaselineSyncDTO
	 * entries, or held directly in the after-basis ChangeSetSyncDTO lists.
	 */
	public List<BaselineSyncDTO> getIncomingBaselines();

	public List<ChangeSetSyncDTO> getIncomingChangeSetsAfterBasis();

	public boolean isLoaded();

	public void setLoaded(boolean value);

	/**
	 * Local and target added/removed are four independent booleans, with no single combined state.
	 */
	public boolean isLocalAddedType();

	public void setLocalAddedType(boolean value);

	public boolean isLocalRemovedType();

	public void setLocalRemovedType(boolean value);

	public List<BaselineSyncDTO> getOutgoingBaselines();

	public List<ChangeSetSyncDTO> getOutgoingChangeSetsAfterBasis();

	public List<ChangeSetSyncDTO> getSuspended();

	public boolean isTargetAddedType();

	public void setTargetAddedType(boolean value);

	public boolean isTargetRemovedType();

	public void setTargetRemovedType(boolean value);

	public String getTargetRepositoryUrl();

	public void setTargetRepositoryUrl(String value);

	public String getTargetWorkspaceItemId();

	public void setTargetWorkspaceItemId(String value);

	public String getTargetWorkspaceName();

	public void setTargetWorkspaceName(String value);

	public List<UnresolvedFolderSyncDTO> getUnresolved();
}
