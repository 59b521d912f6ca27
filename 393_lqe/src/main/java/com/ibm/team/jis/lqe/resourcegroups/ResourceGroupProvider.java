/*
 * Combines the data source provider and the access context provider into one view by querying both
 * and merging their maps, data sources first. On a shared id, the access context group replaces
 * the data source one. An exception from either provider propagates, and no partial result is
 * returned.
 */
package com.ibm.team.jis.lqe.resourcegroups;

import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupProvider;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupProviderException;

import java.util.HashMap;
import java.util.Map;

/**
 * Resource groups provider that serves both data source resource groups and access contexts
 */
public class ResourceGroupProvider implements IResourceGroupProvider {
	private final DataSourceRGProvider dataSourceRGProvider;
	private final AccessContextRGProvider accessContextRGProvider;

	/**
	 * Neither argument is checked for null; a null provider fails on first use.
	 */
	public ResourceGroupProvider(DataSourceRGProvider dataSourceRGProvider, AccessContextRGProvider accessContextRGProvider) {
		this.dataSourceRGProvider = dataSourceRGProvider;
		this.accessContextRGProvider = accessContextRGProvider;
	}

	@Override
	public Map<String,IResourceGroup> getResourceGroups(boolean allowCached) throws ResourceGroupProviderException {
		Map<String,IResourceGroup> groups = new HashMap<String,IResourceGroup>();
		groups.putAll(this.dataSourceRGProvider.getResourceGroups(allowCached));
		groups.putAll(this.accessContextRGProvider.getResourceGroups(allowCached));
		return groups;
	}

	public Map<String,IResourceGroup> getChildGroups(String parentId, boolean allowCached) throws ResourceGroupProviderException {
		Map<String,IResourceGroup> childGroups = new HashMap<String,IResourceGroup>();
		childGroups.putAll(this.dataSourceRGProvider.getChildGroups(parentId, allowCached));
		// The access context provider rejects a null parentId with IllegalArgumentException, so
		// getChildGroups(null, ...) throws here even though the data source provider alone would
		// return an empty map.
		childGroups.putAll(this.accessContextRGProvider.getChildGroups(parentId, allowCached));
		return childGroups;
	}

	public Map<String, IResourceGroup> getAclGroups(String aclId, boolean allowCached) throws ResourceGroupProviderException {
		Map<String,IResourceGroup> childGroups = new HashMap<String,IResourceGroup>();
		childGroups.putAll(this.dataSourceRGProvider.getAclGroups(aclId, allowCached));
		childGroups.putAll(this.accessContextRGProvider.getAclGroups(aclId, allowCached));
		return childGroups;
	}
}
