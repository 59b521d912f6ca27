/*
 * Groups unresolved entries under one folder: its items, children, versionables, local changes and
 * both kinds of conflict item, with membership and conflict checks.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;

public interface IUnresolvedFolder extends ISyncFolder {
	
	Collection<IUnresolvedItem> getItems();
	
	/**
	 * These getChildren overloads return raw Collections, so callers must cast the elements.
	 */
	Collection getChildren();

	Collection getChildren(boolean immediate);
	
	Collection getChildren(IVersionableHandle versionable);

	Collection<IVersionableHandle> getVersionables();
	
	Collection<ILocalChange> getLocalChanges();
	
	Collection<IConflictItem> getConflictItems(); 

	Collection<ILocalConflictItem> getLocalConflictItems(); 

	boolean containsConflict();
	
	boolean contains(IConflictItem outgoingConflict);
	
	boolean contains(ILocalChange localChange);
	
	/**
	 * Checks whether the given conflict counts as compound within this folder.
	 */
	boolean isCompoundConflict(IConflictItem conflict);
	
}
