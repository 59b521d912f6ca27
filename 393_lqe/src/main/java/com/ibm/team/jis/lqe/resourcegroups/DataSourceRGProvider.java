/*
 * Exposes data sources as resource groups: each TRS description becomes a DATASOURCE group keyed
 * by its URL and parented to the index group. Two fixed groups, the root and the index under it,
 * are added to every full result. Descriptions come from DataSources, either its in-memory view or
 * storage depending on allowCached. Data sources have no ACL groups, and change notifications need
 * no action because groups are rebuilt on every call.
 */
package com.ibm.team.jis.lqe.resourcegroups;

import com.ibm.team.integration.lqe.lib.indexer.IDataSourcesListener;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.resourcegroups.BasicResourceGroup;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupProvider;
import com.ibm.team.integration.lqe.lib.resourcegroups.RGConstants;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupProviderException;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupType;
import com.ibm.team.jis.lqe.indexer.DataSources;
import com.ibm.team.jis.lqe.indexer.TrsDescription;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("nls")
public class DataSourceRGProvider implements IResourceGroupProvider, IDataSourcesListener {

	private static final Log log = LogFactory.getLog(DataSourceRGProvider.class);

	private final String indexId;
	private final DataSources dataSources;

	/**
	 * Built once in the constructor and copied into every full result; the root has no parent and
	 * the index group's parent is the root.
	 */
	private final Map<String,IResourceGroup> defaultGroups = new HashMap<String,IResourceGroup>();

	public DataSourceRGProvider(DataSources dataSources) {
		if (dataSources == null) {
			throw new IllegalArgumentException("dataSources must not be null");
		}
		
		this.dataSources = dataSources;
		this.indexId = RGConstants.DEFAULT_INDEX_GROUP_ID;

		defaultGroups.put(RGConstants.ROOT_GROUP_ID, new BasicResourceGroup(RGConstants.ROOT_GROUP_ID, null, null, null, null, ResourceGroupType.ROOT));
		defaultGroups.put(RGConstants.DEFAULT_INDEX_GROUP_ID, new BasicResourceGroup(RGConstants.DEFAULT_INDEX_GROUP_ID, RGConstants.ROOT_GROUP_ID, "LQE Index", null, null, ResourceGroupType.INDEX));
	}

	/**
	 * Protected so a subclass can return another id; this id is both the parent of every data
	 * source group and the only parentId for which getChildGroups returns anything.
	 */
	protected String getIndexId() {
		return this.indexId;
	}
	
	@Override
	public Map<String,IResourceGroup> getResourceGroups(boolean allowCached) throws ResourceGroupProviderException {
		try {
			return allowCached ? 
					getResourceGroups(dataSources.getTrsDescriptions()) : 
						getResourceGroups(dataSources.getTrsDescriptionsFromStorage());
		} catch (IOException e) {
			throw new ResourceGroupProviderException(e);
		}
	}

	public Map<String,IResourceGroup> getChildGroups(String parentId, boolean allowCached) throws ResourceGroupProviderException {
		// For the index id this returns the full result of getResourceGroups, which also holds the
		// root and index groups themselves; any other parentId, including null, yields an empty
		// map.
		return getIndexId().equals(parentId) ? getResourceGroups(allowCached) : new HashMap<String,IResourceGroup>();
	}

	/**
	 * Return all the resource groups
	 * @return groups
	 */
	private Map<String,IResourceGroup> getResourceGroups(Map<String,TrsDescription> trsDescriptions) {
		Map<String,IResourceGroup> groups = new HashMap<String,IResourceGroup>(trsDescriptions.size());
		// Add the data source resource groups
		for (TrsDescription trsDesc : trsDescriptions.values()) {
			groups.put(trsDesc.getUrl(),createDataSourceRG(trsDesc));
		}
		// Add the default resource groups
		groups.putAll(defaultGroups);
		return groups;
	}

	/**
	 * Create a data source resource group
	 * @param trsDesc
	 * @return dsrg
	 */
	private IResourceGroup createDataSourceRG(TrsDescription trsDesc) {
		IResourceGroup rg = new BasicResourceGroup(trsDesc.getUrl(), getIndexId(), null, trsDesc.getLabel(), null, ResourceGroupType.DATASOURCE);
		return rg;
	}

	@Override
	public void addedDataSource(ITrsDescription added) {
		//No implementation required
	}

	@Override
	public void updatedDataSource(ITrsDescription updated) {
		//No implementation required
	}

	@Override
	public void removedDataSource(String removed) {
		//No implementation required
	}

	public Map<String, IResourceGroup> getAclGroups(String aclId, boolean allowCached) throws ResourceGroupProviderException {
		// No acl groups available for data sources
		return new HashMap<String, IResourceGroup>();
	}

}
