package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.enterprise.build.common.dependency.BuildOrderPropertyParser;
import com.ibm.team.enterprise.build.common.dependency.IBuildOrderProperty;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.build.common.dependencyset.IDependencySet;
import com.ibm.team.enterprise.internal.build.preprocess.service.BuildableFile;
import com.ibm.team.enterprise.internal.build.preprocess.service.ServerSideSystemDefinitionCache;
import com.ibm.team.enterprise.internal.build.preprocess.service.exceptions.MissingTranslatorPropertyException;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.IVariable;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * Base implementation of the buildable files utility.
 * <p>
 * For each translator of the language definitions in the build components:
 * <ul>
 * <li>Retrieve the translator (from the ServerSideSystemDefinitionCache). Save its UUID, revision, and name
 * <li>Add the search path components for the translator
 * </ul>
 */
public abstract class AbstractBuildableFilesUtil implements IBuildableFilesUtil {

	protected static final String ZERO_LENGTH_STRING = "";//$NON-NLS-1$

	protected static final String USER_VARIABLE_PREFIX = "team.enterprise.build.var.";//$NON-NLS-1$
	
	public static Log logger = LogFactory.getLog(AbstractBuildableFilesUtil.class);

	/**
	 * Returns the build order element ID used to query the build order property.
	 * 
	 * @return String build order element ID.
	 */
	abstract public String getDependencyBuildConfigurationId();

	/**
	 * Returns the fully qualified file name for a resource definition
	 * 
	 * @param resourceDefinition
	 *            resource definition for which the file name is sought
	 * @param rootPath
	 *            optional root path to the file name
	 * @return fully qualified file name for the resource definition
	 */
	@Override
	abstract public String getFullyQualifiedResourceName(IResourceDefinition resourceDefinition, String rootPath)
			throws TeamRepositoryException;

	/**
	 * Sets up search paths or some utility maintained paths for use by the Team Build utility class.
	 * 
	 * @param translator
	 *            - perform action for this translator instance
	 * @param buildComponents
	 *            - stores state IDs and search paths for Team Build
	 * @param buildProperties
	 *            - request properties
	 * @param buildRequest
	 *            - Team Build request object
	 * @param systemDefinitionService
	 *            - system definition service
	 * @throws Exception
	 */
	abstract public void addSearchPathComponents(ITranslator translator, BuildComponents buildComponents,
			Map<String, String> buildProperties, IBuildRequest buildRequest,
			IServerSideSystemDefinitionService systemDefinitionService) throws Exception;

	/**
	 * Creates XML elements used by the build script for documenting what objects should be generated.
	 * 
	 * @param dom
	 *            xml document for creating the element
	 * @param buildableFile
	 *            internal representation of an object file in the system definition
	 * @param outputsByKey
	 *            this map organizes the outputs by this local object's appendKey, which is a subset of a language
	 *            definition
	 * @param outputNamesByKey
	 *            maps the output name by the this classes appendKey
	 * @param outputProperties
	 *            output property IDs edited by this translator instance
	 * @param buildRequest
	 *            Team Build request object
	 * @param systemDefinitionService
	 *            system definition service
	 * @param translatorCache
	 *            cache of translator instances
	 * @param buildProperties
	 *            request properties
	 * @return Element output XML element for this buildable file
	 * @throws TeamRepositoryException
	 */
	@Override
	abstract public Element createOutputElement(Document dom, BuildableFile buildableFile,
			Map<String, Set<IOutput>> outputsByKey, Map<String, Map<IOutput, String>> outputNamesByKey,
			Map<String, String> outputProperties, IBuildRequest buildRequest,
			IServerSideSystemDefinitionService systemDefinitionService, ServerSideSystemDefinitionCache translatorCache,
			Map<String, String> buildProperties) throws TeamRepositoryException;

	/**
	 * Hook method to design the dependency set for full builds.
	 * 
	 * @param dependencySet
	 *            to be updated
	 * @param teamBuildRequestUUID
	 *            the request UUID
	 * @param systemDefinitionService
	 *            system definition service
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	@Override
	abstract public void updateDependencySetForFullRebuild(IDependencySet dependencySet, String teamBuildRequestUUID,
			IServerSideSystemDefinitionService systemDefinitionService) throws IllegalArgumentException,
			TeamRepositoryException;

	/**
	 * Logging prologue method. Use respective API methods.
	 * 
	 * @param methodName
	 *            prologue for logging
	 */
	abstract protected void enter(String methodName);

	/**
	 * Logging epilogue method. Use respective API methods.
	 * 
	 * @param methodName
	 */
	abstract protected void exit(String methodName);

	/**
	 * Returns a platform instance for the running environment.
	 * 
	 * @return ISystemDefinition.Platform platform
	 */
	abstract protected ISystemDefinition.Platform getPlatform();

	/**
	 * Returns a list of language definitions ordered in accordance to the build order specified in the build config
	 * property.
	 * 
	 * @param buildRequest
	 *            - Team Build request object
	 * @param buildDefinition
	 *            - build definition, or null to look it up from the request
	 * @param isUseGeneratedBuildFile
	 *            - whether the generated build file is created and used
	 * @param teamBuildService
	 *            - build service API
	 * @param repoService
	 *            - repository item service API
	 * @param systemDefinitionService
	 * @return ArrayList - build order list
	 * @throws TeamRepositoryException
	 */
	@Override
	public List<String> getBuildOrderList(IBuildRequest buildRequest, IBuildDefinition buildDefinition,
			boolean isUseGeneratedBuildFile, ITeamBuildService teamBuildService, IRepositoryItemService repoService,
			IServerSideSystemDefinitionService systemDefinitionService) throws TeamRepositoryException {
		List<String> buildOrderList = new ArrayList<String>();
		// The dependency build configuration ID from the subclass selects which configuration
		// element holds the build order property. A missing element is treated like an unset
		// property.
		IBuildConfigurationElement buildConfigElem = buildRequest.getBuildDefinitionInstance()
				.getConfigurationElement(getDependencyBuildConfigurationId());
		IConfigurationProperty buildOrderProperty = (buildConfigElem == null) ? null : buildConfigElem
				.getConfigurationProperty("team.enterprise.build.ant.buildOrder"); //$NON-NLS-1$
		// build order has been specified in build definition
		if (buildOrderProperty != null && !buildOrderProperty.getValue().isEmpty()) {
			// Only enabled entries are kept, in the order the parser returns them. Disabled
			// language definitions are dropped entirely rather than placed last.
			String buildOrderRaw = buildOrderProperty.getValue();
			List<IBuildOrderProperty> propertyList = BuildOrderPropertyParser.getInstance().decodeString(buildOrderRaw);
			for (IBuildOrderProperty buildOrderProp : propertyList) {
				if (buildOrderProp.isPropertyEnabled()) {
					String langDefUUID = buildOrderProp.getPropertyUUID();
					buildOrderList.add(langDefUUID);
				}
			}
		} else { // no build order specified
			// take all the language definitions for the platform
			IBuildDefinition tempBD = buildDefinition;
			// With no build definition given, it is fetched through the request's definition ID.
			// This is needed only on this branch, because only the project area is used.
			if (tempBD == null) {
				String definitionId = buildRequest.getBuildDefinitionInstance().getBuildDefinitionId();
				tempBD = teamBuildService.getBuildDefinition(definitionId);
			}
			IProcessAreaHandle processAreaHandle = tempBD.getProcessArea();
			IProcessArea processArea = (IProcessArea) repoService.fetchItem(processAreaHandle,
					IRepositoryItemService.COMPLETE);
			IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();
			// The project area, not the process area itself, scopes the lookup, so a team area
			// build sees every language definition of its project for this platform.
			String[] languateDefUUIDs = systemDefinitionService.getLanguageDefinitionUuids(
					projectAreaHandle.getItemId(), getPlatform());
			// A null result is treated like an empty one, and the caller then relies on the check
			// below.
			if (languateDefUUIDs != null) {
				for (String langDefUUID : languateDefUUIDs) {
					buildOrderList.add(langDefUUID);
				}
			}
		}
		// An empty list is accepted for hand-written build files. A generated build file, however,
		// cannot be produced without at least one language definition.
		if (buildOrderList.size() == 0 && isUseGeneratedBuildFile) {
			throw new TeamBuildException(Messages.AntzBuildAgentParticipant_NO_LANG_DEFS_FOR_GENERATED_BUILD_FILE);
		}
		return buildOrderList;
	}

	/**
	 * Updates the BuildComponents instance.
	 * 
	 * @param buildComponents
	 *            - stores state IDs and search paths for Team Build
	 * @param buildRequest
	 *            - Team Build request object
	 * @param buildProperties
	 *            - request properties
	 * @param systemDefinitionService
	 * @param translatorCache
	 * @throws Exception
	 */
	@Override
	public void populateTeamBuildComponents(BuildComponents buildComponents, IBuildRequest buildRequest,
			Map<String, String> buildProperties, IServerSideSystemDefinitionService systemDefinitionService,
			ServerSideSystemDefinitionCache translatorCache) throws Exception {
		enter("populateTeamBuildComponents"); //$NON-NLS-1$
		// Only the language definitions already keyed in the state ID map are visited; this method
		// never adds new ones.
		Set<String> languageDefUUIDSet = buildComponents.getLangDefStateIDs().keySet();
		for (String langDefUUID : languageDefUUIDSet) {
			ILanguageDefinition currentLanguageDefinition = systemDefinitionService.getLanguageDefinition(UUID
					.valueOf(langDefUUID));
			// Language definitions that no longer resolve are skipped silently.
			if (currentLanguageDefinition != null) {
				List<ITranslatorEntry> translatorEntryList = currentLanguageDefinition.getTranslators();
				for (ITranslatorEntry translatorEntry : translatorEntryList) {
					// Null translator entries are skipped here and in
					// getTranslatorListForBuildableFile.
					if (translatorEntry != null) {
						String entryKind = translatorEntry.getKind();
						// An entry kind that is neither a translator nor a substitution variable
						// leaves this ID unchanged from its initial value.
						String translatorEntryID = ZERO_LENGTH_STRING;
						if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(entryKind)) { //$NON-NLS-1$
							translatorEntryID = translatorEntry.getValue();
						} else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(entryKind)) { //$NON-NLS-1$
							// resolve the translator UUID from the build property named by the variable
							String translatorPropertyName = getPropertyName(translatorEntry.getValue());
							String translatorPropertyValue = buildProperties.get(translatorPropertyName);
							// A substitution variable with no matching build property fails the
							// whole population step rather than skipping that language definition.
							if (translatorPropertyValue == null) {
								throw new MissingTranslatorPropertyException(currentLanguageDefinition.getName(),
										translatorPropertyName, buildRequest.getBuildDefinitionInstance()
												.getBuildDefinitionId());
							}
							translatorEntryID = translatorPropertyValue;
						}

						// add the translator properties to the build component list
						ITranslator translator = (ITranslator) translatorCache.get(UUID.valueOf(translatorEntryID));
						// Translators absent from the cache add no state ID, name or search path.
						if (translator != null) {
							// A translator shared by several language definitions gets its
							// revision fetched and its name recorded only once, keyed by its UUID.
							if (!buildComponents.getTranslatorStateIDs().containsKey(translator.getUuid())) {
								String translatorStateid = systemDefinitionService.getTranslatorRevision(UUID
										.valueOf(translator.getUuid()));
								buildComponents.getTranslatorStateIDs().put(translator.getUuid(), translatorStateid);
								buildComponents.getTranslatorNames().put(translator.getUuid(), translator.getName());
							}

							// add the search path components for this translator
							addSearchPathComponents(translator, buildComponents, buildProperties, buildRequest,
									systemDefinitionService);
						}
					}
				}
			}
		}
		exit("populateTeamBuildComponents"); //$NON-NLS-1$
	}

	/**
	 * If necessary, strips the ${} characters from property values
	 * 
	 * @param text
	 *            to process
	 * @return the property name
	 */
	public String getPropertyName(String text) {
		// The entry and exit traces include the text before and after stripping, so both forms
		// appear in the log.
		enter("getPropertyName - " + text); //$NON-NLS-1$
		// A null name is returned as null. The caller then looks up a null key in the build
		// properties.
		if (text == null) {
			exit("getPropertyName(1) - " + text); //$NON-NLS-1$
			return text;
		}
		// Whitespace is trimmed before the markers are checked, so "  ${my.var} " becomes
		// "my.var". Whitespace inside the braces is kept: "${ x }" becomes " x ".
		text = text.trim();
		// Each marker is stripped on its own, and at most once: "${abc" gives "abc", "abc}" gives
		// "abc", and "${${a}}" gives "${a}".
		if (text.startsWith("${")) { //$NON-NLS-1$
			text = text.substring(2);
		}
		if (text.endsWith("}")) { //$NON-NLS-1$
			text = text.substring(0, text.length() - 1);
		}
		exit("getPropertyName(2) - " + text); //$NON-NLS-1$
		return text;
	}

	/**
	 * Returns the list of translators referenced in the buildable file
	 * 
	 * @param buildableFile
	 * @param buildProperties
	 *            - request properties
	 * @param buildRequest
	 *            - Team Build request object
	 * @param systemDefinitionService
	 *            - system definition service
	 * @param translatorCache
	 * @return List<ITranslator> a list of translator instances
	 * @throws TeamRepositoryException
	 */
	public List<ITranslator> getTranslatorListForBuildableFile(BuildableFile buildableFile,
			Map<String, String> buildProperties, IBuildRequest buildRequest,
			IServerSideSystemDefinitionService systemDefinitionService, ServerSideSystemDefinitionCache translatorCache)
			throws TeamRepositoryException {
		// The list follows the language definition's entry order, one element per non-null entry,
		// with duplicates kept.
		List<ITranslator> translatorList = new ArrayList<ITranslator>();

		List<ITranslatorEntry> translatorEntryList = buildableFile.getLanguageDefinition().getTranslators();
		for (ITranslatorEntry translatorEntry : translatorEntryList) {
			if (translatorEntry != null) {
				String entryKind = translatorEntry.getKind();
				String translatorEntryID = ZERO_LENGTH_STRING;
				if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(entryKind)) { //$NON-NLS-1$
					translatorEntryID = translatorEntry.getValue();
				} else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(entryKind)) { //$NON-NLS-1$
					// resolve the translator UUID from the build property named by the variable
					String translatorPropertyName = getPropertyName(translatorEntry.getValue());
					String translatorPropertyValue = buildProperties.get(translatorPropertyName);
					if (translatorPropertyValue == null) {
						throw new MissingTranslatorPropertyException(buildableFile.getLanguageDefName(),
								translatorPropertyName, buildRequest.getBuildDefinitionInstance().getBuildDefinitionId());
					}
					translatorEntryID = translatorPropertyValue;
				}
				ITranslator translatorInstance = (ITranslator) translatorCache.get(UUID.valueOf(translatorEntryID));
				// Unlike populateTeamBuildComponents, a translator missing from the cache is not
				// filtered out here, so the returned list can hold null entries; callers must
				// check each element.
				translatorList.add(translatorInstance);
			}
		}
		return translatorList;
	}

	/**
	 * Returns the variable value from the input translator instance
	 * 
	 * @param translatorInstance
	 *            translator holding the variables
	 * @param variableName
	 *            variableName value
	 * @return String variable value, or null if the translator has no such variable
	 */
	public String getVariableValueFromTranslator(ITranslator translatorInstance, String variableName) {
		List<IVariable> iBuildList = translatorInstance.getVariables();
		for (IVariable iBUildVariable : iBuildList) {
			// The match is case-sensitive, and the first variable with the name wins if several
			// share it.
			if (iBUildVariable.getName().equals(variableName)) {
				return iBUildVariable.getValue();
			}
		}
		// A null result means the translator defines no such variable, as opposed to a variable
		// with an empty value.
		return null;
	}
	
	/**
	 * Resolves the build path of the buildable file. The default implementation does nothing.
	 * 
	 * @param buildableFile
	 *            internal representation of an object file in the system definition
	 */
	@Override
	public void resolveBuildPath(BuildableFile buildableFile) {
		// do nothing
	}


	/**
	 * The default has no object library resolution and returns null; subclasses that support
	 * object libraries override this.
	 */
	@Override
	public String resolveObjectLibrary(ILanguageDefinition currentDefinition, Map<String, String> buildProperties, String buildDefinitionId, IServerSideSystemDefinitionService systemDefinitionService, String objectLibraryUUID)
			throws TeamRepositoryException {
		return null;
	}
	
	/**
	 * The default keeps no object library cache, so there is nothing to clear.
	 */
	@Override
	public void clearObjectLibraryCache() {
		// no-op
	}
}
