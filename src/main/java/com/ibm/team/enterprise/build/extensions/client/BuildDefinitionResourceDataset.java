/*
 * Translates between z/OS dataset definition names and their UUID strings, using a dataset cache
 * item loaded in init. init must run before either lookup, since both read the cache item it
 * assigns. getDerivedPropertyValue maps a name to a UUID and getOriginalPropertyValue maps a UUID
 * back to a name, and each returns null when the cache has no match.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.client.IBuildDefinitionResource;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

public class BuildDefinitionResourceDataset implements IBuildDefinitionResource {

	private IBuildCacheItem<ISystemDefinition> datasetCacheItem;
	private final Platform platform = Platform.zos;
	
	public void init(ITeamRepository repository, IProcessArea processArea, IDebugger dbg) throws TeamRepositoryException {
		datasetCacheItem = BuildCacheFactoryEE.loadDataset(repository, processArea, platform, dbg);
	}

	public IBuildCacheItem<?> getCacheItem() {
		return datasetCacheItem;
	}

	public String getDerivedPropertyValue(String originalValue) {
		String result = null;
		
		// originalValue must be non-null; it is trimmed before both the check and the lookup, so "
		// X " and "X" find the same definition.
		if (datasetCacheItem.containsName(originalValue.trim())) {
			result = ((ISystemDefinition)datasetCacheItem.getName(originalValue.trim())).getItemId().getUuidValue();
		}
		
		return result;
	}
	
	public String getOriginalPropertyValue(String derivedValue) {
		String result = null;
		
		// The UUID is not trimmed, so it must match the cache key exactly.
		if (datasetCacheItem.containsUuid(derivedValue)) {
			result = ((ISystemDefinition)datasetCacheItem.getUuid(derivedValue)).getName();
		}
		
		return result;
	}

}
