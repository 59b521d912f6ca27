/*
 * Describes one unresolved path: its versionable handles, local changes, both kinds of conflict
 * item, owning IUnresolvedFolder and name, plus membership tests for a conflict or a local change.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;

public interface IUnresolvedItem {

	String getPath();

	Collection<IVersionableHandle> getHandles();

	Collection<ILocalChange> getLocalChanges();
	
	Collection<IConflictItem> getConflictItems();

	Collection<ILocalConflictItem> getLocalConflictItems();

	IUnresolvedFolder getFolder();

	String getName();

	boolean contains(IConflictItem outgoingConflict);

	boolean contains(ILocalChange localChange);

}
