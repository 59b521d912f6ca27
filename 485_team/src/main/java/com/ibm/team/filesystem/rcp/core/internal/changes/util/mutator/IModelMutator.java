package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Manages the mutates in one or more root trees for a single scope. Callers record what changed,
 * through setDirtyItems, markDirty, setAdded or setRemoved, and then call refresh, which cleans
 * only the dirty mutates and reports them to listeners. Listeners are told after every refresh,
 * even when nothing was dirty. After dispose, adding roots or listeners fails, because the backing
 * lists are immutable.
 */
public interface IModelMutator {
	/**
	 * Identifies the scope of this mutator.
	 * 
	 * @return the scope of this mutator.
	 */
	Object getParent();

	/**
	 * Add a listener to the set of listeners to notify
	 * 
	 * @param listener
	 *            the listener to be notified
	 */
	void addListener(IMutatorListener listener);

	/**
	 * Adds a root as being part of the model being managed by this mutator.
	 * @param root the root of a tree of mutates to manage.
	 */
	void addMutateRoot(IMutate root);

	/**
	 * Removes a listener from the list of listeners to be notified
	 * 
	 * @param listener
	 *            the listener to stop notifying
	 */
	void removeListener(IMutatorListener listener);

	/**
	 * Remove a root from this mutator.
	 * 
	 * @param root
	 *            the root to remove from this mutator.
	 */
	void removeMutateRoot(IMutate root);

	/**
	 * Called to remove all dependencies so that this mutator may be disregarded
	 */
	void dispose();

	/**
	 * When existing repositories notify of changes that can possibly affect any state for this
	 * mutator each repository should call this method.
	 * @param dirtyItems a collection of item handles.
	 */
	void setDirtyItems(Collection dirtyItems);

	/**
	 * Called when the changes for which this mutator is interested in have been located, should
	 * find all state objects for the changes it is interested in, cleans them and computes their
	 * relationships.
	 * 
	 * @param monitor
	 *            that can be used to show progress
	 * @throws FileSystemException if an error occurs
	 * @throws TeamRepositoryException if an error occurs
	 */
	void refresh(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;

	/**
	 * Attempt to mark a single mutate as being dirty.
	 * @param mutate a mutate that this mutator may manage.
	 * @return true if this mutator actually manages the supplied mutate.
	 */
	boolean markDirty(IMutate mutate);

	/**
	 * Mark all state as being dirty.
	 */
	void markDirty();

	/**
	 * set the state to be included as being managed by this mutator.
	 * Note: if the state is going to be expanded that should be set before
	 *       adding.
	 * @param mutates some states that should be refreshed.
	 */
	void setAdded(List mutates);
}
