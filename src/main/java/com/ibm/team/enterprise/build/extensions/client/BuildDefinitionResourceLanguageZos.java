/*
 * Converts language names to repository item UUIDs and back for the zos platform, looking both up
 * in a cache item that init loads via BuildCacheFactoryEE.loadLanguage. Call init first, since
 * until then the cache field is null and the lookups throw.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.client.IBuildDefinitionResource;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Function for converting logical resource names to uuid of User Defined Languages.
 * <p>
 *
 */
public class BuildDefinitionResourceLanguageZos implements IBuildDefinitionResource {
	
	/**
	 * Uses the model ISystemDefinition, a different type from the imported one that supplies
	 * Platform, so it is written out in full.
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
		// Both calls use the trimmed name, so " ABC " matches a cached "ABC". An unknown name
		// yields null, and a null name throws here.
		if(languageCacheItem.containsName(originalValue.trim())){
			result = languageCacheItem.getName(originalValue.trim()).getItemId().getUuidValue();
		}
		
		return result;
	}

	@Override
	public String getOriginalPropertyValue(String derivedValue) {
		String result = null;
		// The UUID is matched untrimmed.
		if(languageCacheItem.containsUuid(derivedValue)){
			result = languageCacheItem.getUuid(derivedValue).getName();
		}
		return result;
	}
	

}
