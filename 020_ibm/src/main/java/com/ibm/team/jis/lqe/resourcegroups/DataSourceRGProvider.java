/*
 * Presents the configured data sources as a flat resource group tree with three levels. At the top
 * is a fixed root group, below it a default index group, and below that one data-source group per
 * TRS description. Both the full listing and the index group's child listing rebuild this map from
 * DataSources on every call. The groups come from either the cached descriptions or those read
 * from storage. No ACL groups are produced, and all three data-source change callbacks do nothing.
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

public class DataSourceRGProvider implements IResourceGroupProvider, IDataSourcesListener {
	private static final Log log = LogFactory.getLog(DataSourceRGProvider.class);
	private final String indexId;
	private final DataSources dataSources;
	/**
	 * Holds the root and default index groups. They are built once in the constructor and merged
	 * into every result map.
	 */
	private final Map<String, IResourceGroup> defaultGroups = new HashMap<String, IResourceGroup>();

	public DataSourceRGProvider(DataSources dataSources) {
		if (dataSources == null) {
			throw new IllegalArgumentException("dataSources must not be null"); //$NON-NLS-1$
		}
		this.dataSources = dataSources;
		// The index id is fixed to the default index group id. Data-source groups name it as their
		// parent, and getChildGroups matches against it.
		indexId = RGConstants.DEFAULT_INDEX_GROUP_ID;
		defaultGroups.put(RGConstants.ROOT_GROUP_ID, 
				new BasicResourceGroup(RGConstants.ROOT_GROUP_ID, null, null, null, null, ResourceGroupType.ROOT));
		defaultGroups.put(RGConstants.DEFAULT_INDEX_GROUP_ID,
				new BasicResourceGroup(RGConstants.DEFAULT_INDEX_GROUP_ID, RGConstants.ROOT_GROUP_ID, "LQE Index", null, null, ResourceGroupType.INDEX)); //$NON-NLS-1$
	}

	protected String getIndexId() {
		return indexId;
	}

	public Map<String,IResourceGroup> getResourceGroups(boolean allowCached) throws ResourceGroupProviderException {
		try {
			// When allowCached is true the in-memory descriptions are used; otherwise they are
			// read from storage. An IOException from either path is wrapped in
			// ResourceGroupProviderException.
			return allowCached ? getResourceGroups(dataSources.getTrsDescriptions()) : getResourceGroups(dataSources.getTrsDescriptionsFromStorage());
		}
		catch (IOException e) {
			throw new ResourceGroupProviderException(e);
		}
	}

	public Map<String,IResourceGroup> getChildGroups(String resourceGroupId, boolean allowCached) throws ResourceGroupProviderException {
		// Only the index id has children here, and it returns the whole group map, including the
		// root and index groups themselves. Any other id, including the root, gets a new empty
		// map.
		return getIndexId().equals(resourceGroupId) ? getResourceGroups(allowCached) : new HashMap<String,IResourceGroup>();
	}

	private Map<String,IResourceGroup> getResourceGroups(Map<String,TrsDescription> trsDescriptions) {
		Map<String,IResourceGroup> groups = new HashMap<String,IResourceGroup>(trsDescriptions.size());
		for (TrsDescription trsDesc : trsDescriptions.values()) {
			groups.put(trsDesc.getUrl(), createDataSourceRG(trsDesc));
		}
		// The fixed groups are added last, so a TRS URL equal to the root or index id would be
		// replaced by the fixed group.
		groups.putAll(defaultGroups);
		return groups;
	}

	private IResourceGroup createDataSourceRG(TrsDescription trsDesc) {
		// The group id is the TRS URL, its parent is the index group, and its type is DATASOURCE.
		IResourceGroup rg = new BasicResourceGroup(trsDesc.getUrl(), getIndexId(), null, trsDesc.getLabel(), null, ResourceGroupType.DATASOURCE);
		return rg;
	}

	public Map<String, IResourceGroup> getAclGroups(String aclGroupId,
			boolean allowCached) throws ResourceGroupProviderException {
		// This always returns a new, empty map.
		return new HashMap<String, IResourceGroup>();
	}

	public void addedDataSource(ITrsDescription added) {
		// do nothing
	}

	public void updatedDataSource(ITrsDescription updated) {
		// do nothing
	}

	public void removedDataSource(String removed) {
		// do nothing
	}

}
