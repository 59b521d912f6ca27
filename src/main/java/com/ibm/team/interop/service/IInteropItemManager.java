package com.ibm.team.interop.service;

import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;
import java.util.Map;

/**
 * Client-implemented manager for Jazz work items.
 */
public interface IInteropItemManager extends IInteropRepositoryManager {
	/**
	 * Gets the descriptors for the types of external objects that may be
	 * synced into Jazz work items (e.g. RTC defects into ClearQuest defects).
	 * <p>
	 * When an external object is synchronized with a Jazz work item, the
	 * object is specified via its URI. The type information is used to
	 * determine the work item type that will be used when creating work items
	 * to be synced. The property setting information is used to determine
	 * additional property settings that are required.
	 * @param processArea the target project area
	 * @return descriptors for types of external objects that may be synced into
	 *     Jazz work items
	 */
	public ITypeInfoDTO[] getSupportedTypeInfo(IProcessArea processArea);
	
	/**
	 * Generates the work item type configuration for a set of work item types.
	 * The external type names and attribute names must match the mapped names
	 * that would be given for the original work item type for this method to
	 * locate the matching work item type.
	 * <p>
	 * This method is called to translate another team's type information
	 * to information understood by this process area, for example from ClearCase
	 * activities to Platform work items.   The connector implementor must correctly 
	 * provide the matching work item types.  This method shall return the read/write 
	 * friendly type info so that it can be directly added to the IProjectAreaHandle
	 * without having to do further processing of the returned type info.
	 * @param processArea the project area with the types of interest
	 * @param externalTypeInfo an array of type info DTOs representing work item types
	 * @return an array of type info DTOs that are read/write friendly to add to a project configuration
	 */
	public ITypeInfoDTO[] generateTypeConfiguration(IProcessArea processArea, ITypeInfoDTO[] externalTypeInfo);
	
	/**
	 * Gets the project areas with work item types that can map to <code>URI</code>.
	 * @param itemHandle the handle for the work item
	 * @throws TeamRepositoryException 
	 */
	public IProcessArea getProcessArea(IItemHandle itemHandle) throws TeamRepositoryException;

	/**
	 * Gets the work item corresponding to the external object specified by the
	 * property values. The item is expected to be unique. The
	 * property names will also appear in <code>propertyNames</code> on the
	 * <code>synchronizeWorkitem(..)</code> operation, which synchronizes Jazz
	 * work items and external repository objects.
	 * @param properties property values to satisfy (external property name -&gt; value)
	 * @param projectArea the project area of interest
	 * @param preferences preferences controlling the synchronization process
	 * @return the work item found or <code>null</code> if no item is found
	 * @throws TeamRepositoryException 
	 */
	public IItemHandle findItem(Map<String, ?> properties, IProcessArea projectArea, Map<String, ?> preferences) throws TeamRepositoryException;
	
	/**
	 * Creates a work item with the given property values
	 * in the specified project area.
	 * <p>
	 * This is a callback that is used to create a work item in a project area
	 * using the external properties. If the Jazz server team does not have a
	 * non-workflow interface for creating a non-saved instance of the
	 * work item type, then this method should return <code>null</code>.
	 * @param properties property values to satisfy (external property name -&gt; value)
	 * @param processArea the project area of interest
	 * @param preferences preferences controlling the synchronization process
	 * @return EMF Object representing the new work item, or <code>null</code>
	 */
	public IItem createItem(Map<String, ?> properties, IProcessArea processArea, Map<String, ?> preferences);

	/**
	 * Gets the list of Jazz item properties corresponding to a specified list
	 * of external object properties, if any. The returned list may have more,
	 * fewer, or the same number of items, depending, for example, on whether
	 * the mapping consolidates or splits external properties across Jazz
	 * properties.
	 * @param propertyNames a list of property names of synchronized objects
	 * @return a list of property names to sync or <code>null</code>
	 */
	public List<String> getItemPropertyNames(List<String> propertyNames);

	/**
	 * Gets a map containing Jazz work item property data.
	 * @param item item from which to extract state
	 * @param propertyNames list of property names on which states are retrieved.
	 * @param preferences preferences controlling the synchronization process
	 * @return a map (work item property name -&gt; value) holding the
	 *     property data
	 * @throws TeamRepositoryException 
	 */
	public Map<String, ?> getState(IItem item, List<String> propertyNames, Map<String, ?> preferences) throws TeamRepositoryException;

	/**
	 * Updates the given work item's state with the given state (property
	 * values). Users are expected to save the work item after calling this
	 * method.
	 * @param item item to update
	 * @param state state (work item property name -&gt; value) that defines the
	 *     update
	 * @param processArea the project area of interest
	 * @param preferences preferences controlling the synchronization process
	 * @return the saved work item
	 * @throws TeamRepositoryException 
	 */
	public IItem saveState(IItem item, Map<String, ?> state, IProcessArea processArea, Map<String, ?> preferences) throws TeamRepositoryException;

	/**
	 * Indicates whether the given Jazz work item property has a history (and
	 * therefore can be versioned).
	 * @param propertyName work item property name
	 * @return <code>true</code> if the property has a history;
	 *     <code>false</code> otherwise
	 */
	public boolean propertyHasHistory(String propertyName);

	/**
	 * Indicates whether <code>syncRule</code> applies to the synchronized
	 * external object linked to <code>itemHandle</code>.
	 * @param syncRule the synchronization rule
	 * @param itemHandle the work item handle
	 * @return <code>true</code> if the sync rule should apply to the
	 *     synchronized external object linked to <code>itemHandle</code>;
	 *     <code>false</code> otherwise
	 * @throws TeamRepositoryException 
	 */
	public boolean syncRuleApplies(ISyncRule syncRule, IItemHandle itemHandle) throws TeamRepositoryException;
}
