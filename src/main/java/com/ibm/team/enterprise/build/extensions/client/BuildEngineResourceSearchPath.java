/*
 * Translates IBM i search path definitions in both directions, between name and item UUID string,
 * using a cache item that BuildCacheFactoryEE.loadSearchPath builds for the fixed IBM i platform.
 * getDerivedPropertyValue turns a trimmed name into the definition's UUID, and
 * getOriginalPropertyValue turns a UUID back into the name. Both read searchpathCacheItem, so init
 * must run before either of them, and either one returns null when the key is not cached.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.client.IBuildEngineResource;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This class performs translation services between String and UUID for search path resources.
 * 
 * See com.ibm.team.enterprise.build.extensions.client.BuildCacheFactoryEE:loadSearchPath for the cache
 * initialization.
 */
public class BuildEngineResourceSearchPath implements IBuildEngineResource {

	/**
	 * Unset until init, so calling a lookup before init throws NullPointerException.
	 */
	private IBuildCacheItem<ISystemDefinition> searchpathCacheItem;
	/**
	 * The loader is limited to IBM i search path definitions through this constant.
	 */
	private final Platform platform = Platform.ibmi;

	/*
	 * (non-Javadoc)
	 * 
	 * @throws TeamRepositoryException
	 * 
	 * @see
	 * com.ibm.team.build.extensions.client.IBuildEngineResource#init(com.ibm.team.repository.client
	 * .ITeamRepository, com.ibm.team.process.common.IProcessArea,
	 * com.ibm.team.build.extensions.common.debug.IDebugger)
	 */
	@Override
	public void init(ITeamRepository repository, IProcessArea processArea, IDebugger dbg) throws TeamRepositoryException {
		
		// Replaces any earlier cache item, so calling init again reloads the cache from the
		// factory.
		searchpathCacheItem = BuildCacheFactoryEE.loadSearchPath(repository, processArea, platform, dbg);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.build.extensions.client.IBuildEngineResource#getCacheItem()
	 */
	@Override
	public IBuildCacheItem<?> getCacheItem() {
		return searchpathCacheItem;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.build.extensions.client.IBuildEngineResource#getDerivedPropertyValue(java.lang
	 * .String)
	 */
	@Override
	public String getDerivedPropertyValue(String originalValue) {

		String result = null;

		// The name is trimmed for both containsName and getName, so the check and the fetch use
		// the same key; a null input throws at trim.
		if (searchpathCacheItem.containsName(originalValue.trim())) {
			ISystemDefinition searchpathDefinition = (ISystemDefinition) searchpathCacheItem
					.getName(originalValue.trim());
			// The UUID string of the definition's item id becomes the derived value.
			result = (searchpathDefinition.getItemId()).getUuidValue();
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.build.extensions.client.IBuildEngineResource#getOriginalPropertyValue(java.lang
	 * .String)
	 */
	@Override
	public String getOriginalPropertyValue(String derivedValue) {

		String result = null;

		// The derived value is matched exactly, without trimming; with no match the method returns
		// null.
		if (searchpathCacheItem.containsUuid(derivedValue)) {
			ISystemDefinition searchpathDefinition = (ISystemDefinition) searchpathCacheItem.getUuid(derivedValue);
			// Returns the stored definition name, which may differ in whitespace from the input
			// first given to getDerivedPropertyValue.
			result = searchpathDefinition.getName();
		}

		return result;
	}
}
