/*
 * Converts language names to repository item UUIDs and back for the zos platform, as a build
 * engine resource. init loads the cache item via BuildCacheFactoryEE.loadLanguage, and both
 * lookups read it, so init must run first.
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
 * Function for converting logical resource names to uuid of User Defined Languages specific for Z.
 * <p>
 *
 */
public class BuildEngineResourceLanguageZos implements IBuildEngineResource {
	
	/**
	 * Null until init. The model ISystemDefinition here differs from the imported
	 * ISystemDefinition used for Platform.
	 */
	private IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> languageCacheItem;
	private final ISystemDefinition.Platform platform = ISystemDefinition.Platform.zos;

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
		// The name is trimmed for both the check and the fetch, so " ABC " matches "ABC". A miss
		// returns null.
		if(languageCacheItem.containsName(originalValue.trim())){
			result = languageCacheItem.getName(originalValue.trim()).getItemId().getUuidValue();
		}
		
		return result;
	}

	@Override
	public String getOriginalPropertyValue(String derivedValue) {
		String result = null;
		// The UUID is compared untrimmed, and an unknown one returns null.
		if(languageCacheItem.containsUuid(derivedValue)){
			result = languageCacheItem.getUuid(derivedValue).getName();
		}
		return result;
	}
	

}
