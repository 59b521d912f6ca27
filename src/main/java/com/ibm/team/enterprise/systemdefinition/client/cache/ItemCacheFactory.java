package com.ibm.team.enterprise.systemdefinition.client.cache;

import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Keeps the system definition item caches of the SMP/E editors: the complete dataset, function, language, library,
 * search path, translator and version definitions read so far, one table of each kind for each repository and
 * project area.
 * <p>
 * An <code>add</code> method returns the definitions of the given handles, fetching from the repository only those
 * that the table of its kind does not hold yet and keeping them there; the definitions come back in the order of the
 * handles. A <code>clear</code> method drops the table of its kind for the repository and project area, so the next
 * <code>add</code> reads the definitions afresh.
 */
public class ItemCacheFactory {

	private static final Map<String, Map<UUID, ISystemDefinition>> datasets = new HashMap<String, Map<UUID, ISystemDefinition>>();
	private static final Map<String, Map<UUID, ISystemDefinition>> functions = new HashMap<String, Map<UUID, ISystemDefinition>>();
	private static final Map<String, Map<UUID, ISystemDefinition>> languages = new HashMap<String, Map<UUID, ISystemDefinition>>();
	private static final Map<String, Map<UUID, ISystemDefinition>> libraries = new HashMap<String, Map<UUID, ISystemDefinition>>();
	private static final Map<String, Map<UUID, ISystemDefinition>> searchPaths = new HashMap<String, Map<UUID, ISystemDefinition>>();
	private static final Map<String, Map<UUID, ISystemDefinition>> translators = new HashMap<String, Map<UUID, ISystemDefinition>>();
	private static final Map<String, Map<UUID, ISystemDefinition>> versions = new HashMap<String, Map<UUID, ISystemDefinition>>();

	private ItemCacheFactory() {
	}

	/*
	 * Datasets.
	 */

	public static IResourceDefinition addDataset(ITeamRepository repository, IProcessAreaHandle projectArea, ISystemDefinitionHandle handle, IDebugger dbg) throws TeamRepositoryException {
		return (IResourceDefinition) add(datasets, repository, projectArea, handle);
	}

	public static List<IResourceDefinition> addDataset(ITeamRepository repository, IProcessAreaHandle projectArea, List<ISystemDefinitionHandle> handles, IDebugger dbg) throws TeamRepositoryException {
		return add(datasets, repository, projectArea, handles, IResourceDefinition.class);
	}

	public static void clearDataset(ITeamRepository repository, IProcessAreaHandle projectArea) {
		clear(datasets, repository, projectArea);
	}

	/*
	 * Functions.
	 */

	public static IFunctionDefinition addFunction(ITeamRepository repository, IProcessAreaHandle projectArea, ISystemDefinitionHandle handle, IDebugger dbg) throws TeamRepositoryException {
		return (IFunctionDefinition) add(functions, repository, projectArea, handle);
	}

	public static List<IFunctionDefinition> addFunction(ITeamRepository repository, IProcessAreaHandle projectArea, List<ISystemDefinitionHandle> handles, IDebugger dbg) throws TeamRepositoryException {
		return add(functions, repository, projectArea, handles, IFunctionDefinition.class);
	}

	public static void clearFunction(ITeamRepository repository, IProcessAreaHandle projectArea) {
		clear(functions, repository, projectArea);
	}

	/*
	 * Languages.
	 */

	public static ILanguageDefinition addLanguage(ITeamRepository repository, IProcessAreaHandle projectArea, ISystemDefinitionHandle handle, IDebugger dbg) throws TeamRepositoryException {
		return (ILanguageDefinition) add(languages, repository, projectArea, handle);
	}

	public static List<ILanguageDefinition> addLanguage(ITeamRepository repository, IProcessAreaHandle projectArea, List<ISystemDefinitionHandle> handles, IDebugger dbg) throws TeamRepositoryException {
		return add(languages, repository, projectArea, handles, ILanguageDefinition.class);
	}

	public static void clearLanguage(ITeamRepository repository, IProcessAreaHandle projectArea) {
		clear(languages, repository, projectArea);
	}

	/*
	 * Libraries (resource definitions).
	 */

	public static IResourceDefinition addLibrary(ITeamRepository repository, IProcessAreaHandle projectArea, ISystemDefinitionHandle handle, IDebugger dbg) throws TeamRepositoryException {
		return (IResourceDefinition) add(libraries, repository, projectArea, handle);
	}

	public static List<IResourceDefinition> addLibrary(ITeamRepository repository, IProcessAreaHandle projectArea, List<ISystemDefinitionHandle> handles, IDebugger dbg) throws TeamRepositoryException {
		return add(libraries, repository, projectArea, handles, IResourceDefinition.class);
	}

	public static void clearLibrary(ITeamRepository repository, IProcessAreaHandle projectArea) {
		clear(libraries, repository, projectArea);
	}

	/*
	 * Search paths.
	 */

	public static ISearchPath addSearchPath(ITeamRepository repository, IProcessAreaHandle projectArea, ISystemDefinitionHandle handle, IDebugger dbg) throws TeamRepositoryException {
		return (ISearchPath) add(searchPaths, repository, projectArea, handle);
	}

	public static List<ISearchPath> addSearchPath(ITeamRepository repository, IProcessAreaHandle projectArea, List<ISystemDefinitionHandle> handles, IDebugger dbg) throws TeamRepositoryException {
		return add(searchPaths, repository, projectArea, handles, ISearchPath.class);
	}

	public static void clearSearchPath(ITeamRepository repository, IProcessAreaHandle projectArea) {
		clear(searchPaths, repository, projectArea);
	}

	/*
	 * Translators.
	 */

	public static ITranslator addTranslator(ITeamRepository repository, IProcessAreaHandle projectArea, ISystemDefinitionHandle handle, IDebugger dbg) throws TeamRepositoryException {
		return (ITranslator) add(translators, repository, projectArea, handle);
	}

	public static List<ITranslator> addTranslator(ITeamRepository repository, IProcessAreaHandle projectArea, List<ISystemDefinitionHandle> handles, IDebugger dbg) throws TeamRepositoryException {
		return add(translators, repository, projectArea, handles, ITranslator.class);
	}

	public static void clearTranslator(ITeamRepository repository, IProcessAreaHandle projectArea) {
		clear(translators, repository, projectArea);
	}

	/*
	 * Versions.
	 */

	public static IVersionDefinition addVersion(ITeamRepository repository, IProcessAreaHandle projectArea, ISystemDefinitionHandle handle, IDebugger dbg) throws TeamRepositoryException {
		return (IVersionDefinition) add(versions, repository, projectArea, handle);
	}

	public static List<IVersionDefinition> addVersion(ITeamRepository repository, IProcessAreaHandle projectArea, List<ISystemDefinitionHandle> handles, IDebugger dbg) throws TeamRepositoryException {
		return add(versions, repository, projectArea, handles, IVersionDefinition.class);
	}

	public static void clearVersion(ITeamRepository repository, IProcessAreaHandle projectArea) {
		clear(versions, repository, projectArea);
	}

	/*
	 * Helpers.
	 */

	/**
	 * The cache key of a repository and project area: their two UUIDs.
	 */
	private static String key(ITeamRepository repository, IProcessAreaHandle projectArea) {
		return repository.getId().getUuidValue() + "/" + projectArea.getItemId().getUuidValue(); //$NON-NLS-1$
	}

	private static synchronized void clear(Map<String, Map<UUID, ISystemDefinition>> cache, ITeamRepository repository, IProcessAreaHandle projectArea) {
		cache.remove(key(repository, projectArea));
	}

	/**
	 * Returns the table of the repository and project area, creating and keeping an empty one when there is none.
	 */
	private static Map<UUID, ISystemDefinition> table(Map<String, Map<UUID, ISystemDefinition>> cache, ITeamRepository repository, IProcessAreaHandle projectArea) {
		String key = key(repository, projectArea);
		Map<UUID, ISystemDefinition> table = cache.get(key);
		if (table == null) {
			table = new HashMap<UUID, ISystemDefinition>();
			cache.put(key, table);
		}
		return table;
	}

	/**
	 * Returns the definition of the handle from the table, first fetching it (not as a working copy) and keeping it
	 * there when the table does not hold it. A definition the repository does not return is not kept.
	 */
	private static synchronized ISystemDefinition add(Map<String, Map<UUID, ISystemDefinition>> cache, ITeamRepository repository,
			IProcessAreaHandle projectArea, ISystemDefinitionHandle handle) throws TeamRepositoryException {
		Map<UUID, ISystemDefinition> table = table(cache, repository, projectArea);
		ISystemDefinition definition = table.get(handle.getItemId());
		if (definition == null) {
			ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
			definition = client.fetchSystemDefinitionComplete(handle, false, new NullProgressMonitor());
			if (definition != null) {
				table.put(definition.getItemId(), definition);
			}
		}
		return definition;
	}

	/**
	 * Returns the definitions of the handles in their order, fetching in one call those the table does not hold and
	 * keeping them there. A handle whose definition the repository does not return gives null in its place.
	 */
	private static synchronized <T> List<T> add(Map<String, Map<UUID, ISystemDefinition>> cache, ITeamRepository repository,
			IProcessAreaHandle projectArea, List<ISystemDefinitionHandle> handles, Class<T> type) throws TeamRepositoryException {
		Map<UUID, ISystemDefinition> table = table(cache, repository, projectArea);
		List<ISystemDefinitionHandle> toFetch = new ArrayList<ISystemDefinitionHandle>();
		for (ISystemDefinitionHandle handle : handles) {
			if (!table.containsKey(handle.getItemId())) {
				toFetch.add(handle);
			}
		}
		if (!toFetch.isEmpty()) {
			ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
			for (ISystemDefinition definition : client.fetchSystemDefinitionsComplete(toFetch, false, new NullProgressMonitor())) {
				if (definition != null) {
					table.put(definition.getItemId(), definition);
				}
			}
		}
		List<T> result = new ArrayList<T>(handles.size());
		for (ISystemDefinitionHandle handle : handles) {
			result.add(type.cast(table.get(handle.getItemId())));
		}
		return result;
	}
}
