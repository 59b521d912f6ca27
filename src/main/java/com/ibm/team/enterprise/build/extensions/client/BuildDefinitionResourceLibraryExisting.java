/*
 * Converts library names to repository item UUIDs and back for the ibmi platform, like
 * BuildDefinitionResourceLibrary. Here init passes an extra Integer argument of 1 to
 * BuildCacheFactoryEE.loadLibrary, so the cache holds whatever that loader selects for it. Lookups
 * need init to have run first.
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
 * Function for converting logical resource names to uuid of existing libraries.
 * <p>
 *
 */
public class BuildDefinitionResourceLibraryExisting implements IBuildDefinitionResource {
	
	private IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> libraryCacheItem;
	private final ISystemDefinition.Platform platform = ISystemDefinition.Platform.ibmi;

	@Override
	public void init(ITeamRepository repository, IProcessArea processArea,
			IDebugger dbg) throws TeamRepositoryException {
		// The Integer 1 is the only difference from the four-argument load used by
		// BuildDefinitionResourceLibrary.
		libraryCacheItem = BuildCacheFactoryEE.loadLibrary(repository, processArea, platform, Integer.valueOf(1), dbg);
		
	}

	@Override
	public IBuildCacheItem<?> getCacheItem() {
		return libraryCacheItem;
	}

	@Override
	public String getDerivedPropertyValue(String originalValue) {
		String result = null;
		// The name is trimmed, so " ABC " finds "ABC". A missing name gives null, and a null name
		// throws.
		if(libraryCacheItem.containsName(originalValue.trim())){
			result = libraryCacheItem.getName(originalValue.trim()).getItemId().getUuidValue();
		}
		
		return result;
	}

	@Override
	public String getOriginalPropertyValue(String derivedValue) {
		String result = null;
		// The UUID is compared untrimmed.
		if(libraryCacheItem.containsUuid(derivedValue)){
			result = libraryCacheItem.getUuid(derivedValue).getName();
		}
		return result;
	}
	

}
