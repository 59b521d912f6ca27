/*
 * Converts translator names to repository item UUIDs and back, using a cache item that init loads
 * through BuildCacheFactoryEE.loadTranslator with a null platform. init must run first, since both
 * lookups read the cache field.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.client.IBuildDefinitionResource;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Function for converting logical resource names to uuid of translators independent of platform.
 * <p>
 *
 */
public class BuildDefinitionResourceTranslator implements IBuildDefinitionResource {
	
	/**
	 * The imported ISystemDefinition here is the model type. Platform comes from the other
	 * ISystemDefinition, which is named in full below.
	 */
	private IBuildCacheItem<ISystemDefinition> translatorCacheItem;
	/**
	 * Always null and passed as is to loadTranslator. How a null platform is handled is up to that
	 * loader.
	 */
	private final com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform platform = null;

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
		// The name is trimmed for lookup, and an unknown name returns null.
		if(translatorCacheItem.containsName(originalValue.trim())){
			result = translatorCacheItem.getName(originalValue.trim()).getItemId().getUuidValue();
		}
		
		return result;
	}

	@Override
	public String getOriginalPropertyValue(String derivedValue) {
		String result = null;
		if(translatorCacheItem.containsUuid(derivedValue)){
			result = translatorCacheItem.getUuid(derivedValue).getName();
		}
		return result;
	}
	

}
