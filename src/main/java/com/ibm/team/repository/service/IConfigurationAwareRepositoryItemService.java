package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * This service provides the functionality to manage {@link IConfigurationAwareItem}s
 * (also known as workspace items).
 * </p><p>
 * IConfigurationAwareItems are a class of {@link com.ibm.team.repository.common.IItem}
 * that maintain the relationship between their state instances and the
 * configurations that they are in.
 * </p>
 */
public interface IConfigurationAwareRepositoryItemService {
	/**
	 * Maximum number of configurations per request.
	 */
	public static final int MAX_CONFIGURATIONS_PER_REQUEST = 1000;

	/**
	 * Deletes all states of the given item; this is only intended to be used when removing a workspace.
	 */
	void deleteAllStates(IConfigurationAwareItemHandle handle) throws TeamRepositoryException;

	/**
	 * Returns a map from configuration handles to a list of all of the states
	 * of {@code item} that are in a configuration.  The elements of the list 
	 * are sorted to reflect how they change in the configuration when
	 * it is the repository workspace.
	 */
	public <T extends IConfigurationAwareItemHandle> Map<IConfigurationHandle, List<ItemHistoryRecord<T>>> getItemHistory(T handle, IConfigurationHandle... configIds) throws TeamRepositoryException;

	/**
	 * This API only exists to support moving workspace trees, and should
	 * not be used by other clients.
	 */
	public List<ConfigurationAndTimestamp> getPredecessorConfigurations(IConfigurationAwareItemHandle itemHandle, IConfiguration workspace) throws TeamRepositoryException;
	/**
	 * Write counterpart of getPredecessorConfigurations. The parameter is named stream but is
	 * typed as any configuration handle.
	 */
	public void setPredecessorConfiguration(IConfigurationAwareItemHandle itemHandle, IConfigurationHandle stream) throws TeamRepositoryException;

	/**
	 * Returns a handle to the configuration that the state was first created in.
	 * @param handle A state handle.
	 * @return A handle to the configuration that <code>handle</code> was first
	 * created in.  The configuration will always be a stream.  If
	 * <code>handle</code> is the handle of an item then this will return the
	 * oldest stream out of all of the item's states that still exists in the
	 * repository.  If <code>handle</code> is a state handle then this
	 * returns the oldest stream containing <code>handle</code> (which will also
	 * be the stream it was first created in, unless it has been deleted).
	 */
	public IConfigurationHandle getOriginalStreamForState(IConfigurationAwareItemHandle handle) throws TeamRepositoryException;
	
	/**
	 * This can be an expensive operation and should be avoided where possible.
	 * 
	 * @param baselineSets This parameter controls whether or not there should be a search over baselines.  If false, will 
	 * only return streams.
	 * @return This method will only return a list containing handles to IStream items (i.e. no baselines).
	 */
	List<IConfigurationHandle> getConfigurationsContainingItem(IConfigurationAwareItemHandle itemHandle, boolean baselineSets) throws TeamRepositoryException;
	
	/**
	 * This can be an expensive operation and should be avoided where possible.
	 * 
	 * @param queryTypes This parameter indicates which configuration types should be queried by the search. E.g. streams only, or streams and baselines.
	 * @return This method will return a list containing handles to IStream and/or IBaseline items as indicated by the queryTypes parameter.
	 */
	List<IConfigurationHandle> getConfigurationsForConfigurationQueryTypesContainingItem(IConfigurationAwareItemHandle itemHandle, Set<ConfigurationQueryType> queryTypes) throws TeamRepositoryException;

	/**
	 * This can be an expensive operation and should be avoided where possible.
	 * 
	 * @param baselineSets This parameter controls whether or not there should be a search over baselines.  If false, will 
	 * only return streams.
	 * @return This method will only return a list containing handles to IStream items (i.e. no baselines).
	 */

	List<IConfigurationHandle> getConfigurationsContainingItemHistory(IConfigurationAwareItemHandle itemHandle, boolean baselineSets) throws TeamRepositoryException;

	/**
	 * This can be an expensive operation and should be avoided where possible
	 *
	 * @param queryTypes This parameter indicates which configuration types should be queried by the search. E.g. streams only, or streams and baselines.
	 * @return This method will return a list containing handles to IStream and/or IBaseline items as indicated by the queryTypes parameter.
	 */
	List<IConfigurationHandle> getConfigurationsForConfigurationQueryTypesContainingItemHistory(IConfigurationAwareItemHandle itemHandle, Set<ConfigurationQueryType> queryTypes) throws TeamRepositoryException;

	/**
	 * This can be an expensive operation and should be avoided where possible
	 * 
	 * @param baselineSets This parameter controls whether or not there should be a search over baselines.  If false, will 
	 * only search streams.
	 * @return This method will only return a list containing handles to IComponent items.
	 */
	List<IComponentHandle> getComponentsContainingState(IConfigurationAwareItemHandle itemHandle, boolean baselineSets) throws TeamRepositoryException;

	/**
	 * This can be an expensive operation and should be avoided where possible.
	 * 
	 * @param queryTypes This parameter indicates which configuration types should be queried by the search. E.g. streams only, or streams and baselines.
	 * @return This method will only return a list containing handles to IComponent items.
	 */
	List<IComponentHandle> getComponentsForConfigurationTypesContainingState(IConfigurationAwareItemHandle itemHandle, Set<ConfigurationQueryType> queryTypes) throws TeamRepositoryException;

	/**
	 * This can be an expensive operation and should be avoided where possible
	 * 
	 * @param baselineSets This parameter controls whether or not there should be a search over baselines.  If false, will 
	 * only search streams.
	 * @return This method will only return a list containing handles to IComponent items.
	 */

	List<IComponentHandle> getComponentsContainingItem(IConfigurationAwareItemHandle itemHandle, boolean baselineSets) throws TeamRepositoryException;

	/**
	 * This can be an expensive operation and should be avoided where possible.
	 * 
	 * @param queryTypes This parameter indicates which configuration types should be queried by the search. E.g. streams only, or streams and baselines.
	 * @return This method will only return a list containing handles to IComponent items.
	 */
	List<IComponentHandle> getComponentsForConfigurationTypesContainingItem(IConfigurationAwareItemHandle itemHandle, Set<ConfigurationQueryType> queryTypes) throws TeamRepositoryException;
	
	/**
	 * This can be an expensive operation and should be avoided where possible.
	 * 
	 * @param baselineSets This parameter controls whether or not there should be a search over baselines.  If false, will 
	 * only return streams.
	 * @return This method will only return a list containing handles to IStream items (i.e. no baselines).
	 */
	List<IConfigurationHandle> getConfigurationsContainingState(IConfigurationAwareItemHandle itemHandle, boolean baselineSets) throws TeamRepositoryException;

	/**
	 * This can be an expensive operation and should be avoided where possible.
	 * 
	 * @param queryTypes This parameter indicates which configuration types should be queried by the search. E.g. streams only, or streams and baselines.
	 * @return This method will return a list containing handles to IStream and/or IBaseline items as indicated by the queryTypes parameter.
	 */
	List<IConfigurationHandle> getConfigurationsForConfigurationTypesContainingState(IConfigurationAwareItemHandle itemHandle, Set<ConfigurationQueryType> queryTypes) throws TeamRepositoryException;

	/**
	 * <p>Persists an item in the repository's common configuration in an auto-commiting 
	 * transaction.</p>
	 * <p>
	 * To save multiple states of an item within a single transaction you need
	 * to perform multiple modifications to your item within the same 
	 * {@link ITransaction}.
	 * </p>
	 * @param item The item to persist.
	 * @return The item that was persisted.  A new instance is returned instead of
	 * modifying <code>item</code> in-place.
	 */
	public <T extends IConfigurationAwareItem> T saveItemInCommonConfiguration(T item) throws TeamRepositoryException;

	/**
	 * <p>
	 * This method should be called from within an {@link ITransaction} to 
	 * persist changes to item.  It will use the repository's common configuration
	 * as the configuration context.
	 * </p>
	 * 
	 * @param item The item to persist.
	 * @return The handle to the item that was persisted.
	 */
	public IConfigurationAwareItemHandle saveItemInCommonConfigurationInTxn(IConfigurationAwareItem item) throws TeamRepositoryException;

	/**
	 * Checks whether a state of this work item can exist in that configuration
	 * based on sub/super-component relationships.
	 * 
	 * @see #getComponentsContainingState(IConfigurationAwareItemHandle, boolean)
	 * get the list of components that would make this true, if any
	 */
	public boolean isStateInConfiguration(IConfigurationAwareItemHandle itemHandle, IConfiguration config) throws TeamRepositoryException;
	
	/**
	 * Takes the change set as an IConfiguration, unlike fetchStateHandlesInChangeSet, which takes
	 * an IChangeSetHandle.
	 */
	public boolean isStateExplicitlyInChangeSet(IConfigurationAwareItemHandle itemHandle, IConfiguration changeSet) throws TeamRepositoryException;
	
	/**
	 * Fetches the handles of the configuration-aware resources in the specified change set. Does not return the actual resources.
	 * 
	 * @param changeSet the change set for which resources are to be fetched
	 * @return an array of the item handles in the change set
	 * @throws TeamRepositoryException
	 */
	public IConfigurationAwareItemHandle[] fetchStateHandlesInChangeSet(IChangeSetHandle changeSet) throws TeamRepositoryException;
	
	/**
	 * Gets the configuration that is currently representing the given item handle's subconfiguration,
	 * if one exists.  A workspace's subconfiguration is a generic configuration object that is created
	 * for it when the workspace is created.
	 * 
	 * @param item an item handle
	 * @return a handle to the subconfiguration of the given item, or <code>null</code> if it has none
	 * @throws TeamRepositoryException if there is some error retrieving the subconfiguration
	 * @throws IllegalArgumentException if the given item handle does not represent a configuration, or if it represents a version configuration
	 */
	public IConfigurationHandle getSubconfiguration(IConfigurationAwareItemHandle item) throws TeamRepositoryException;
	
	
	
	/**
	 * One entry of the lists returned by getItemHistory. All fields are final and set once in the
	 * constructor.
	 */
	public static class ItemHistoryRecord<T extends IConfigurationAwareItemHandle> {
		public final T stateHandle;  // State added in 'change'.
		public final IConfigurationHandle configuration;  // Configuration in which 'change' was performed.
		public final IChangeSetHandle changeSet;  // ChangeSet this state belongs to in 'configuration'.
		public final Timestamp timestamp;
		public final boolean isDeleted;
		public final IConfigurationHandle previousConfiguration;
		
		/**
		 * Stores each argument as given, with no null checks or copies. Timestamp is mutable, so a
		 * caller changing it later changes this record too.
		 */
		public ItemHistoryRecord(T stateHandle, IConfigurationHandle configuration, IChangeSetHandle changeSet, Timestamp timestamp, boolean isDeleted, IConfigurationHandle previousConfiguration) {
			this.stateHandle = stateHandle;
			this.configuration = configuration;
			this.changeSet = changeSet;
			this.timestamp = timestamp;
			this.isDeleted = isDeleted;
			this.previousConfiguration = previousConfiguration;
		}
	}
	/**
	 * Element type returned by getPredecessorConfigurations. Both fields are stored as given, with
	 * no copy of the Timestamp.
	 */
	public static class ConfigurationAndTimestamp {
		public final IConfigurationHandle configuration;
		public final Timestamp timestamp;
		
		public ConfigurationAndTimestamp(IConfigurationHandle configuration, Timestamp timestamp) {
			this.configuration = configuration;
			this.timestamp = timestamp;
		}
	}
}
