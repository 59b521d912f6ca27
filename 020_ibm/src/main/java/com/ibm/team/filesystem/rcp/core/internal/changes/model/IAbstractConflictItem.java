/*
 * Describes one conflicting item in a component sync context: its versionable handle, its
 * change-type tests, and its states on the proposed, selected and common-ancestor sides, plus a
 * selected evil-twin state.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.scm.common.IVersionableHandle;

public interface IAbstractConflictItem {

	IVersionableHandle getItem();

	IComponentSyncContext getComponentSyncContext();

	boolean isChangeType(int changeType);

	boolean isModificationChange(int changeType);

	String getName(boolean f);

	IVersionableHandle getProposedContributorState();

	IVersionableHandle getCommonAncestorState();

	IVersionableHandle getSelectedContributorState();

	IItemType getConflictItemType();

	int getId();
	
	IVersionableHandle getSelectedEvilTwinState();

}
