/*
 * Merges the groups from a data-source provider and an access-context provider into one new map,
 * for both full and child lookups. The data-source provider is queried first. An exception from
 * either provider propagates, so no partial map is returned.
 */
package com.ibm.team.jis.lqe.resourcegroups;

import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupProvider;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupProviderException;

import java.util.HashMap;
import java.util.Map;

public class ResourceGroupProvider implements IResourceGroupProvider {
	
	private final DataSourceRGProvider dataSourceRGProvider;
	private final AccessContextRGProvider accessContextRGProvider;

	public ResourceGroupProvider(DataSourceRGProvider dataSourceRGProvider, AccessContextRGProvider accessContextRGProvider) {
		this.dataSourceRGProvider = dataSourceRGProvider;
		this.accessContextRGProvider = accessContextRGProvider;
	}
	
	@Override
	public Map<String, IResourceGroup> getResourceGroups(boolean allowCached) throws ResourceGroupProviderException {
		Map<String, IResourceGroup> groups = new HashMap<String, IResourceGroup>();
		groups.putAll(dataSourceRGProvider.getResourceGroups(allowCached));
		// Access-context groups are added second, so on a key shared by both providers the
		// access-context group replaces the data-source one.
		groups.putAll(accessContextRGProvider.getResourceGroups(allowCached));
		return groups;
	}

	public Map<String, IResourceGroup> getChildGroups(String parentId, boolean allowCached)
			throws ResourceGroupProviderException {
		Map<String, IResourceGroup> childGroups = new HashMap<String, IResourceGroup>();
		// The same ordering applies to child groups, so the access-context child wins on a shared
		// key.
		childGroups.putAll(dataSourceRGProvider.getChildGroups(parentId, allowCached));
		childGroups.putAll(accessContextRGProvider.getChildGroups(parentId, allowCached));
		return childGroups;
	}
}
