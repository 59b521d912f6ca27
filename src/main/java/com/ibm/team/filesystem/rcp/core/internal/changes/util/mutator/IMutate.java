/*
 * Declares a node in a mutator's tree: it belongs to one model mutator, carries a query and item
 * handles, and exposes its children as an array of lists.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.repository.common.IItemHandle;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IMutate {

	/**
	 * Shared zero-length array for mutates without children.
	 */
	public final static List<IMutate>[] NO_CHILDREN = new List[0];

	public IModelMutator getModelMutator();

	public void markDirty();

	public IQuery getQuery();

	public List<IMutate>[] getChildren();

	public List<IItemHandle> getItems();

	public void clean(IItemCache cache, IProgressMonitor monitor);

	/**
	 * Flattens the child lists in order; for example, [null, [a, null, b]] yields a, b.
	 */
	public default Stream<IMutate> children() {
		return Stream.of(getChildren()).filter(Objects::nonNull) 	 		//filter null list entries
				.flatMap(List<IMutate>::stream).filter(Objects::nonNull); 	//filter null list elements
	}

	/**
	 * Dirty state lives in the owning mutator, not in the mutate itself.
	 */
	default boolean isDirty() {
		return getModelMutator().isDirty(this);
	}

}
