package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.repository.common.IItemHandle;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Things exchanged between the mutator and model.
 */
public interface IMutate {

    /**
     * Shared zero-length array for mutates without children, so loops over getChildren() run zero
     * times without a null check. ModelMutator also treats null entries inside the array as empty
     * lists.
     */
    public static final List[] NO_CHILDREN = new List[0];

    /**
     * @return Mutator to which this mutation belongs
     */
    public IModelMutator getModelMutator();

    /**
     * Mutate can mark themeselves dirty
     */
    public void markDirty();

    /**
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.CompareToNode#getQuery()
     * @return A query
     */
    public IQuery getQuery();

    /**
     * @return An array of list of CompareToNode.  The array should have one list per role
     * (See IReferenceKey and ILogicalRole).
     */
    public List[] getChildren();

    /**
     * @return A list of items, can be empty but not null.
     */
    public List<IItemHandle> getItems();

    /**
     * Compute an update and apply it to the item in the cache.
     * If update is changing a model element (ComponentData, Component or Workspace) then the Mutation should insert the action
     * under the appropriate node and add the action to its operation list.
     * @param cache
     * @param monitor
     */
    public void clean(IItemCache cache, IProgressMonitor monitor);

}
