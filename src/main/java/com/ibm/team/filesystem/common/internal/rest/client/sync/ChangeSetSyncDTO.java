/*
 * Describes one change set in the sync data. It holds string ids and names, int and long scalar
 * values, two ChangeSetSourceDTO references, and lists of ChangeFolderSyncDTO, OslcLinkDTO and
 * WorkItemSyncDTO. Each property corresponds to a getChangeSetSyncDTO_ feature in
 * FilesystemRestClientDTOsyncPackage. List properties have getters only and are filled in place.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The change set sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface ChangeSetSyncDTO extends EObject {

	public String getAuthorContributorItemId();

	public void setAuthorContributorItemId(String value);

	public String getAuthorContributorName();

	public void setAuthorContributorName(String value);

	public String getChangeSetComment();

	public void setChangeSetComment(String value);

	public String getChangeSetItemId();

	public void setChangeSetItemId(String value);

	/**
	 * Changes are grouped by folder. Each ChangeFolderSyncDTO carries its own list of
	 * ChangeSyncDTO, so reaching an individual change takes two levels.
	 */
	public List<ChangeFolderSyncDTO> getChanges();

	public String getComponentItemId();

	public void setComponentItemId(String value);

	public String getComponentName();

	public void setComponentName(String value);

	public int getHiddenChanges();

	public void setHiddenChanges(int value);

	public int getInaccessibleChanges();

	public void setInaccessibleChanges(int value);

	/**
	 * The name stays isIsActive; it maps to the package's IsActive feature.
	 */
	public boolean isIsActive();

	public void setIsActive(boolean value);

	public long getLastChangeDate();

	public void setLastChangeDate(long value);

	public boolean isLinkedToChangeSetInOtherDirection();

	public void setLinkedToChangeSetInOtherDirection(boolean value);

	public ChangeSetSourceDTO getOriginalSource();

	public void setOriginalSource(ChangeSetSourceDTO value);

	public List<OslcLinkDTO> getOslcLinks();

	public String getRepositoryUrl();

	public void setRepositoryUrl(String value);

	public ChangeSetSourceDTO getSource();

	public void setSource(ChangeSetSourceDTO value);

	public List<WorkItemSyncDTO> getWorkItems();
}
