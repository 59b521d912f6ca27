/*
 * Converts translator names to repository item UUIDs and back for the zos platform. init loads the
 * cache item through BuildCacheFactoryEE.loadTranslator, and both lookups read it, so init has to
 * be called before either one.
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
 * Function for converting logical resource names to uuid of translators specific for Z.
 * <p>
 *
 */
public class BuildDefinitionResourceTranslatorZos implements IBuildDefinitionResource {
	
	/**
	 * Null until init. It is typed with the model ISystemDefinition rather than the imported one
	 * used for Platform.
	 */
	private IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> translatorCacheItem;
	private final ISystemDefinition.Platform platform = ISystemDefinition.Platform.zos;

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
		// The trimmed name is used for both the check and the fetch, so " ABC " matches "ABC".
		// Misses return null.
		if(translatorCacheItem.containsName(originalValue.trim())){
			result = translatorCacheItem.getName(originalValue.trim()).getItemId().getUuidValue();
		}
		
		return result;
	}

	@Override
	public String getOriginalPropertyValue(String derivedValue) {
		String result = null;
		// The UUID is matched as passed, without trimming.
		if(translatorCacheItem.containsUuid(derivedValue)){
			result = translatorCacheItem.getUuid(derivedValue).getName();
		}
		return result;
	}
	

}
