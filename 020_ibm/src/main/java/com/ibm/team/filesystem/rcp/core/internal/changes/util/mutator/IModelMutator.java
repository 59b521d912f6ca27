package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The main class of the mutator for accessing nodes on a mutation operation.
 * It provides methods to mutate items.
 */
public interface IModelMutator {

	/**
	 * @return EventSource locked when using most of API methods.
	 */
	public abstract EventSource getParent();

	/**
	 * Add/remove a listener to this model mutator.
	 * Add/remove a mutation operation. 
	 */
	public abstract void addListener(IMutatorListener listener);

	/**
	 * Registers the root and every mutate reachable through its children at the time of the call;
	 * mutates added to the tree later come in through setAdded.
	 */
	public abstract void addMutateRoot(IMutate root);

	/**
	 * Removing a listener that was never added does nothing.
	 */
	public abstract void removeListener(IMutatorListener listener);

	/**
	 * The root must have been added before; ModelMutator throws RuntimeException for an unknown
	 * root, and stops tracking the root's current descendants.
	 */
	public abstract void removeMutateRoot(IMutate root);

	/**
	 * Dispose.
	 */
	public abstract void dispose();

	/**
	 * Indicates the set of items has changed.
	 * Marks dirty associated elements held by this mutator.
	 */
	public abstract void setDirtyItems(Collection dirtyItems);

	/**
	 * Refresh method used to set the new state associated to
	 * any mutated node.
	 * Cleans the dirty nodes then notifies the listeners
	 * with those nodes. 
	 */
	public abstract void refresh(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;

	/**
	 * An element is marked dirty.
	 * If this element should be sent to the model later during a refresh. 
	 */
	public abstract boolean markDirty(IMutate element);

	/**
	 * Marks all elements dirty. 
	 */
	public abstract void markDirty();

	/**
	 * Set the list of model elements that has been added.
	 * These elements are added to the list of mutations and the list
	 * of mutations to clean.
	 */
	public abstract void setAdded(List m_addedDirty);

}
