/*
 * Converts dataset names to repository item UUIDs and back for the zos platform, like
 * BuildEngineResourceDataset. Here init passes an extra Integer argument of 3 to
 * BuildCacheFactoryEE.loadDataset, so the cache holds whatever that loader selects for it. init
 * must precede both lookups.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.client.IBuildEngineResource;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Function for converting logical resource names to uuid of existing Datasets.
 * <p>
 *
 */
public class BuildEngineResourceDatasetExisting implements IBuildEngineResource {
	
	private IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> datasetCacheItem;
	private final ISystemDefinition.Platform platform = ISystemDefinition.Platform.zos;

	@Override
	public void init(ITeamRepository repository, IProcessArea processArea,
			IDebugger dbg) throws TeamRepositoryException {

		// The Integer 3 is the only difference from the four-argument call in
		// BuildEngineResourceDataset.
		datasetCacheItem = BuildCacheFactoryEE.loadDataset(repository, processArea, platform, Integer.valueOf(3), dbg);
	}

	@Override
	public IBuildCacheItem<?> getCacheItem() {
		return datasetCacheItem;
	}

	@Override
	public String getDerivedPropertyValue(String originalName) {
	    
		// The name is trimmed, so " ABC " matches "ABC". A miss returns null.
		if(datasetCacheItem.containsName(originalName.trim())){
			return datasetCacheItem.getName(originalName.trim()).getItemId().getUuidValue();
		}
		return null;
		
	}

	@Override
	public String getOriginalPropertyValue(String derivedValue) {
		String result = null;
		// UUIDs are matched untrimmed.
		if(datasetCacheItem.containsUuid(derivedValue)){
			result = datasetCacheItem.getUuid(derivedValue).getName();
		}
		return result;
	}

}
