package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Keeps the enterprise build caches: one cache item of dataset, function, language, library, search path and
 * translator definitions for each repository and process area.
 * <p>
 * A <code>load</code> method fills the cache item of its kind from the repository the first time a platform (and
 * usage) is asked for and returns the cache item; later calls for the same platform and usage return the cached
 * item without a server call. The load runs on the caller's thread, so the cache item is filled when the method
 * returns. A <code>get</code> method returns the cache item as it stands, or <code>null</code> when none was
 * created for the repository and process area.
 */
public class BuildCacheFactoryEE {

	/**
	 * The usage that stands for all usages.
	 */
	private static final int ALL_USAGES = -1;

	private static final Map<String, BuildCacheItemDataset> datasets = new HashMap<String, BuildCacheItemDataset>();
	private static final Map<String, BuildCacheItemFunction> functions = new HashMap<String, BuildCacheItemFunction>();
	private static final Map<String, BuildCacheItemLanguage> languages = new HashMap<String, BuildCacheItemLanguage>();
	private static final Map<String, BuildCacheItemLibrary> libraries = new HashMap<String, BuildCacheItemLibrary>();
	private static final Map<String, BuildCacheItemSearchPath> searchPaths = new HashMap<String, BuildCacheItemSearchPath>();
	private static final Map<String, BuildCacheItemTranslator> translators = new HashMap<String, BuildCacheItemTranslator>();

	private BuildCacheFactoryEE() {
	}

	/*
	 * Datasets.
	 */

	/**
	 * Creates a new, empty dataset cache item for the repository and process area, in place of any earlier one.
	 */
	public static synchronized IBuildCacheItem<ISystemDefinition> createDataset(ITeamRepository repository, IProcessAreaHandle processArea, IDebugger dbg) throws TeamRepositoryException {
		BuildCacheItemDataset cacheItem = new BuildCacheItemDataset(true, true, true);
		datasets.put(key(repository, processArea), cacheItem);
		return cacheItem;
	}

	/**
	 * Loads the dataset definitions of all usages for the platform, unless they are cached already.
	 */
	public static IBuildCacheItem<ISystemDefinition> loadDataset(ITeamRepository repository, IProcessAreaHandle processArea, Platform platform, IDebugger dbg) throws TeamRepositoryException {
		return loadDataset(repository, processArea, platform, ALL_USAGES, dbg);
	}

	/**
	 * Loads the dataset definitions of one usage for the platform, unless they are cached already.
	 */
	public static synchronized IBuildCacheItem<ISystemDefinition> loadDataset(final ITeamRepository repository, final IProcessAreaHandle processArea, final Platform platform, int usage, final IDebugger dbg) throws TeamRepositoryException {
		return load(datasets, repository, processArea, platform, usage, () -> new BuildCacheItemDataset(true, true, true),
				cacheItem -> new BuildCacheLoadDataset(repository, processArea, platform, cacheItem, null, null, null, null, null, null, dbg));
	}

	public static synchronized IBuildCacheItem<ISystemDefinition> getDataset(ITeamRepository repository, IProcessAreaHandle processArea) {
		return datasets.get(key(repository, processArea));
	}

	public static synchronized boolean containsDataset(ITeamRepository repository, IProcessAreaHandle processArea) {
		return datasets.containsKey(key(repository, processArea));
	}

	/**
	 * Adds a dataset definition to the dataset cache item of the repository and process area, creating the cache item
	 * when there is none.
	 */
	public static synchronized IResourceDefinition addDataset(ITeamRepository repository, IProcessAreaHandle processArea, IDataSetDefinition item) throws TeamRepositoryException {
		BuildCacheItemDataset cacheItem = cacheItem(datasets, key(repository, processArea), () -> new BuildCacheItemDataset(true, true, true));
		return BuildCacheItemAddDataset.add(repository, cacheItem, item, null, null, new NullProgressMonitor(), new Debugger(BuildCacheFactoryEE.class));
	}

	/*
	 * Functions.
	 */

	public static synchronized IBuildCacheItem<ISystemDefinition> loadFunction(final ITeamRepository repository, final IProcessAreaHandle processArea, final Platform platform, final IDebugger dbg) throws TeamRepositoryException {
		return load(functions, repository, processArea, platform, ALL_USAGES, () -> new BuildCacheItemFunction(true, true, true),
				cacheItem -> new BuildCacheLoadFunction(repository, processArea, platform, cacheItem, null, null, null, null, null, null, dbg));
	}

	public static synchronized IBuildCacheItem<ISystemDefinition> getFunction(ITeamRepository repository, IProcessAreaHandle processArea) {
		return functions.get(key(repository, processArea));
	}

	/*
	 * Languages.
	 */

	public static synchronized IBuildCacheItem<ISystemDefinition> loadLanguage(final ITeamRepository repository, final IProcessAreaHandle processArea, final Platform platform, final IDebugger dbg) throws TeamRepositoryException {
		return load(languages, repository, processArea, platform, ALL_USAGES, () -> new BuildCacheItemLanguage(true, true, true),
				cacheItem -> new BuildCacheLoadLanguage(repository, processArea, platform, cacheItem, null, null, null, null, null, null, dbg));
	}

	public static synchronized IBuildCacheItem<ISystemDefinition> getLanguage(ITeamRepository repository, IProcessAreaHandle processArea) {
		return languages.get(key(repository, processArea));
	}

	/*
	 * Libraries.
	 */

	public static IBuildCacheItem<ISystemDefinition> loadLibrary(ITeamRepository repository, IProcessAreaHandle processArea, Platform platform, IDebugger dbg) throws TeamRepositoryException {
		return loadLibrary(repository, processArea, platform, ALL_USAGES, dbg);
	}

	public static synchronized IBuildCacheItem<ISystemDefinition> loadLibrary(final ITeamRepository repository, final IProcessAreaHandle processArea, final Platform platform, int usage, final IDebugger dbg) throws TeamRepositoryException {
		return load(libraries, repository, processArea, platform, usage, () -> new BuildCacheItemLibrary(true, true, true),
				cacheItem -> new BuildCacheLoadLibrary(repository, processArea, platform, cacheItem, null, null, null, null, null, null, dbg));
	}

	public static synchronized IBuildCacheItem<ISystemDefinition> getLibrary(ITeamRepository repository, IProcessAreaHandle processArea) {
		return libraries.get(key(repository, processArea));
	}

	public static synchronized boolean containsLibrary(ITeamRepository repository, IProcessAreaHandle processArea) {
		return libraries.containsKey(key(repository, processArea));
	}

	/**
	 * Adds a library (resource definition) to the library cache item of the repository and process area, creating
	 * the cache item when there is none.
	 */
	public static synchronized IResourceDefinition addLibrary(ITeamRepository repository, IProcessAreaHandle processArea, IResourceDefinition item) throws TeamRepositoryException {
		BuildCacheItemLibrary cacheItem = cacheItem(libraries, key(repository, processArea), () -> new BuildCacheItemLibrary(true, true, true));
		return BuildCacheItemAddLibrary.add(repository, cacheItem, item, null, null, new NullProgressMonitor(), new Debugger(BuildCacheFactoryEE.class));
	}

	/*
	 * Search paths.
	 */

	public static synchronized IBuildCacheItem<ISystemDefinition> loadSearchPath(final ITeamRepository repository, final IProcessAreaHandle processArea, final Platform platform, final IDebugger dbg) throws TeamRepositoryException {
		return load(searchPaths, repository, processArea, platform, ALL_USAGES, () -> new BuildCacheItemSearchPath(true, true, true),
				cacheItem -> new BuildCacheLoadSearchPath(repository, processArea, platform, cacheItem, null, null, null, null, null, null, dbg));
	}

	/*
	 * Translators.
	 */

	public static synchronized IBuildCacheItem<ISystemDefinition> loadTranslator(final ITeamRepository repository, final IProcessAreaHandle processArea, final Platform platform, final IDebugger dbg) throws TeamRepositoryException {
		return load(translators, repository, processArea, platform, ALL_USAGES, () -> new BuildCacheItemTranslator(true, true, true),
				cacheItem -> new BuildCacheLoadTranslator(repository, processArea, platform, cacheItem, null, null, null, null, null, null, dbg));
	}

	/*
	 * Helpers.
	 */

	/**
	 * The cache key of a repository and process area: their two UUIDs.
	 */
	private static String key(ITeamRepository repository, IProcessAreaHandle processArea) {
		return repository.getId().getUuidValue() + "/" + processArea.getItemId().getUuidValue(); //$NON-NLS-1$
	}

	/**
	 * Tells whether the cache item holds the platform entry of the usage, or of all usages.
	 */
	private static boolean isLoaded(IBuildCachePlatform<ISystemDefinition> cacheItem, Platform platform, int usage) {
		return cacheItem.hasPlatformEntry(platform, Integer.valueOf(usage)) || cacheItem.hasPlatformEntry(platform, Integer.valueOf(ALL_USAGES));
	}

	/**
	 * Creates a cache item.
	 */
	private interface ItemCreator<C> {
		C create() throws TeamRepositoryException;
	}

	/**
	 * Creates the load that fills a cache item.
	 */
	private interface LoadCreator<C> {
		IBuildCacheLoadExecute<ISystemDefinition> create(C cacheItem);
	}

	/**
	 * Returns the cache item under the key, creating and keeping a new one when there is none.
	 */
	private static <C> C cacheItem(Map<String, C> cache, String key, ItemCreator<C> newItem) throws TeamRepositoryException {
		C cacheItem = cache.get(key);
		if (cacheItem == null) {
			cacheItem = newItem.create();
			cache.put(key, cacheItem);
		}
		return cacheItem;
	}

	/**
	 * Returns the cache item of the repository and process area, first loading the platform entry of the usage on
	 * this thread when it is not cached yet. A cache item that was loaded before is appended to; a new one is filled
	 * afresh.
	 */
	private static <C extends IBuildCacheItem<ISystemDefinition> & IBuildCachePlatform<ISystemDefinition>> C load(Map<String, C> cache,
			ITeamRepository repository, IProcessAreaHandle processArea, Platform platform, int usage, ItemCreator<C> newItem,
			LoadCreator<C> newLoad) throws TeamRepositoryException {
		C cacheItem = cacheItem(cache, key(repository, processArea), newItem);
		if (isLoaded(cacheItem, platform, usage)) {
			return cacheItem;
		}
		boolean loadedBefore = cacheItem.isPartial() || cacheItem.isStandard() || cacheItem.isComplete();
		IBuildCacheLoadExecute<ISystemDefinition> load = newLoad.create(cacheItem);
		load.setAppend(loadedBefore);
		load.setUsage(usage);
		load.execute();
		return cacheItem;
	}
}
