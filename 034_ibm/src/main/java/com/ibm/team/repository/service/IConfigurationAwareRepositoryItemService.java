package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.List;

/**
 * A server-only API that extends the {@link IRepositoryItemService}. This service represents the configuration-aware 
 * server related services that do not have a client counterpart.
 */
public interface IConfigurationAwareRepositoryItemService {

    /**
     * Delete all states of an item, regardless of which configurations reference the item
     * 
     * @param handle  the item whose states were to be deleted
     * @throws TeamRepositoryException if there was a problem deleting the states
     */
    public void deleteAllStates(IConfigurationAwareItemHandle handle) throws TeamRepositoryException;
    
    /**
     * Identifies a configuration and the earliest time of creation of a state of an item in the configuration (but not 
     * necessarily by the configuration).  Used by the method {@link IConfigurationAwareRepositoryItemService#getPredecessorConfigurations(IConfigurationAwareItemHandle, IConfiguration)}
     */
    public static class ConfigurationAndTimestamp {
        /**
         * Both fields are final and set only by the constructor, so an entry never changes after
         * it is created. No equals or hashCode is declared, so two entries with the same
         * configuration and timestamp are still different objects. The same configuration can
         * appear in several entries of the list returned by getPredecessorConfigurations, each
         * with a different timestamp. Code that groups or de-duplicates these entries must
         * therefore key on the configuration alone or on both fields, never on the entry itself.
         */
        public final IConfigurationHandle configuration;
        /**
         * Creation time of one state of the item that appears in the configuration, though it was
         * not necessarily created by that configuration. A configuration counts as a predecessor
         * when one of these times is not later than a state time in the other configuration, so
         * equal times still qualify.
         */
        public final Timestamp timestamp;
        
        /**
         * Keeps the arguments exactly as given, with no null check and no copy. java.sql.Timestamp
         * is mutable, so a caller that later calls setTime on the timestamp it passed changes this
         * entry as well.
         */
        public ConfigurationAndTimestamp(IConfigurationHandle configuration, Timestamp timestamp) {
            this.configuration = configuration;
            this.timestamp = timestamp;
        }
    }

    /**
     * Obtains all predecessor configurations of a configuration with respect to an item.  A configuration is a 
     * predecessor of another if the creation time of any state of the item in that configuration is not later than 
     * the creation time for any state of the item in the other configuration.
     * <p>
     * Configurations that have no states of the item are not returned by this method.  Some configurations may appear 
     * repeatedly in the returned list, each with a different timestamp indicating the creation time of an item state in 
     * that item's configuration.  Which predecessor configurations will appear in the list corresponding to more than 
     * one timestamp typically reflects the fact that some states of newer items with respect to the item are 
     * predecessors of others.
     * <p>
     * NOTE: In the processable case of multiple versions of the item sharing multiple states, or backward-merging 
     * components, this method exhibits properties that are a priori considered undesirable. 
     * 
     * @param itemHandle  an item for which predecessor configurations are to be found
     * @param configuration  the configuration for which predecessors are to be found
     * @return the list of predecessor configurations
     * @throws TeamRepositoryException if there was a problem determining the predecessor configurations
     */
    public List<ConfigurationAndTimestamp> getPredecessorConfigurations(IConfigurationAwareItemHandle itemHandle, IConfiguration configuration) throws TeamRepositoryException;

    /**
     * Set the predecessor configuration for an item.  The predecessor configuration is a means to optimize some of 
     * the processing involving the item, by reducing the amount of processing that is required to find a certain state 
     * given an item and a configuration to which that state is expected but is not known to belong.
     * <p>
     * Note that this cannot be set for an item which already has states.  This also applies if the server stores 
     * multiple versions of the item with the same item ID.  Setting the predecessor configuration for one of the 
     * versions prevents the conflicting assertion for other versions of the item. Callers should take care not to
     * assume the predecessor is different for other versions if they expect predecessors to be the same.
     * 
     * @param itemHandle  the item for which to set the predecessor configuration
     * @param predecessor  the predecessor configuration of the item
     * @throws TeamRepositoryException  if the item already has states, or if there is another problem
     */
    public void setPredecessorConfiguration(IConfigurationAwareItemHandle itemHandle, IConfigurationHandle predecessor)
        throws TeamRepositoryException;
    
    /**
     * Obtains the configuration that was being worked against when an item state was saved.
     * <p>
     * A <code>null</code> value means that the state was not saved while working against a configuration.  It also 
     * means that the state was a foreign state that was brought as a result of a {@link #setPredecessorConfiguration(IConfigurationAwareItemHandle, IConfigurationHandle) setPredecessorConfiguration} 
     * call.
     * 
     * @param handle  an item state
     * @return the configuration handle for the stream that the calling context had set when the state was saved, 
     *     or <code>null</code>.
     * @throws TeamRepositoryException if there was a problem obtaining the configuration
     */
    public IConfigurationHandle getOriginalStreamForState(IConfigurationAwareItemHandle handle)
        throws TeamRepositoryException;

    /**
     * Obtains the configurations that contain one or more versions of an item.
     * 
     * @param handle  the item for which configurations are to be searched
     * @param getVersions  can be specified to return the versions of the item for each configuration in which they appear
     * @return a list of configurations handles
     * @throws TeamRepositoryException
     */
    public List<IConfigurationHandle> getConfigurationsContainingItem(IConfigurationAwareItemHandle handle, boolean getVersions)
        throws TeamRepositoryException;

    /**
     * Obtains the configurations that contain one or more states of an item.
     * 
     * @param handle  the item for which configurations are to be searched
     * @param getStates  can be specified to return the states of the item for each configuration in which they appear
     * @return a list of configurations handles
     * @throws TeamRepositoryException
     */
    public List<IConfigurationHandle> getConfigurationsContainingState(IConfigurationAwareItemHandle handle, boolean getStates)
        throws TeamRepositoryException;

    /**
     * Saves the given item in the project area or stream configuration, as appropriate.
     * 
     * @param item  the item to save
     * @return the given item with all contained auditables updated to reflect states that were saved, and the item itself refreshed to reflect the state of the item at the item version in the particular configuration context.
     * @throws TeamRepositoryException
     */
    public <T extends IConfigurationAwareItem> T saveItemInCommonConfiguration(T item)
        throws TeamRepositoryException;
    
    /**
     * Save the item in the project area or stream configuration, as appropriate, within an enclosing transaction when no such configuration-specific transaction already exists.  This creates a savepoint within the transaction.
     * 
     * @param item  the configuration-aware item to save
     * @return the handle corresponding to the item, at the item version in the particular configuration context.
     * @throws TeamRepositoryException
     */
    public IConfigurationAwareItemHandle saveItemInCommonConfigurationInTxn(IConfigurationAwareItem item) 
        throws TeamRepositoryException;

    /** 
     * Determines whether the given configuration contains the specified item. 
     * Note: Any normal (non-administrative) activity can also be used to check the existence of an item state in a 
     * configuration (such as fetching that item state in a configuration context).
     * 
     * @param itemHandle  the item being searched for in the given configuration
     * @param configuration  the configuration in which to search for the item
     * @return true if and only if the configuration contains at least one state of the item
     * @throws TeamRepositoryException if there was a problem determining whether the item is in the configuration
     */
    public boolean isStateInConfiguration(IConfigurationAwareItemHandle itemHandle, IConfiguration configuration) throws TeamRepositoryException;

}
