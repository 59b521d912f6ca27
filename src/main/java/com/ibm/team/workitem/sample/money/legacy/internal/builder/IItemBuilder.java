package com.ibm.team.workitem.sample.money.legacy.internal.builder;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An item builder allows a client to describe an item, and resolve it into a concrete 
 * item on demand.
 */
public interface IItemBuilder<T extends IItem> {
    /**
     * Each call runs the whole build again and notifies the listeners registered so far.
     */
    T build(IProgressMonitor monitor) throws TeamRepositoryException;
	/**
	 * Add listeners before calling build, or they miss that item.
	 */
	void addItemBuiltListener(IItemBuiltListener<T> listener);
}
