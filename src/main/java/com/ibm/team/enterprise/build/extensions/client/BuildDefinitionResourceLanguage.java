/*
 * Translates between language definition names and their UUID strings, using a language cache item
 * loaded in init with a null platform. init must run before either lookup, since both read the
 * cache item it assigns. getDerivedPropertyValue maps a trimmed name to a UUID and
 * getOriginalPropertyValue maps a UUID back to a name, returning null when there is no match.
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

public class BuildDefinitionResourceLanguage
	implements IBuildDefinitionResource {

	private IBuildCacheItem<ISystemDefinition> languageCacheItem;
	private final Platform platform = null;
	
	public void init(ITeamRepository repository, IProcessArea processArea, IDebugger dbg) throws TeamRepositoryException {
		languageCacheItem = BuildCacheFactoryEE.loadLanguage(repository, processArea, platform, dbg);
	}

	public IBuildCacheItem<?> getCacheItem() {
		return languageCacheItem;
	}

	public String getDerivedPropertyValue(String originalValue) {
		String result = null;
		
		// originalValue must be non-null; trimming means " X " and "X" resolve to the same
		// definition.
		if (languageCacheItem.containsName(originalValue.trim())) {
			result = ((ISystemDefinition)languageCacheItem.getName(originalValue.trim())).getItemId().getUuidValue();
		}
		
		return result;
	}
	
	public String getOriginalPropertyValue(String derivedValue) {
		String result = null;
		
		// The UUID is used without trimming, so it must match the cache key exactly.
		if (languageCacheItem.containsUuid(derivedValue)) {
			result = ((ISystemDefinition)languageCacheItem.getUuid(derivedValue)).getName();
		}
		
		return result;
	}

}
