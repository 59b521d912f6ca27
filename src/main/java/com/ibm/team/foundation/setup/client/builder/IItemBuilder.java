/*
 * Contract for a builder that creates a repository item, supplies extensions by class, and
 * notifies listeners once an item is built.
 */
package com.ibm.team.foundation.setup.client.builder;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IItemBuilder<T extends IItem> {
    
    <E extends IItemBuilderExtension<T>> E extension(Class<E> extensionClass);

    T build(IProgressMonitor monitor) throws TeamRepositoryException;
    
	public void addItemBuiltListener(IItemBuiltListener<T> listener);
}
