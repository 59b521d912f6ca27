/*
 * Converts translator names to repository item UUIDs and back for the ibmi platform, with both
 * lookups reading a cache item that init fills via BuildCacheFactoryEE.loadTranslator. Until init
 * runs the cache field is null, and the lookups would throw a NullPointerException.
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
 * Function for converting logical resource names to uuid of translators specific for IBM i.
 * <p>
 *
 */
public class BuildDefinitionResourceTranslatorIBMi implements IBuildDefinitionResource {
	
	/**
	 * Uses the model ISystemDefinition, distinct from the imported ISystemDefinition that supplies
	 * Platform.
	 */
	private IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> translatorCacheItem;
	private final ISystemDefinition.Platform platform = ISystemDefinition.Platform.ibmi;

	@Override
	public void init(ITeamRepository repository, IProcessArea processArea,
			IDebugger dbg) throws TeamRepositoryException {
		translatorCacheItem = BuildCacheFactoryEE.loadTranslator(repository, processArea, platform, dbg);
		
	}

	@Override
	public IBuildCacheItem<?> getCacheItem() {
		return translatorCacheItem;
	}

	@Override
	public String getDerivedPropertyValue(String originalValue) {
		String result = null;
		// Trimming on both calls means " ABC " matches "ABC". A null name throws, and an unknown
		// one gives null.
		if(translatorCacheItem.containsName(originalValue.trim())){
			result = translatorCacheItem.getName(originalValue.trim()).getItemId().getUuidValue();
		}
		
		return result;
	}

	@Override
	public String getOriginalPropertyValue(String derivedValue) {
		String result = null;
		// Only an exact, untrimmed UUID is found; otherwise the result is null.
		if(translatorCacheItem.containsUuid(derivedValue)){
			result = translatorCacheItem.getUuid(derivedValue).getName();
		}
		return result;
	}
	

}
