/*
 * Declares a mutator that holds root IMutate objects and listeners, tracks which mutates are
 * dirty, and refreshes them under a progress monitor, where the refresh can fail with a file
 * system or repository error.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IModelMutator {
	public EventSource getParent();

	public void addListener(IMutatorListener listener);

	public void addMutateRoot(IMutate root);

	public void removeListener(IMutatorListener listener);

	public void removeMutateRoot(IMutate root);

	public void dispose();

	/**
	 * The raw Collection leaves the element type unchecked by the compiler.
	 */
	public void setDirtyItems(Collection dirtyItems);

	public void refresh(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;

	/**
	 * Unlike the no-argument form below, this per-mutate form returns a boolean result.
	 */
	public boolean markDirty(IMutate mutate);

	public void markDirty();

	public boolean isDirty(IMutate mutate);

	public void setAdded(List elements);

	/**
	 * Stream over the root mutates of this mutator
	 */
	public Stream<IMutate> stream();

}
