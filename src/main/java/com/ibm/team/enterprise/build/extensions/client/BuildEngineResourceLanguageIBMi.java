/*
 * Converts language names to repository item UUIDs and back for the ibmi platform, with both
 * lookups reading a cache item loaded by init through BuildCacheFactoryEE.loadLanguage. Calling
 * either lookup before init dereferences a null field and throws.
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
 * Function for converting logical resource names to uuid of User Defined Languages specific for IBM i.
 * <p>
 *
 */
public class BuildEngineResourceLanguageIBMi implements IBuildEngineResource {
	
	/**
	 * Typed with the model ISystemDefinition, distinct from the imported one that supplies
	 * Platform.
	 */
	private IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> languageCacheItem;
	private final ISystemDefinition.Platform platform = ISystemDefinition.Platform.ibmi;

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
		// Trimmed on both calls, so " ABC " matches "ABC". A null name throws, and an unknown name
		// gives null.
		if(languageCacheItem.containsName(originalValue.trim())){
			result = languageCacheItem.getName(originalValue.trim()).getItemId().getUuidValue();
		}
		
		return result;
	}

	@Override
	public String getOriginalPropertyValue(String derivedValue) {
		String result = null;
		// The UUID must match exactly; it is not trimmed.
		if(languageCacheItem.containsUuid(derivedValue)){
			result = languageCacheItem.getUuid(derivedValue).getName();
		}
		return result;
	}
	

}
