package com.ibm.team.integration.lqe.lib.resourcegroups;

import java.util.Map;

/**
 * Abstraction of a provider of resource groups. Implementations of this interface are technology
 * specific and are responsible to retrieve the defined groups from the user directory or a
 * persistent storage.
 */
public interface IResourceGroupProvider {

	/**
	 * The provider MUST return a map of {@link IResourceGroup}.
	 * 
	 * @param forceRefresh
	 *            pass true to force reload from the underlying data storage; otherwise, false
	 * @return a map of resource groups
	 * @throws ResourceGroupProviderException
	 */
	public Map<String, IResourceGroup> getResourceGroups(boolean forceRefresh)
			throws ResourceGroupProviderException;

	/**
	 * Returns the groups under the given parent. forceRefresh has the same meaning as in
	 * getResourceGroups.
	 */
	public Map<String, IResourceGroup> getChildGroups(String parentGroupID, boolean forceRefresh)
			throws ResourceGroupProviderException;

}
