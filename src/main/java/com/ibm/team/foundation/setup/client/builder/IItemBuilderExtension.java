package com.ibm.team.foundation.setup.client.builder;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An extension built on the builder interface. These are used to extend the basic contributions
 * already supported by the direct interface of the builder. Any number of extensions can be
 * registered but it is up to the builder instance to discover which extensions they support and
 * to apply them.
 * 
 * NOTE: These extensions will be called from the operation executed by the builder so there is
 * an implicit assumption that modifications will be saved and committed to the repository. Hence,
 * take care when registering your extension to call the correct method on the builder. Typically,
 * these methods will be the ones that override the existing implementation.
 *
 * @param <T>
 */
public interface IItemBuilderExtension<T extends IItem> {
    
    /**
     * Will be called when the builder is modifying a particular type of IItem. This method should
     * apply the relevant changes to the item (make sure to checkout the item if needed!)
     * 
     * @param item
     * @param monitor
     */
    void applyTo(T item, IProgressMonitor monitor) throws TeamRepositoryException;

}
