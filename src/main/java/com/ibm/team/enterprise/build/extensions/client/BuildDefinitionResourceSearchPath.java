/*
 * Converts search path names to repository item UUIDs and back for the ibmi platform, reading both
 * directions from one cache item that init loads through BuildCacheFactoryEE.loadSearchPath. Both
 * lookups dereference that field, so init must be called before them.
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
 * Function for converting logical resource names to uuid of Search Paths.
 * <p>
 *
 */
public class BuildDefinitionResourceSearchPath implements IBuildDefinitionResource {
	
	/**
	 * Null until init. The model ISystemDefinition type here differs from the imported
	 * ISystemDefinition used for Platform.
	 */
	private IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> searchpathCacheItem;
	private final ISystemDefinition.Platform platform = ISystemDefinition.Platform.ibmi;

	@Override
	public void init(ITeamRepository repository, IProcessArea processArea,
			IDebugger dbg) throws TeamRepositoryException {
		searchpathCacheItem = BuildCacheFactoryEE.loadSearchPath(repository, processArea, platform, dbg);
		
	}

	@Override
	public IBuildCacheItem<?> getCacheItem() {
		return searchpathCacheItem;
	}

	@Override
	public String getDerivedPropertyValue(String originalValue) {
		String result = null;
		// Both the check and the fetch use the trimmed name, so " ABC " resolves like "ABC". If
		// the name is absent, null is returned.
		if(searchpathCacheItem.containsName(originalValue.trim())){
			result = searchpathCacheItem.getName(originalValue.trim()).getItemId().getUuidValue();
		}
		
		return result;
	}

	@Override
	public String getOriginalPropertyValue(String derivedValue) {
		String result = null;
		// The UUID is not trimmed.
		if(searchpathCacheItem.containsUuid(derivedValue)){
			result = searchpathCacheItem.getUuid(derivedValue).getName();
		}
		return result;
	}
	

}
