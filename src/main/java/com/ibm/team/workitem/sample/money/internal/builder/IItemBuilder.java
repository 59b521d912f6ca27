/*
 * Contract for builders that create a repository item and report each built item to registered
 * listeners.
 */
package com.ibm.team.workitem.sample.money.internal.builder;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IItemBuilder<T extends IItem> {
	public T build(IProgressMonitor monitor) throws TeamRepositoryException;
	public void addItemBuiltListener(IItemBuiltListener<T> listener);
}
