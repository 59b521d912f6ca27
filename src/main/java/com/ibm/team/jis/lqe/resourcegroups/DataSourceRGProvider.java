/*
 * Builds a flat map of resource groups made of two fixed groups, a root and an index group under
 * it, plus one data-source group for each TRS description. Each data-source group is keyed by the
 * description's URL and has the index group as its parent. The allowCached flag chooses between
 * the in-memory descriptions and descriptions read from storage. Only the index group is treated
 * as having children.
 */
package com.ibm.team.jis.lqe.resourcegroups;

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

public class DataSourceRGProvider implements IResourceGroupProvider {

	private static final Log log = LogFactory.getLog(DataSourceRGProvider.class);
	
	private final String indexId;
	
	private final DataSources dataSources;

	private final Map<String,IResourceGroup> defaultGroups = new HashMap<String, IResourceGroup>();
	
	public DataSourceRGProvider(DataSources dataSources) {
		if(dataSources == null)
			throw new IllegalArgumentException("dataSources must not be null");
		this.dataSources = dataSources;
		indexId = RGConstants.DEFAULT_INDEX_GROUP_ID;
        // Both default groups are built once here and copied into every result map; the root has
        // no parent and no label.
        defaultGroups.put(RGConstants.ROOT_GROUP_ID, new BasicResourceGroup(RGConstants.ROOT_GROUP_ID, null, null,
				null, ResourceGroupType.ROOT));

		defaultGroups.put(RGConstants.DEFAULT_INDEX_GROUP_ID, new BasicResourceGroup(RGConstants.DEFAULT_INDEX_GROUP_ID,
                RGConstants.ROOT_GROUP_ID, "LQE Index", null, ResourceGroupType.INDEX));
	}

	protected String getIndexId() {
		return indexId;
	}

	@Override
	public Map<String, IResourceGroup> getResourceGroups(boolean allowCached) throws ResourceGroupProviderException {
		try {
			// When allowCached is true the in-memory descriptions are used, otherwise they are
			// read from storage; an IOException from either path is rethrown as
			// ResourceGroupProviderException.
			return allowCached ? getResourceGroups(dataSources.getTrsDescriptions())
					: getResourceGroups(dataSources.getTrsDescriptionsFromStorage());
		} catch (IOException e) {
			throw new ResourceGroupProviderException(e);
		}
	}

	public Map<String,IResourceGroup> getChildGroups(String parentId, boolean allowCached) throws ResourceGroupProviderException {
		// For any parent other than the index id, including null, this returns a new empty map
		// without reading any descriptions.
		return getIndexId().equals(parentId) ? getResourceGroups(allowCached) : new HashMap<String,IResourceGroup>();
	}

	private Map<String,IResourceGroup> getResourceGroups(Map<String, TrsDescription> trsDescriptions) {
		// The map is sized for the descriptions only, even though the two default groups are added
		// after them.
		Map<String,IResourceGroup> groups = new HashMap<String,IResourceGroup>(trsDescriptions.size());
		for (TrsDescription trsDesc : trsDescriptions.values()) {
			groups.put(trsDesc.getUrl(), createDataSourceRG(trsDesc));
		}
		// The default groups are added last, so a description whose URL equals the root or index
		// id is replaced by the default group.
		groups.putAll(defaultGroups);
		return groups;
	}
	
	private IResourceGroup createDataSourceRG(TrsDescription trsDesc) {
		IResourceGroup rg = new BasicResourceGroup(trsDesc.getUrl(), getIndexId(),
				trsDesc.getLabel(), null, ResourceGroupType.DATASOURCE);
		return rg;
	}
}
