/*
 * Converts language names to repository item UUIDs and back, using a cache item that init loads
 * through BuildCacheFactoryEE.loadLanguage with a null platform. Both lookups read that field, so
 * init must be called before them.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.client.IBuildEngineResource;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Function for converting logical resource names to uuid of User Defined Languages.
 * <p>
 *
 */
public class BuildEngineResourceLanguage implements IBuildEngineResource {
	
	/**
	 * This ISystemDefinition is the model type. Platform below comes from the other
	 * ISystemDefinition, hence its full name.
	 */
	private IBuildCacheItem<ISystemDefinition> languageCacheItem;
	/**
	 * Always null and handed to loadLanguage unchanged. That loader decides what a null platform
	 * selects.
	 */
	private final com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform platform = null;

	@Override
	public void init(ITeamRepository repository, IProcessArea processArea,
			IDebugger dbg) throws TeamRepositoryException {
		languageCacheItem = BuildCacheFactoryEE.loadLanguage(repository, processArea, platform, dbg);
		
	}

	@Override
	public IBuildCacheItem<?> getCacheItem() {
		return languageCacheItem;
	}

	@Override
	public String getDerivedPropertyValue(String originalValue) {
		String result = null;
		// The name is trimmed for both calls, and an unknown name yields null.
		if(languageCacheItem.containsName(originalValue.trim())){
			result = languageCacheItem.getName(originalValue.trim()).getItemId().getUuidValue();
		}
		
		return result;
	}

	@Override
	public String getOriginalPropertyValue(String derivedValue) {
		String result = null;
		if(languageCacheItem.containsUuid(derivedValue)){
			result = languageCacheItem.getUuid(derivedValue).getName();
		}
		return result;
	}
	

}
