/*
 * Converts dataset names to repository item UUIDs and back for the zos platform, as a build engine
 * resource. init loads the cache item through BuildCacheFactoryEE.loadDataset, and the two lookups
 * read it, so init must come first.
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
 * Function for converting logical resource names to uuid of Datasets.
 * <p>
 *
 */
public class BuildEngineResourceDataset implements IBuildEngineResource {
	
	/**
	 * Null until init. It uses the model ISystemDefinition, not the imported one that supplies
	 * Platform.
	 */
	private IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> datasetCacheItem;
	private final ISystemDefinition.Platform platform = ISystemDefinition.Platform.zos;

	@Override
	public void init(ITeamRepository repository, IProcessArea processArea,
			IDebugger dbg) throws TeamRepositoryException {

		datasetCacheItem = BuildCacheFactoryEE.loadDataset(repository, processArea, platform, dbg);
	}

	@Override
	public IBuildCacheItem<?> getCacheItem() {
		return datasetCacheItem;
	}

	@Override
	public String getDerivedPropertyValue(String originalName) {
	    
		// Returns early on a hit. " ABC " is trimmed to "ABC" before matching, and an unknown name
		// falls through to null.
		if(datasetCacheItem.containsName(originalName.trim())){
			return datasetCacheItem.getName(originalName.trim()).getItemId().getUuidValue();
		}
		return null;
		
	}

	@Override
	public String getOriginalPropertyValue(String derivedValue) {
		String result = null;
		// The UUID is not trimmed.
		if(datasetCacheItem.containsUuid(derivedValue)){
			result = datasetCacheItem.getUuid(derivedValue).getName();
		}
		return result;
	}

}
