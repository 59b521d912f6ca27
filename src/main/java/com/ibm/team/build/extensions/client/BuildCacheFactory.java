package com.ibm.team.build.extensions.client;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the build caches of the client: one cache item of build definitions and one of build engines for each
 * repository and process area (a <code>null</code> process area stands for the whole repository).
 * <p>
 * An <code>add</code> method puts an item fetched from the repository into the cache item of its kind, creating
 * the cache item (with a list and maps by name and by UUID) the first time one is added; such a cache item is
 * partial, since it holds only the items added to it. A <code>get</code> method returns the cache item as it
 * stands, or <code>null</code> when none was created for the repository and process area.
 */
public class BuildCacheFactory {

	private static final Map<String, BuildCacheItemBuildDefinition> buildDefinitions = new HashMap<String, BuildCacheItemBuildDefinition>();
	private static final Map<String, BuildCacheItemBuildEngine> buildEngines = new HashMap<String, BuildCacheItemBuildEngine>();

	private BuildCacheFactory() {
	}

	/*
	 * Build definitions.
	 */

	public static synchronized boolean containsBuildDefinition(ITeamRepository repository, IProcessAreaHandle processArea) {
		return buildDefinitions.containsKey(key(repository, processArea));
	}

	public static synchronized BuildCacheItemBuildDefinition getBuildDefinition(ITeamRepository repository, IProcessAreaHandle processArea) {
		return buildDefinitions.get(key(repository, processArea));
	}

	/**
	 * Adds the build definition to the cache item of the repository and process area, in place of an earlier copy
	 * of the same definition.
	 */
	public static synchronized void addBuildDefinition(ITeamRepository repository, IProcessAreaHandle processArea, IBuildDefinition buildDefinition) {
		String key = key(repository, processArea);
		BuildCacheItemBuildDefinition cacheItem = buildDefinitions.get(key);
		if (cacheItem == null) {
			cacheItem = newBuildDefinitionItem();
			setUp(cacheItem, repository, processArea);
			buildDefinitions.put(key, cacheItem);
		}
		cacheItem.add(buildDefinition);
	}

	/*
	 * Build engines.
	 */

	public static synchronized boolean containsBuildEngine(ITeamRepository repository, IProcessAreaHandle processArea) {
		return buildEngines.containsKey(key(repository, processArea));
	}

	public static synchronized BuildCacheItemBuildEngine getBuildEngine(ITeamRepository repository, IProcessAreaHandle processArea) {
		return buildEngines.get(key(repository, processArea));
	}

	/**
	 * Adds the build engine to the cache item of the repository and process area, in place of an earlier copy of
	 * the same engine.
	 */
	public static synchronized void addBuildEngine(ITeamRepository repository, IProcessAreaHandle processArea, IBuildEngine buildEngine) {
		String key = key(repository, processArea);
		BuildCacheItemBuildEngine cacheItem = buildEngines.get(key);
		if (cacheItem == null) {
			cacheItem = newBuildEngineItem();
			setUp(cacheItem, repository, processArea);
			buildEngines.put(key, cacheItem);
		}
		cacheItem.add(buildEngine);
	}

	private static BuildCacheItemBuildDefinition newBuildDefinitionItem() {
		try {
			return new BuildCacheItemBuildDefinition(true, true, true);
		} catch (TeamRepositoryException e) {
			// Thrown only for a cache item with a UUID map alone, which this is not.
			throw new IllegalStateException(e);
		}
	}

	private static BuildCacheItemBuildEngine newBuildEngineItem() {
		try {
			return new BuildCacheItemBuildEngine(true, true, true);
		} catch (TeamRepositoryException e) {
			// Thrown only for a cache item with a UUID map alone, which this is not.
			throw new IllegalStateException(e);
		}
	}

	private static void setUp(IBuildCacheItem<?> cacheItem, ITeamRepository repository, IProcessAreaHandle processArea) {
		cacheItem.setRepository(repository);
		cacheItem.setRepositoryId(repository.getId().getUuidValue());
		cacheItem.setProcessArea(processArea);
		cacheItem.setProcessAreaId(processArea == null ? null : processArea.getItemId().getUuidValue());
		cacheItem.setPartial();
	}

	private static String key(ITeamRepository repository, IProcessAreaHandle processArea) {
		return repository.getId().getUuidValue() + "/" + (processArea == null ? "" : processArea.getItemId().getUuidValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
