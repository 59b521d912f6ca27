/*
 * Converts library names to repository item UUIDs and back, using a cache item that init loads via
 * BuildCacheFactoryEE.loadLibrary for the ibmi platform. init must run before either lookup, since
 * the cache field stays null until then.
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
 * Function for converting logical resource names to uuid of libraries.
 * <p>
 */
public class BuildDefinitionResourceLibrary implements IBuildDefinitionResource {
	
	/**
	 * Filled only by init. It is typed with the model ISystemDefinition, not the imported one that
	 * supplies Platform.
	 */
	private IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> libraryCacheItem;
	private final ISystemDefinition.Platform platform = ISystemDefinition.Platform.ibmi;

	@Override
	public void init(ITeamRepository repository, IProcessArea processArea,
			IDebugger dbg) throws TeamRepositoryException {
		libraryCacheItem = BuildCacheFactoryEE.loadLibrary(repository, processArea, platform, dbg);
		
	}

	@Override
	public IBuildCacheItem<?> getCacheItem() {
		return libraryCacheItem;
	}

	@Override
	public String getDerivedPropertyValue(String originalValue) {
		String result = null;
		// The name is trimmed for both the check and the fetch, so " ABC " matches "ABC". A miss
		// returns null.
		if(libraryCacheItem.containsName(originalValue.trim())){
			result = libraryCacheItem.getName(originalValue.trim()).getItemId().getUuidValue();
		}
		
		return result;
	}

	@Override
	public String getOriginalPropertyValue(String derivedValue) {
		String result = null;
		// Unlike names, the UUID is matched exactly as passed, with no trimming.
		if(libraryCacheItem.containsUuid(derivedValue)){
			result = libraryCacheItem.getUuid(derivedValue).getName();
		}
		return result;
	}
	

}
