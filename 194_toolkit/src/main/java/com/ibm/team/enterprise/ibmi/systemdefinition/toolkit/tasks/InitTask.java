package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosPlatformObject;
import com.ibm.team.enterprise.systemdefinition.toolkit.AbstractInitTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.IMatchRule;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * Ant task for taking an iSeries project and creating the initial definitions
 * for it in Team Enterprise -- translators, search paths, and resource
 * definitions.
 */
public class InitTask extends AbstractInitTask {

	/**
	 * This is only the starting capacity of the hash sets; they grow past eight entries as needed.
	 */
	private static final int INITIAL_SIZE = 8;

	private Set<ISearchPath> fSearchPathSet;
	private Set<ISearchPath> fSearchPathSetInThisProjectArea;

	/**
	 * @return The item type for language definitions.
	 */
	protected IItemType getLanguageDefinitionType() {
		return IIBMiLanguageDefinition.ITEM_TYPE;
	}

	/**
	 * @return The item type for translators.
	 */
	protected IItemType getTranslatorType() {
		return IIBMiTranslator.ITEM_TYPE;
	}

	/**
	 * @return The item type for resource definitions.
	 */
	protected IItemType getResourceDefinitionType() {
		return IIBMiResourceDefinition.ITEM_TYPE;
	}

	/**
	 * Save the specified search path to the current project area.
	 * 
	 * @param searchPath
	 *            The search path to save.
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 * @throws TransformerConfigurationException
	 * @throws UnsupportedEncodingException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 * @throws ParserConfigurationException
	 */
	public void saveSearchPath(ISearchPath searchPath)
			throws IllegalArgumentException, TeamRepositoryException,
			TransformerConfigurationException, UnsupportedEncodingException,
			TransformerFactoryConfigurationError, TransformerException,
			ParserConfigurationException {
		// Reading through this getter also loads the per-project-area cache when it is null, for
		// example after deleteAllSearchPaths(boolean). That way the add further down never meets a
		// null field.
		Set<ISearchPath> searchPaths = getSearchPathsInThisProjectArea();
		String searchPathName = searchPath.getName();
		boolean found = false;
		for (ISearchPath sp : searchPaths) {
			// Names are compared exactly and case-sensitively, and the first match ends the
			// search.
			if (sp.getName().equals(searchPathName)) {
				found = true;
				log(NLS.bind(Messages.UPDATING_EXISTING_SEARCH_PATH,
						searchPathName), Project.MSG_INFO);
				break;
			}
		}
		ISystemDefinitionModelClient client = getSystemDefinitionClient();
		client.saveSystemDefinition(searchPath, null);

		// We need this for debug output to show us what has changed.
		// Without this step, the search path XML will not contain the
		// item ID.
		ISearchPath searchPathCreated = (ISearchPath) client
				.fetchSystemDefinitionComplete(searchPath, false, null);
		String xml = getXmlString(searchPathCreated);
		log(xml, Project.MSG_DEBUG);

		// Only a name not yet in this project area is added to the caches. For an existing name
		// the save still reaches the repository, but the cached entry stays the object loaded
		// earlier.
		if (!found) {
			fSearchPathSetInThisProjectArea.add(searchPath);
			fSearchPathSet.add(searchPath);
		}
	}

	/**
	 * Delete all search paths in the current project area.
	 * 
	 * @param preview
	 *            If true, no search paths will actually be deleted, but instead
	 *            will be displayed in the log.
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	public void deleteAllSearchPaths(boolean preview)
			throws IllegalArgumentException, TeamRepositoryException {
		ISystemDefinitionModelClient client = getSystemDefinitionClient();
		List<ISystemDefinition> systemDefinitions = client
				.findSystemDefinitions(IIBMiSearchPath.ITEM_TYPE,
						getProjectAreaHandle(), -1, true,
						Arrays.asList(new String[] { ISystemDefinition.NAME_PROPERTY }),
						null);

		// A null result is treated like an empty list, so nothing is logged or deleted.
		if (systemDefinitions != null) {
			for (ISystemDefinition sysDef : systemDefinitions) {
				if (preview) {
					log(NLS.bind(Messages.DELETE_SEARCH_PATH_PREVIEW,
							sysDef.getName()), Project.MSG_INFO);
				} else {
					log(NLS.bind(Messages.DELETE_SEARCH_PATH, sysDef.getName()),
							Project.MSG_INFO);
					client.deleteSystemDefinition(sysDef, null);
				}
			}
		}
		// Both caches are reset even in preview mode. The project-area set is reloaded on its next
		// read, and the all-areas set is rebuilt at once from the repository.
		fSearchPathSetInThisProjectArea = null;
		fSearchPathSet = getAllSearchPaths();
	}

	/**
	 * Delete the search paths whose names match the given rules in the current
	 * project area.
	 * 
	 * @param preview
	 *            If true, no search paths will actually be deleted, but instead
	 *            will be displayed in the log.
	 * @param nameRules
	 *            The set of rules to compare the name against.
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	public void deleteAllSearchPaths(boolean preview,
			List<? extends IMatchRule> nameRules)
			throws IllegalArgumentException, TeamRepositoryException {
		// Unlike the overload above, this one does not reset the caches itself; it passes both of
		// them, with the rules, to deleteSystemDefinitions.
		deleteSystemDefinitions(preview, IIBMiSearchPath.ITEM_TYPE,
				preview ? Messages.DELETE_SEARCH_PATH_PREVIEW
						: Messages.DELETE_SEARCH_PATH, nameRules,
				fSearchPathSet, fSearchPathSetInThisProjectArea);
	}

	/**
	 * Initialize these:
	 * <ul>
	 * <li>fSearchPathSet</li>
	 * </ul>
	 * 
	 */
	protected void getPlatformDependentDefintions() {
		try {
			fSearchPathSet = getAllSearchPaths();
		} catch (Exception e) {
			// Any failure while loading is turned into a BuildException, which ends the Ant task.
			throw new BuildException(e);
		}
	}

	/**
	 * @return The set of all search path definitions.
	 * @throws TeamRepositoryException
	 */
	private Set<ISearchPath> getAllSearchPaths()
			throws TeamRepositoryException {
		Set<ISearchPath> searchPathSet = new HashSet<ISearchPath>(
				INITIAL_SIZE);
		IProcessItemService itemService = (IProcessItemService) getTeamRepository()
				.getClientLibrary(IProcessItemService.class);
		ISystemDefinitionModelClient client = getSystemDefinitionClient();

		List<IProjectArea> projectAreas = null;

		try {
			// Search paths are gathered from every project area in the repository, not just the
			// current one. A null list of areas gives an empty set.
			projectAreas = itemService.findAllProjectAreas(
					IProcessClientService.ALL_PROPERTIES, null);
			if (projectAreas != null) {
				for (IProjectArea thisProjArea : projectAreas) {
					List<ISystemDefinition> defs = client
							.findSystemDefinitions(
									IIBMiSearchPath.ITEM_TYPE, thisProjArea,
									-1, false, null, null);
					for (ISystemDefinition def : defs) {
						searchPathSet.add((ISearchPath) def);
					}
				}
			}
		} catch (TeamRepositoryException ex) {
			// Repository failures end the Ant build as a BuildException, with the cause attached.
			throw new BuildException(ex);
		}

		return searchPathSet;
	}

	/**
	 * @return The set of SearchPath objects for the current project area.
	 * @throws TeamRepositoryException
	 */
	@Override
	public Set<ISearchPath> getSearchPathsInThisProjectArea()
			throws TeamRepositoryException {
		// Filled on the first call and kept until deleteAllSearchPaths(boolean) clears it. Callers
		// get the live set, which saveSearchPath also adds to.
		if (fSearchPathSetInThisProjectArea == null) {
			ISystemDefinitionModelClient client = getSystemDefinitionClient();
			fSearchPathSetInThisProjectArea = new HashSet<ISearchPath>(
					INITIAL_SIZE);

			List<ISystemDefinition> defs = client.findSystemDefinitions(
					IIBMiSearchPath.ITEM_TYPE, getProjectAreaHandle(), -1,
					false, null, null);
			for (ISystemDefinition def : defs) {
				fSearchPathSetInThisProjectArea.add((ISearchPath) def);
			}
		}
		return fSearchPathSetInThisProjectArea;
	}

	/**
	 * @return The set of SearchPath objects defined in the repository.
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	public Set<ISearchPath> getSearchPaths() throws IllegalArgumentException,
			TeamRepositoryException {
		// Never returns null. Before the cache is loaded it hands back a new empty set, so
		// anything added to that set is not kept.
		return fSearchPathSet != null ? fSearchPathSet : new HashSet<ISearchPath>();
	}

	protected void initializePlatform() {
		setPlatform(IZosPlatformObject.class);
	}

}
