/*
 * Describes a single item change using only flags and string values, with no reference to another
 * DTO. ChangeFolderSyncDTO holds lists of these. The add, delete, modify, move and noop kinds are
 * separate booleans rather than one value.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The change sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface ChangeSyncDTO extends EObject {

	public boolean isAddType();

	public void setAddType(boolean value);

	public String getAfterStateId();

	public void setAfterStateId(String value);

	public void setAfterStreamId(String value);

	public void setBeforeStateId(String value);

	public void setBeforeStreamId(String value);

	public boolean isContentChange();

	public void setContentChange(boolean value);

	public boolean isDeleteType();

	public void setDeleteType(boolean value);

	public void setLastMergeState(String value);

	public boolean isMissingDetails();

	public void setMissingDetails(boolean value);

	public void setModifyType(boolean value);

	public boolean isMoveType();

	public void setMoveType(boolean value);

	public String getNewPathHint();

	public void setNewPathHint(String value);

	public boolean isNoopType();

	public void setNoopType(boolean value);

	public String getPathHint();

	public void setPathHint(String value);

	public boolean isPotentialConflict();

	public void setPotentialConflict(boolean value);

	public boolean isPropertyChange();

	public void setPropertyChange(boolean value);

	/**
	 * Not a property of its own: FilesystemRestClientDTOsyncPackage declares no feature by this
	 * name, only NewPathHint, which getNewPathHint reads.
	 */
	public boolean isSetNewPathHint();

	public String getVersionableItemId();

	public void setVersionableItemId(String value);

	public String getVersionableItemType();

	public void setVersionableItemType(String value);

	public void setVersionableName(String value);
}
