/*
 * Fetches a repository workspace into a local directory for an Ant build, and can link that
 * workspace to a build result. The attribute setters store raw strings. validateAttribute checks
 * each attribute, parses the load-rule and exclusion values into fields, and sets the load-policy
 * and component-configuration flags that doExecute later branches on. doExecute then checks how
 * the policy options combine, resolves the workspace, and works out either the excluded components
 * or the load rules. It sets the download thread count and loads the files, all between
 * FileSystemCore start-up and shut-down. Component-name lookups made during validation are cached
 * and reused when the exclusions are resolved.
 */
package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.scm.BuildWorkspaceDescriptor;
import com.ibm.team.build.internal.scm.ComponentLoadRules;
import com.ibm.team.build.internal.scm.LoadComponents;
import com.ibm.team.build.internal.scm.RepositoryManager;
import com.ibm.team.build.internal.scm.SourceControlUtility;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILoadRuleFactory;
import com.ibm.team.filesystem.client.operations.ILoadRule2;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;

/**
 * An Ant task that fetches a team repository workspace and optionally links it to a build result.
 */
public final class TeamFetchTask extends AbstractTeamBuildTask {

	/**
	 * Accepted values of componentLoadConfiguration (first two) and of loadPolicy (last two).
	 * isValidComponentLoadConfiguration and isValidLoadPolicy compare exact strings against these,
	 * so the match is case-sensitive.
	 */
	public static final String COMPONENT_LOAD_CONFIG_EXCLUDE_COMPONENTS = "excludeSomeComponents"; //$NON-NLS-1$
	public static final String COMPONENT_LOAD_CONFIG_LOAD_ALL_COMPONENTS = "loadAllComponents"; //$NON-NLS-1$
	public static final String LOAD_POLICY_USE_COMPONENT_LOAD_CONFIG = "useComponentLoadConfig"; //$NON-NLS-1$
	public static final String LOAD_POLICY_USE_LOAD_RULES = "useLoadRules"; //$NON-NLS-1$

	/**
	 * The UUID of the build result represented as a string.
	 */
	public static final String BUILD_RESULT_UUID = "buildResultUUID"; //$NON-NLS-1$

	/**
	 * The name of the workspace represented as a string.
	 */
	public static final String WORKSPACE_NAME = "workspaceName"; //$NON-NLS-1$

	/**
	 * The UUID of the workspace represented as a string.
	 */
	public static final String WORKSPACE_UUID = "workspaceUUID"; //$NON-NLS-1$

	/**
	 * The destination path for the loading of the workspace configuration.
	 */
	public static final String DESTINATION = "destination"; //$NON-NLS-1$

	/**
	 * The maximum number of download threads to use.
	 */
	public static final String MAX_SCM_CONTENT_THREADS = "maxScmContentThreads"; //$NON-NLS-1$

	/**
	 * The default maximum number of SCM content download threads.
	 */
	public static final int DEFAULT_MAX_CONTENT_THREADS = SCMPlatform.getMaxContentThreads();

	/**
	 * Names of three boolean load options that are handed to
	 * SourceControlUtility.updateFileCopyArea. createFoldersForComponents is not passed on the
	 * load-rules policy path, and validateLoadPolicyAttribute rejects it together with that
	 * policy.
	 */
	public static final String CREATE_FOLDERS_FOR_COMPONENTS = "createFoldersForComponents"; //$NON-NLS-1$
	public static final String PRESERVE_FILE_TIMESTAMPS = "preserveFileTimestamps"; //$NON-NLS-1$
	public static final String EXPAND_KEYWORDS = "expandKeywords"; //$NON-NLS-1$

	/**
	 * The string containing the UUIDs of components not to load
	 */
	public static final String COMPONENTS_TO_EXCLUDE_BY_UUID = "componentsToExcludeByUUID"; //$NON-NLS-1$

	/**
	 * A single space separates the UUIDs in componentsToExcludeByUUID; it is given to
	 * UUIDListAntAttribute as that attribute's delimiter.
	 */
	public static final String COMPONENTS_TO_EXCLUDE_BY_UUID_DELIMITER = " "; //$NON-NLS-1$

	/**
	 * The string containing the names of components not to load
	 */
	public static final String COMPONENTS_TO_EXCLUDE_BY_NAME = "componentsToExcludeByName"; //$NON-NLS-1$

	/**
	 * Names are split on semicolons by a StringTokenizer, so empty entries are skipped and spaces
	 * next to a name stay part of it.
	 */
	public static final String COMPONENTS_TO_EXCLUDE_BY_NAME_DELIMITER = ";"; //$NON-NLS-1$

	/**
	 * The string containing the UUIDs of component and file pairs that will be used to create load
	 * rules for the workspace
	 */
	public static final String LOAD_RULES_BY_UUID = "loadRulesByUUID";

	/**
	 * The value is split on single spaces into alternating component and file item UUIDs, so "C1
	 * F1 C2 F2" gives two rules; an odd count is rejected during validation.
	 */
	public static final String LOAD_RULES_BY_UUID_DELIMITER = " ";

	/**
	 * The string containing the names of components and paths to files that will be used to create
	 * load rules for the workspace
	 */
	public static final String LOAD_RULES_BY_PATH = "loadRulesByPath";

	/**
	 * Separates whole entries in loadRulesByPath, for example
	 * "CompA/build/rules.xml;CompB/rules.xml" holds two entries.
	 */
	public static final String LOAD_RULES_BY_PATH_DELIMITER = ";";

	/**
	 * Separates the component name from the path inside one loadRulesByPath entry, and the path
	 * segments from each other; one leading separator is tolerated.
	 */
	public static final String SEPARATOR = "/";

	/**
	 * The string containing the name of the strategy for the loading of component. Acceptable
	 * values are: "useComponentLoadConfig" and "useLoadRules"
	 */
	public static final String LOAD_POLICY = "loadPolicy";

	/**
	 * The string containing the load configuration of components. Acceptable values are :
	 * "loadAllComponents" and "excludeSomeComponents"
	 */
	public static final String COMPONENT_LOAD_CONFIGURATION = "componentLoadConfiguration";

	/*
	 * A simple helper class to encapsulate a component's "loadrulesbypath" attribute value
	 */
	private class LoadRulePath {

		/**
		 * Parsed form of one loadRulesByPath entry: the component name before the first separator,
		 * and the rest of the path split into segments that determineLoadRules resolves from the
		 * component's root folder.
		 */
		public String fComponentName;
		public String[] fPathSegments;
		private String fOriginalParameter;

		public LoadRulePath(String parameter) {

			// The untrimmed input is kept so that error messages and toString show the entry
			// exactly as it was written.
			fOriginalParameter = parameter;

			parameter = parameter.trim();
			// One leading separator is dropped, so "/CompA/x.xml" and "CompA/x.xml" parse the same
			// way.
			if (parameter.startsWith(SEPARATOR)) {
				parameter = parameter.substring(1);
			}

			int firstSeparatorIndex = parameter.indexOf(SEPARATOR);
			// There must be a separator with something after it: "CompA" (no separator) and
			// "CompA/" (separator last) both fail here.
			if ((firstSeparatorIndex == -1) || (firstSeparatorIndex == parameter.length() - 1)) {
				throw new IllegalAntAttributeException(NLS.bind(
						AntMessages.TeamFetchTask_INVALID_PARAMETER_FORMAT, LOAD_RULES_BY_PATH,
						new Object[] { SEPARATOR, LOAD_RULES_BY_PATH_DELIMITER }));
			}

			fComponentName = parameter.substring(0, firstSeparatorIndex);
			// Reached for input such as "//x.xml": stripping one separator leaves "/x.xml", and
			// the name before index 0 is empty.
			if (fComponentName.length() == 0) {
				throw new IllegalAntAttributeException(NLS.bind(
						AntMessages.TeamFetchTask_INVALID_PARAMETER_FORMAT2, LOAD_RULES_BY_PATH,
						new Object[] { SEPARATOR, LOAD_RULES_BY_PATH_DELIMITER }));
			}

			parameter = parameter.substring(firstSeparatorIndex + 1);
			// String.split drops trailing empty strings, so the remainder "/" left by "CompA//"
			// yields zero segments and fails the check below.
			fPathSegments = parameter.split(SEPARATOR);
			if (fPathSegments.length == 0) {
				throw new IllegalAntAttributeException(NLS.bind(
						AntMessages.TeamFetchTask_INVALID_PARAMETER_FORMAT3, LOAD_RULES_BY_PATH,
						new Object[] { SEPARATOR, LOAD_RULES_BY_PATH_DELIMITER }));
			}
			// The whole entry was trimmed already, but a trailing separator can leave a space
			// behind: "CompA/a/b /" splits into ["a", "b "], and this trims the last segment to
			// "b". The other segments keep their spaces.
			fPathSegments[fPathSegments.length - 1] = fPathSegments[fPathSegments.length - 1].trim();
		}

		public String toString() {
			return fOriginalParameter;
		}

	}

	/**
	 * Exactly one of fWorkspaceName and fWorkspaceUUID must be set; validateAttribute enforces
	 * this when either of the two attributes is validated.
	 */
	private String fWorkspaceName = null;
	private String fWorkspaceUUID = null;
	private String fBuildResultUUID = null;
	private File fDestination = null;
	/**
	 * Zero until the setter runs. fMaxScmContentThreadsProvided tells updateScmMaxContentThreads
	 * whether to use this value or the platform default.
	 */
	private int fMaxScmContentThreads = 0;
	private boolean fMaxScmContentThreadsProvided = false;
	private boolean fCreateFoldersForComponents = false;
	private boolean fPreserveFileTimestamps = false;
	private boolean fExpandKeywords = false;
	private String fComponentsToExcludeByUUID = null;
	private String fComponentsToExcludeByName = null;
	/**
	 * Starts empty, so the load calls get no exclusions when neither exclusion attribute is given;
	 * determineComponentsToExclude replaces it.
	 */
	private Collection<IComponentHandle> fComponentsToExclude = Collections.emptyList();

	private String fLoadRulesByUUID = null;
	private String fLoadRulesByPath = null;
	/**
	 * Filled by validateComponentLoadRules. Each even index holds a component UUID, and the odd
	 * index after it holds the load-rule file item UUID of the same pair.
	 */
	private UUID[] fLoadRuleUUIDPairs = null;
	private LoadRulePath[] fLoadRuleComponentPaths = null;
	/**
	 * Load rules built by determineLoadRules in attribute order. The useLoadRules policy path
	 * passes only the first element.
	 */
	private List<ILoadRule2> fLoadRules = new ArrayList<ILoadRule2>();
	/**
	 * Component to load-rule file, recorded as each rule is built; a later rule for the same
	 * component overwrites the earlier entry.
	 */
	private Map<IComponentHandle, IFileItemHandle> fComponentToLoadRuleFile = new HashMap<IComponentHandle, IFileItemHandle>();

	private String fLoadPolicy = null;
	private String fComponentLoadConfiguration = null;
	/**
	 * These flags are set only by isValidLoadPolicy and isValidComponentLoadConfiguration, called
	 * from validateAttribute. If that validation has not run, they stay false and doExecute takes
	 * the branch that ignores loadPolicy.
	 */
	private boolean fIsLoadPolicySet = false;
	private boolean fIsLoadPolicyIsLoadRules = false;
	private boolean fIsComponentLoadConfigurationSet = false;
	private boolean fIsComponentLoadConfigurationIsLoadAll = false;
	/**
	 * Becomes true as soon as setCreateFoldersForComponents is called with any value, so an
	 * explicit false still counts as specified when checked against the load-rules policy.
	 */
	private boolean fCreateFoldersComponentsSpecified = false;

	/**
	 * Name lookup results shared by two methods: validateComponentsToExclude fills them, and
	 * determineComponentsToExclude reads them to skip a second repository search for each name.
	 */
	private Map<String, List<IComponentHandle>> fKnownComponentCache = new HashMap<String, List<IComponentHandle>>();

	private Set<String> fUnknownComponentCache = new HashSet<String>();

	/**
	 * Builds the attribute descriptors for this task, pairing each attribute name with the field
	 * value the setters stored; validateAttribute tells them apart by these names.
	 */
	protected void collectAntAttributes(List antAttributes) {
		antAttributes.add(new AntAttribute(WORKSPACE_NAME, fWorkspaceName, false));
		// The list attribute gets the space delimiter, so each listed value can be checked as a
		// UUID.
		antAttributes.add(new UUIDListAntAttribute(COMPONENTS_TO_EXCLUDE_BY_UUID,
				fComponentsToExcludeByUUID, false, COMPONENTS_TO_EXCLUDE_BY_UUID_DELIMITER));
		antAttributes.add(new AntAttribute(COMPONENTS_TO_EXCLUDE_BY_NAME,
				fComponentsToExcludeByName, false));
		antAttributes.add(new AntAttribute(LOAD_RULES_BY_UUID, fLoadRulesByUUID, false));
		antAttributes.add(new AntAttribute(LOAD_RULES_BY_PATH, fLoadRulesByPath, false));
		antAttributes.add(new UUIDAntAttribute(WORKSPACE_UUID, fWorkspaceUUID, false));
		antAttributes.add(new FileAntAttribute(DESTINATION, fDestination, true, false));
		antAttributes.add(new UUIDAntAttribute(BUILD_RESULT_UUID, fBuildResultUUID, false));
		antAttributes.add(new BooleanAntAttribute(CREATE_FOLDERS_FOR_COMPONENTS,
				fCreateFoldersForComponents, false));
		// An anonymous subclass adds a range check after the base integer check. It reads the
		// field and rejects any negative value, so only zero or more is accepted here.
		antAttributes.add(new IntAntAttribute(MAX_SCM_CONTENT_THREADS, fMaxScmContentThreads, false) {
			public void validate() throws IllegalAntAttributeException {
				super.validate();
				if (fMaxScmContentThreads < 0) {
					throw new IllegalAntAttributeException(NLS.bind(
							AntMessages.TeamFetchTask_INVALID_MAX_SCM_CONTENT_THREADS_VALUE,
							MAX_SCM_CONTENT_THREADS, new Object[] {}));
				}
			}
		});
		antAttributes
				.add(new BooleanAntAttribute(PRESERVE_FILE_TIMESTAMPS, fPreserveFileTimestamps, true));
		antAttributes.add(new AntAttribute(LOAD_POLICY, fLoadPolicy, false));
		antAttributes.add(new AntAttribute(COMPONENT_LOAD_CONFIGURATION, fComponentLoadConfiguration,
				false));
		antAttributes.add(new BooleanAntAttribute(EXPAND_KEYWORDS, fExpandKeywords, false));
	}

	/**
	 * Checks how the policy options combine, resolves the workspace and its connection, and
	 * computes exclusions or load rules as the policy requires. It then loads files into the
	 * destination and, if a build result UUID was given, links the workspace to it.
	 */
	protected void doExecute() throws Exception {
		IWorkspaceConnection workspaceConnection = null;
		IWorkspace ws = null;

		// These cross-attribute checks read only the stored strings, so an inconsistent set of
		// options fails before the file system client is started.
		validateLoadPolicyAttribute();
		validateComponentLoadConfigAttribute();

		// All repository and load work below sits inside this try, so shutDown in the finally
		// block runs even when a check inside the branches throws.
		FileSystemCore.startUp();
		try {
			ITeamRepository teamRepository = getTeamRepository();
			RepositoryManager manager = getRepositoryManager();

			BuildWorkspaceDescriptor workspace = new BuildWorkspaceDescriptor(teamRepository,
					fWorkspaceUUID, fWorkspaceName);
			ws = workspace.getWorkspace(manager, getProgressMonitor());
			if (isVerbose()) {
				// fDestination is dereferenced here and in every load call below, so a destination
				// must have been supplied.
				String message = NLS
						.bind(AntMessages.TeamFetchTask_FETCH_WORKSPACE_TO_PATH, ws.getName(),
								new Object[] { fDestination.getAbsolutePath() });
				log(message);
			}

			workspaceConnection = workspace.getConnection(manager, true, getProgressMonitor());
			// With no valid loadPolicy, both exclusions and load rules are computed and passed
			// together. With a policy, only the inputs that policy allows are computed.
			if (!fIsLoadPolicySet) {
				// Get the components to be excluded from the loading
				determineComponentsToExclude();

				// Validate and determine the load rules for the workspace, if they
				// are specified.
				determineLoadRules(workspaceConnection, teamRepository);
			} else {
				if (fIsLoadPolicyIsLoadRules) {
					// determineLoadRules2 allows at most one rule, so the map holds at most one
					// entry; checking the first entry checks the only load-rule file.
					determineLoadRules2(workspaceConnection, teamRepository);
					if (fComponentToLoadRuleFile.size() > 0) {
						Map.Entry<IComponentHandle, IFileItemHandle> entry = fComponentToLoadRuleFile.entrySet().iterator()
								.next();
						// Only XML load rules are accepted with this load policy
						if (!ILoadRuleFactory.loadRuleFactory.isXMLLoadRule(ComponentLoadRules.getLoadRuleReader(
								workspaceConnection, entry.getKey(), entry.getValue(), getProgressMonitor()))) {
							// Under useLoadRules, a load-rule file that is not in XML form stops
							// the task before anything is loaded.
							throw new IllegalAntAttributeException(NLS.bind(
									AntMessages.TeamFetchTask_XML_LOAD_RULES_REQUIRED,
									new String[] { LOAD_POLICY, LOAD_POLICY_USE_LOAD_RULES }, new Object[] {}));
						}
					}
				} else {
					// Under useComponentLoadConfig, exclusions are resolved only for
					// excludeSomeComponents; loadAllComponents leaves fComponentsToExclude as the
					// empty default.
					if (fIsComponentLoadConfigurationSet) {
						if (!fIsComponentLoadConfigurationIsLoadAll) {
							// Get the components to be excluded from the loading
							determineComponentsToExclude();
						} 
					} else {
						// Reached when loadPolicy was accepted but the configuration flags were
						// never set, which happens if componentLoadConfiguration was not validated
						// as an accepted value.
						throw new IllegalAntAttributeException(
								AntMessages.TeamFetchTask_COMPONENT_LOAD_CONFIGURATION_NOT_SET_BUT_LOAD_POLICY_IS_SET);
					}
				}
			}

			// Set the maximum number of content download threads
			updateScmMaxContentThreads(fMaxScmContentThreads);

			// When no policy is set, the exclusion list and the full load-rule list go to the same
			// call, along with createFoldersForComponents.
			if (!fIsLoadPolicySet) {
				SourceControlUtility.updateFileCopyArea(workspaceConnection, fDestination
						.getAbsolutePath(), false, fComponentsToExclude, false, fLoadRules,
						fCreateFoldersForComponents, fPreserveFileTimestamps, fExpandKeywords,
						getProgressMonitor());
			} else {
				if (fIsLoadPolicyIsLoadRules) {
					// The useLoadRules policy uses the overload that takes one rule: the first one
					// built, or null if none was built. Exclusions and component folders are not
					// passed.
					SourceControlUtility.updateFileCopyArea(workspaceConnection, fDestination
							.getAbsolutePath(), false, (fLoadRules != null && fLoadRules.size() > 0 ? fLoadRules.get(0)
							: null), fPreserveFileTimestamps, fExpandKeywords, getProgressMonitor());
				} else {
					// The component-configuration policy passes the exclusions only for
					// excludeSomeComponents, and always passes an empty load-rule list.
					SourceControlUtility
							.updateFileCopyArea(workspaceConnection, fDestination.getAbsolutePath(),
									false, !fIsComponentLoadConfigurationIsLoadAll ? fComponentsToExclude : Collections.EMPTY_LIST,
									false, Collections.EMPTY_LIST, fCreateFoldersForComponents,
									fPreserveFileTimestamps, fExpandKeywords, getProgressMonitor());
				}
			}
		} finally {
			// Paired with startUp above; runs whether the load finished or threw.
			FileSystemCore.shutDown();
		}

		// Link the fetched workspace to the build result
		if ((fBuildResultUUID != null) && (ws != null)) {
			// Reached only after a successful load, since any exception above leaves the method
			// before this point.
			addWorkspaceContribution(ws);
		}
	}

	/**
	 * Fills fComponentsToExclude from the UUID list if one is set, otherwise from the name list.
	 * If both were set, the UUID form would win, though validation rejects that combination.
	 */
	private void determineComponentsToExclude() throws TeamRepositoryException {
		if (fComponentsToExcludeByUUID != null) {
			fComponentsToExclude = new LoadComponents(getTeamRepository(), fComponentsToExcludeByUUID)
					.getComponentHandles();
		} else if (fComponentsToExcludeByName != null) {
			// A fresh list is created so that resolved names are added without touching the shared
			// empty default.
			fComponentsToExclude = new ArrayList<IComponentHandle>();

			// Get a set of the component names
			Set<String> componentNamesSet = getSetOfComponentNamesFromString(fComponentsToExcludeByName,
					COMPONENTS_TO_EXCLUDE_BY_NAME_DELIMITER);
			if (componentNamesSet != null) {
				IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance();
				Collection<IComponentHandle> components;
				for (String componentName : componentNamesSet) {
					// Names already searched during validation are taken from the caches; only
					// names not seen there cause a new search.
					if (fKnownComponentCache.containsKey(componentName)) {
						fComponentsToExclude.addAll(fKnownComponentCache.get(componentName));
					} else if (fUnknownComponentCache.contains(componentName)) {
						// Already known not to exist
					} else {
						// One criteria object is reused for every name, with the exact name reset
						// before each search.
						criteria.setExactName(componentName);
						try {
							// Integer.MAX_VALUE is the result limit, so every component with that
							// exact name is excluded, not only the first.
							components = SCMPlatform.getWorkspaceManager(getTeamRepository())
									.findComponents(criteria, Integer.MAX_VALUE, getProgressMonitor());
							// An empty result and ItemNotFoundException are handled alike: the
							// name adds nothing to the exclusions and is remembered as unknown.
							if (components.size() == 0) {
								// Cache it as unknown
								fUnknownComponentCache.add(componentName);
							} else {
								// Cache it as known
								fKnownComponentCache.put(componentName, new ArrayList<IComponentHandle>(components));
								fComponentsToExclude.addAll(components);
							}
						} catch (ItemNotFoundException e) {
							// Cache it as unknown
							fUnknownComponentCache.add(componentName);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds load rules from UUID pairs, or else from component/path entries. Each rule is added
	 * to fLoadRules and its file to fComponentToLoadRuleFile; the UUID form is used if both were
	 * parsed.
	 */
	private void determineLoadRules(IWorkspaceConnection workspaceConnection, ITeamRepository teamRepository) throws TeamRepositoryException,
			ItemNotFoundException, ComponentNotInWorkspaceException {
		if (fLoadRuleUUIDPairs != null) {
			// Steps two at a time over the pairs. Validation makes the count even, so with four
			// UUIDs the loop visits index 0 (pair 0,1) and index 2 (pair 2,3), then stops at 4.
			for (int i = 0; i < fLoadRuleUUIDPairs.length - 1; i = i + 2) {
				// Handles are built from the UUIDs alone; a pair that does not form a usable rule
				// fails in getLoadRule below and becomes an attribute error naming both UUIDs.
				IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE
						.createItemHandle(fLoadRuleUUIDPairs[i], null);
				IFileItemHandle fileItemHandle = (IFileItemHandle) IFileItem.ITEM_TYPE
						.createItemHandle(fLoadRuleUUIDPairs[i + 1], null);
				try {
					ILoadRule2 loadRule = ILoadRuleFactory.loadRuleFactory.getLoadRule(workspaceConnection,
							componentHandle, fileItemHandle, getProgressMonitor());
					// The map and the list are updated only after the rule is obtained, so a
					// failure leaves no partial entry for that pair.
					fComponentToLoadRuleFile.put(componentHandle, fileItemHandle);
					fLoadRules.add(loadRule);
				} catch (TeamRepositoryException e) {
					throw new IllegalAntAttributeException(NLS.bind(
							AntMessages.TeamFetchTask_LOADRULE_BY_UUID_NOT_USABLE,
							fLoadRuleUUIDPairs[i].getUuidValue(), new Object[] {
									fLoadRuleUUIDPairs[i + 1].getUuidValue(), e.getMessage() }), e);
				}
			}
		} else if (fLoadRulesByPath != null) {
			// Fetches every component of the workspace once, then matches each entry's component
			// name against them with exact, case-sensitive equality.
			List<IComponent> components = teamRepository.itemManager()
					.fetchCompleteItems(workspaceConnection.getComponents(), 0, getProgressMonitor());
			for (LoadRulePath rulePath : fLoadRuleComponentPaths) {
				IComponent loadRuleComponent = null;
				for (IComponent component : components) {
					// The first component with a matching name is used; any others with the same
					// name are not considered.
					if (component.getName().equals(rulePath.fComponentName)) {
						loadRuleComponent = component;
						break;
					}
				}
				if (loadRuleComponent == null) {
					throw new IllegalAntAttributeException(NLS.bind(
							AntMessages.TeamFetchTask_LOADRULE_BY_PATH_COMPONENT_NOT_FOUND,
							rulePath.fComponentName, new Object[] { rulePath.toString(),
									workspaceConnection.getName() }));
				}
				try {
					// Resolves the path segments from the component's root folder in this
					// workspace's configuration; null means nothing exists at that path.
					IVersionableHandle versionableHandle = workspaceConnection.configuration(loadRuleComponent)
							.resolvePath(loadRuleComponent.getRootFolder(), rulePath.fPathSegments,
									getProgressMonitor());
					if (versionableHandle == null) {
						throw new IllegalAntAttributeException(NLS.bind(
								AntMessages.TeamFetchTask_LOADRULE_BY_PATH_NOT_FOUND,
								rulePath.toString(), new Object[] { workspaceConnection.getName() }));
					}
					// A folder or other non-file item at the path is rejected, because the load
					// rule must be read from a file item.
					if (!(versionableHandle instanceof IFileItemHandle)) {
						throw new IllegalAntAttributeException(NLS.bind(
								AntMessages.TeamFetchTask_LOADRULE_NOT_FILE,
								rulePath.toString(), new Object[] { workspaceConnection.getName() }));
					}
					ILoadRule2 loadRule = ILoadRuleFactory.loadRuleFactory.getLoadRule(workspaceConnection,
							loadRuleComponent, (IFileItemHandle) versionableHandle, getProgressMonitor());
					fComponentToLoadRuleFile.put(loadRuleComponent, (IFileItemHandle) versionableHandle);
					fLoadRules.add(loadRule);
				} catch (TeamRepositoryException e) {
					// Repository failures during resolution or rule creation become attribute
					// errors that quote the entry as originally written.
					throw new IllegalAntAttributeException(NLS.bind(
							AntMessages.TeamFetchTask_LOADRULE_BY_PATH_UNUSABLE,
							rulePath.toString(), new Object[] { e.getMessage() }), e);
				}
			}
		}
	}

	/**
	 * Enforces the useLoadRules limit of one rule before delegating: more than one UUID pair (an
	 * array longer than 2) or more than one path entry is rejected.
	 */
	private void determineLoadRules2(IWorkspaceConnection workspaceConnection, ITeamRepository teamRepository) throws TeamRepositoryException {
		if (fLoadRuleUUIDPairs != null && fLoadRuleUUIDPairs.length > 2) {
			throw new IllegalAntAttributeException(NLS.bind(
					AntMessages.TeamFetchTask_MORE_THAN_ONE_LOAD_RULE_UUID_SPECIFIED,
					new String[] { LOAD_POLICY, LOAD_POLICY_USE_LOAD_RULES, LOAD_RULES_BY_UUID },
					new Object[] {}));
		}
		// fLoadRuleComponentPaths is filled from fLoadRulesByPath by validateComponentLoadRules
		// during attribute validation.
		if (fLoadRulesByPath != null && fLoadRuleComponentPaths.length > 1) {
			throw new IllegalAntAttributeException(NLS.bind(
					AntMessages.TeamFetchTask_MORE_THAN_ONE_LOAD_RULE_FILE_SPECIFIED,
					new String[] { LOAD_POLICY, LOAD_POLICY_USE_LOAD_RULES, LOAD_RULES_BY_PATH },
					new Object[] {}));
		}
		determineLoadRules(workspaceConnection, teamRepository);
	}

	/**
	 * Extract and return a set made from a given string of delimited names
	 * 
	 * @param aString
	 *            The string that is a collection of component names
	 * @param delimiter
	 *            the delimiter used in <code>aString</code>
	 * @return a set containing the parsed sub strings from <code>aString</code>
	 */
	protected Set<String> getSetOfComponentNamesFromString(String aString, String delimiter) {
		// Returns null rather than an empty set when either argument is null; both callers test
		// for null before iterating.
		if (aString != null && delimiter != null) {
			Set<String> names = new HashSet<String>();
			// StringTokenizer skips empty tokens and the set drops repeats, so "A;;B;A" gives {A,
			// B}. Spaces are not trimmed, so "A; B" gives "A" and " B".
			StringTokenizer st = new StringTokenizer(aString, delimiter);
			while (st.hasMoreTokens()) {
				names.add(st.nextToken());
			}
			return names;
		}
		return null;
	}

	/**
	 * Runs the checks that match the given attribute, then defers to the base class. As side
	 * effects it parses values into fields and sets the policy flags.
	 */
	protected void validateAttribute(AntAttribute theAttribute) throws IllegalAntAttributeException {
		if (isAttribute(theAttribute, WORKSPACE_NAME) || isAttribute(theAttribute, WORKSPACE_UUID)) {
			// Setting both or neither is an error, and the check runs when either of the two
			// attributes is validated.
			if ((fWorkspaceName != null) && (fWorkspaceUUID != null)) {
				throw new IllegalAntAttributeException(NLS.bind(
						AntMessages.TeamFetchTask_ILLEGAL_TO_SPECIFY_WORKSPACE_NAME_AND_UUID,
						WORKSPACE_NAME, new Object[] { WORKSPACE_UUID }));
			} else if ((fWorkspaceName == null) && (fWorkspaceUUID == null)) {
				throw new IllegalAntAttributeException(NLS.bind(
						AntMessages.TeamFetchTask_WORKSPACE_REQUIRED, WORKSPACE_NAME,
						new Object[] { WORKSPACE_UUID }));
			}
		}
		if (isAttribute(theAttribute, BUILD_RESULT_UUID)) {
			try {
				// Repository exceptions from the lookup are wrapped in Ant's unchecked
				// BuildException, since this method declares only IllegalAntAttributeException.
				validateIsOKToAddWorkspaceContribution();
			} catch (TeamRepositoryException exception) {
				throw new BuildException(exception);
			}
		}
		if (isAttribute(theAttribute, COMPONENTS_TO_EXCLUDE_BY_UUID)
				|| isAttribute(theAttribute, COMPONENTS_TO_EXCLUDE_BY_NAME)) {
			try {
				validateComponentsToExclude();
			} catch (TeamRepositoryException exception) {
				throw new BuildException(exception);
			}
		}
		if (isAttribute(theAttribute, LOAD_RULES_BY_UUID)
				|| isAttribute(theAttribute, LOAD_RULES_BY_PATH)) {
			// Parses the load-rule values into fLoadRuleUUIDPairs or fLoadRuleComponentPaths,
			// which determineLoadRules reads later.
			validateComponentLoadRules();
		}
		// The null guard is needed because isValidLoadPolicy switches on the string, and a switch
		// on a null String throws NullPointerException.
		if (isAttribute(theAttribute, LOAD_POLICY) && fLoadPolicy != null) {
			if (!isValidLoadPolicy()) {
				throw new IllegalAntAttributeException(NLS.bind(
						AntMessages.TeamFetchTask_INVALID_VALUE_FOR_LOAD_POLICY, new String[] {
								LOAD_POLICY_USE_LOAD_RULES, LOAD_POLICY_USE_COMPONENT_LOAD_CONFIG, LOAD_POLICY, fLoadPolicy },
								new Object[] { }));
			}
		}
		// The same null guard protects this String switch; an accepted value also sets the
		// configuration flags that doExecute reads.
		if (isAttribute(theAttribute, COMPONENT_LOAD_CONFIGURATION) && fComponentLoadConfiguration != null) {
			if (!isValidComponentLoadConfiguration()) {
				throw new IllegalAntAttributeException(NLS.bind(
						AntMessages.TeamFetchTask_INVALID_VALUE_FOR_COMPONENT_LOAD_CONFIGURATION, new String[] {
								COMPONENT_LOAD_CONFIG_LOAD_ALL_COMPONENTS, COMPONENT_LOAD_CONFIG_EXCLUDE_COMPONENTS, COMPONENT_LOAD_CONFIGURATION, fComponentLoadConfiguration },
								new Object[] { }));
			}
		}
		super.validateAttribute(theAttribute);
	}

	/**
	 * Rejects a build result UUID that cannot be parsed, that names no existing item, that names
	 * an item other than a build result, or whose result already has a workspace contribution.
	 */
	private void validateIsOKToAddWorkspaceContribution() throws IllegalAntAttributeException,
			TeamRepositoryException {
		if (fBuildResultUUID != null) {
			UUID buildResultUuid = null;
			try {
				buildResultUuid = UUID.valueOf(fBuildResultUUID);
			} catch (IllegalArgumentException exception) {
				throw new IllegalAntAttributeException(NLS.bind(
						AntMessages.TeamAcceptTask_NOT_VALID_BUILD_RESULT_ID,
						fBuildResultUUID, new Object[] {}), exception);
			}

			// See if the UUID refers to an existing build result
			IItem item = null;
			IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE
					.createItemHandle(buildResultUuid, null);
			try {
				item = getTeamRepository().itemManager().fetchCompleteItem(buildResultHandle,
						1, getProgressMonitor());
			} catch (ItemNotFoundException exception) {
				throw new IllegalAntAttributeException(NLS.bind(
						AntMessages.TeamAcceptTask_BUILD_RESULT_NOT_FOUND,
						fBuildResultUUID, new Object[] {}), exception);
			}

			// Make sure the item is a build result
			if (!(item instanceof IBuildResult)) {
				throw new IllegalAntAttributeException(NLS.bind(
						AntMessages.TeamAcceptTask_WRONG_ITEM_TYPE_BUILD_RESULT, fBuildResultUUID,
						new Object[] { item.getItemType().getName() }));
			}

			// "buildWorkspace" is the type id that addWorkspaceContribution writes, so any
			// existing contribution of that type means a workspace is already linked, and a second
			// one is refused.
			IBuildResultContribution[] contributions = getTeamBuildClient().getBuildResultContributions(
					buildResultHandle, "buildWorkspace", getProgressMonitor());
			if (contributions.length > 0) {
				throw new IllegalAntAttributeException(NLS.bind(
						AntMessages.TeamFetchTask_MULTIPLE_WORKSPACES, fBuildResultUUID,
						new Object[] {}));
			}
		}
	}

	/**
	 * Validate the component names and/or UUIDs meant to be excluded from the loading of the
	 * workspace
	 * 
	 * @throws IllegalAntAttributeException
	 */
	private void validateComponentsToExclude() throws TeamRepositoryException {
		// Name and UUID exclusion lists cannot both be given. Only the name form is checked
		// further, each name by a repository search.
		if (fComponentsToExcludeByUUID != null && fComponentsToExcludeByName != null) {
			throw new IllegalAntAttributeException(NLS.bind(
					AntMessages.TeamFetchTask_ILLEGAL_TO_SPECIFY_BOTH_ATTRIBUTES,
					COMPONENTS_TO_EXCLUDE_BY_UUID, new Object[] { COMPONENTS_TO_EXCLUDE_BY_NAME }));
		} else if (fComponentsToExcludeByName != null) {
			// Validate the components by name
			Set<String> currentInvalidComponentNamesSet = new HashSet<String>();
			// Get a set of the names from the delimited string
			Set<String> componentNamesSet = getSetOfComponentNamesFromString(fComponentsToExcludeByName,
					COMPONENTS_TO_EXCLUDE_BY_NAME_DELIMITER);
			// Clear the cache
			fKnownComponentCache = new HashMap<String, List<IComponentHandle>>();
			// Both caches are rebuilt on each validation, so determineComponentsToExclude sees
			// only lookups for the current name list.
			fUnknownComponentCache = new HashSet<String>();
			// Try to find for each component's name
			if (componentNamesSet != null) {
				IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance();
				List<IComponentHandle> components;
				for (String componentName : componentNamesSet) {
					try {
						criteria.setExactName(componentName);
						components = SCMPlatform.getWorkspaceManager(getTeamRepository())
								.findComponents(criteria, Integer.MAX_VALUE, getProgressMonitor());
						// Every name is searched before anything is reported, so one error lists
						// all unknown names instead of stopping at the first.
						if (components.size() == 0) {
							// Note the invalid component name
							currentInvalidComponentNamesSet.add(componentName);
							// Add the component (name) to the unknown cache
							fUnknownComponentCache.add(componentName);
						} else {
							// Add the component (name) to the known cache to be used by
							// determine..()
							fKnownComponentCache.put(componentName, components);
						}
					} catch (ItemNotFoundException e) {
						// Note the invalid component name
						currentInvalidComponentNamesSet.add(componentName);
						// Add the component (name) to the unknown cache
						fUnknownComponentCache.add(componentName);
					}
				}
				if (!currentInvalidComponentNamesSet.isEmpty()) {
					// Builds a comma-separated list of quoted names (for unknown names A and B,
					// "A", "B", in set iteration order) and picks the singular or plural message
					// by count.
					StringBuffer invalidComponentNamesBuffer = new StringBuffer();
					int i = 0;
					for (String component : currentInvalidComponentNamesSet) {
						if (i != 0) {
							invalidComponentNamesBuffer.append(", "); //$NON-NLS-1$
						}
						invalidComponentNamesBuffer.append("\""); //$NON-NLS-1$
						invalidComponentNamesBuffer.append(component);
						invalidComponentNamesBuffer.append("\""); //$NON-NLS-1$
						i++;
					}
					if (currentInvalidComponentNamesSet.size() == 1) {
						throw new IllegalAntAttributeException(NLS.bind(
								AntMessages.TeamFetchTask_ONLY_ONE_INVALID_COMPONENT_TO_EXCLUDE_NAME,
								invalidComponentNamesBuffer.toString(), new Object[] {}));
					} else {
						throw new IllegalAntAttributeException(NLS.bind(
								AntMessages.TeamFetchTask_MORE_THAN_ONE_INVALID_COMPONENT_TO_EXCLUDE_NAME,
								invalidComponentNamesBuffer.toString(), new Object[] {}));
					}
				}
			}
		}
	}

	/*
	 * Validate the format of and parse the "loadrulesbyuuid" and/or "loadrulesbypath" attributes.
	 */
	private void validateComponentLoadRules() throws IllegalAntAttributeException {
		// Only one of the two load-rule forms may be given.
		if (fLoadRulesByUUID != null && fLoadRulesByPath != null) {
			throw new IllegalAntAttributeException(NLS.bind(
					AntMessages.TeamFetchTask_ILLEGAL_TO_SPECIFY_BOTH_ATTRIBUTES,
					LOAD_RULES_BY_UUID, new Object[] { LOAD_RULES_BY_PATH }));
		}

		if (fLoadRulesByUUID != null) {
			String[] componentLoadRuleUUIDArray = null;
			// Trims the ends, then splits on single spaces: "C1 F1" gives two entries, while an
			// empty or all-space value gives one empty entry and fails the even-count check.
			componentLoadRuleUUIDArray = fLoadRulesByUUID.trim().split(LOAD_RULES_BY_UUID_DELIMITER);
			// The load rule uuids must come in pair of component uuid and file
			// item uuid
			if ((componentLoadRuleUUIDArray.length % 2) != 0) {
				throw new IllegalAntAttributeException(
						AntMessages.TeamFetchTask_INVALID_COMPONENT_LOAD_RULES_BY_UUID);
			}

			// The array is sized to the token count, which is even at this point, so index i + 1
			// always exists in the loop below.
			fLoadRuleUUIDPairs = new UUID[componentLoadRuleUUIDArray.length];

			int i = 0;
			while (i < componentLoadRuleUUIDArray.length) {
				try {
					// Each half is parsed separately, so the error says whether the component UUID
					// or the file item UUID was malformed.
					fLoadRuleUUIDPairs[i] = UUID.valueOf(componentLoadRuleUUIDArray[i]);
				} catch (IllegalArgumentException e) {
					throw new IllegalAntAttributeException(
							NLS
									.bind(
											AntMessages.TeamFetchTask_INVALID_COMPONENT_ID_IN_LOAD_RULES_BY_UUID,
											componentLoadRuleUUIDArray[i], new Object[] {}), e);
				}
				try {
					fLoadRuleUUIDPairs[i + 1] = UUID.valueOf(componentLoadRuleUUIDArray[i + 1]);
				} catch (IllegalArgumentException e) {
					throw new IllegalAntAttributeException(
							NLS
									.bind(
											AntMessages.TeamFetchTask_INVALID_FILE_ITEM_ID_IN_LOAD_RULES_BY_UUID,
											componentLoadRuleUUIDArray[i + 1], new Object[] {}), e);
				}
				i = i + 2;
			}
		}
		if (fLoadRulesByPath != null) {
			// Each semicolon-separated entry is parsed by LoadRulePath, which throws on the first
			// malformed one. split drops trailing empty entries, so "A/x.xml;" yields one entry.
			String[] rulePaths = fLoadRulesByPath.split(LOAD_RULES_BY_PATH_DELIMITER);
			fLoadRuleComponentPaths = new LoadRulePath[rulePaths.length];

			int i = 0;
			for (String rulePath : rulePaths) {
				fLoadRuleComponentPaths[i] = new LoadRulePath(rulePath);
				i++;
			}
		}

	}

	/*
	 * Validate the load policy parameter in combination with the other load parameters so that the
	 * load configurations are consistent.
	 */
	private void validateLoadPolicyAttribute() throws IllegalAntAttributeException {
		// Works on the raw strings: useLoadRules excludes componentLoadConfiguration, a
		// configuration needs a policy, and useLoadRules needs one load-rule form and forbids
		// createFoldersForComponents.
		if (LOAD_POLICY_USE_LOAD_RULES.equals(fLoadPolicy) && fComponentLoadConfiguration != null) {
			throw new IllegalAntAttributeException(NLS.bind(
					AntMessages.TeamFetchTask_LOAD_CONFIGURATION_NOT_APPLICABLE_WITH_USE_LOAD_RULES,
					LOAD_POLICY, new Object[] { LOAD_POLICY_USE_LOAD_RULES,
							COMPONENT_LOAD_CONFIGURATION }));
		}
		if (fComponentLoadConfiguration != null && fLoadPolicy == null) {
			throw new IllegalAntAttributeException(
					NLS
							.bind(
									AntMessages.TeamFetchTask_LOAD_CONFIGURATION_IS_APPLICABLE_ONLY_WITH_LOAD_POLICY,
									LOAD_POLICY, new Object[] { COMPONENT_LOAD_CONFIGURATION }));
		}
		if (LOAD_POLICY_USE_LOAD_RULES.equals(fLoadPolicy) && fLoadRulesByUUID == null
				&& fLoadRulesByPath == null) {
			throw new IllegalAntAttributeException(NLS.bind(
					AntMessages.TeamFetchTask_LOAD_RULES_NOT_SET_BUT_LOAD_POLICY_SET, new String[] {
							LOAD_POLICY, LOAD_POLICY_USE_LOAD_RULES, LOAD_RULES_BY_PATH,
							LOAD_RULES_BY_UUID }, new Object[] {}));
		}
		// Tests whether the attribute was specified, not its value, so
		// createFoldersForComponents="false" is also rejected with useLoadRules.
		if (LOAD_POLICY_USE_LOAD_RULES.equals(fLoadPolicy) && fCreateFoldersComponentsSpecified) {
			throw new IllegalAntAttributeException(
					NLS
							.bind(
									AntMessages.TeamFetchTask_LOAD_RULES_NOT_APPLICABLE_WITH_CREATEFOLDERS_FOR_COMPONENTS,
									new String[] {
											LOAD_POLICY,
											TeamFetchTask.LOAD_POLICY_USE_LOAD_RULES,
											CREATE_FOLDERS_FOR_COMPONENTS
									}, new Object[] { }));
		}
	}

	/*
	 * Validate the component load configuration parameter in combination with the other load
	 * parameters so that they are consistent
	 */
	private void validateComponentLoadConfigAttribute() throws IllegalAntAttributeException {
		// Under useComponentLoadConfig: a configuration is required and neither load-rule form is
		// allowed. loadAllComponents forbids both exclusion lists, and excludeSomeComponents
		// requires one of them.
		if (LOAD_POLICY_USE_COMPONENT_LOAD_CONFIG.equals(fLoadPolicy)
				&& fComponentLoadConfiguration == null) {
			throw new IllegalAntAttributeException(
					NLS
							.bind(
									AntMessages.TeamFetchTask_COMPONENT_LOAD_CONFIGURATION_NOT_SET_BUT_LOAD_POLICY_IS_SET,
									LOAD_POLICY, new Object[] { LOAD_POLICY_USE_COMPONENT_LOAD_CONFIG,
											COMPONENT_LOAD_CONFIGURATION }));
		}
		// If the load policy is set and load rules by path are set that cannot be combine with using
		// the component load config parameter
		if (LOAD_POLICY_USE_COMPONENT_LOAD_CONFIG.equals(fLoadPolicy) && fLoadRulesByPath != null) {
			throw new IllegalAntAttributeException(NLS.bind(
					AntMessages.TeamFetchTask_LOAD_RULES_NOT_APPLICABLE_WITH_COMPONENT_LOAD_CONFIG,
					LOAD_POLICY, new Object[] { LOAD_POLICY_USE_COMPONENT_LOAD_CONFIG,
							LOAD_RULES_BY_PATH }));
		}
		if (LOAD_POLICY_USE_COMPONENT_LOAD_CONFIG.equals(fLoadPolicy) && fLoadRulesByUUID != null) {
			throw new IllegalAntAttributeException(NLS.bind(
					AntMessages.TeamFetchTask_LOAD_RULES_NOT_APPLICABLE_WITH_COMPONENT_LOAD_CONFIG,
					LOAD_POLICY, new Object[] { LOAD_POLICY_USE_COMPONENT_LOAD_CONFIG,
							LOAD_RULES_BY_UUID }));
		}
		if (LOAD_POLICY_USE_COMPONENT_LOAD_CONFIG.equals(fLoadPolicy)
				&& COMPONENT_LOAD_CONFIG_LOAD_ALL_COMPONENTS.equals(fComponentLoadConfiguration)
				&& fComponentsToExcludeByName != null) {
			throw new IllegalAntAttributeException(
					NLS
							.bind(
									AntMessages.TeamFetchTask_EXCLUDE_COMPONENTS_NOT_APPLICABLE_WTH_LOAD_ALL_COMPONENTS,
									COMPONENT_LOAD_CONFIGURATION, new Object[] {
											COMPONENT_LOAD_CONFIG_LOAD_ALL_COMPONENTS,
											COMPONENTS_TO_EXCLUDE_BY_NAME }));
		}
		if (LOAD_POLICY_USE_COMPONENT_LOAD_CONFIG.equals(fLoadPolicy)
				&& COMPONENT_LOAD_CONFIG_LOAD_ALL_COMPONENTS.equals(fComponentLoadConfiguration)
				&& fComponentsToExcludeByUUID != null) {
			throw new IllegalAntAttributeException(
					NLS
							.bind(
									AntMessages.TeamFetchTask_EXCLUDE_COMPONENTS_NOT_APPLICABLE_WTH_LOAD_ALL_COMPONENTS,
									COMPONENT_LOAD_CONFIGURATION, new Object[] {
											COMPONENT_LOAD_CONFIG_LOAD_ALL_COMPONENTS,
											COMPONENTS_TO_EXCLUDE_BY_UUID }));
		}
		if (LOAD_POLICY_USE_COMPONENT_LOAD_CONFIG.equals(fLoadPolicy)
				&& COMPONENT_LOAD_CONFIG_EXCLUDE_COMPONENTS.equals(fComponentLoadConfiguration)
				&& ((fComponentsToExcludeByName == null) && (fComponentsToExcludeByUUID == null))) {

			throw new IllegalAntAttributeException(
					NLS
							.bind(
									AntMessages.TeamFetchTask_EXCLUDE_COMPONENTS_NOT_SET_BUT_COMPONENT_LOAD_CONFIG_SET,
									new String[] { COMPONENT_LOAD_CONFIGURATION,
											COMPONENT_LOAD_CONFIG_EXCLUDE_COMPONENTS,
											COMPONENTS_TO_EXCLUDE_BY_NAME,
											COMPONENTS_TO_EXCLUDE_BY_UUID }, new Object[] {}));
		}
	}

	/**
	 * @param destination
	 *            the fDestination to set
	 */
	public void setDestination(File destination) {
		fDestination = destination;
	}

	/**
	 * @param workspaceName
	 *            the fWorkspaceName to set
	 */
	public void setWorkspaceName(String workspaceName) {
		fWorkspaceName = workspaceName;
	}

	/**
	 * @param workspaceUUID
	 *            the workspace uuid to set
	 */
	public void setWorkspaceUUID(String workspaceUUID) {
		this.fWorkspaceUUID = workspaceUUID;
	}

	/**
	 * @param buildResultUUID
	 *            the fBuildResultUUID to set
	 */
	public void setBuildResultUUID(String buildResultUUID) {
		fBuildResultUUID = buildResultUUID;
	}

	/**
	 * @param maxScmContentThreads
	 *            the fMaxScmContentThreads to set
	 */
	public void setMaxScmContentThreads(int maxScmContentThreads) {
		this.fMaxScmContentThreads = maxScmContentThreads;
		// Marks the count as supplied, so updateScmMaxContentThreads uses it instead of the
		// platform default, including an explicit 0.
		this.fMaxScmContentThreadsProvided = true;
	}

	/**
	 * @param createFoldersForComponents
	 *            flag for creating folders for the loading components
	 */
	public void setCreateFoldersForComponents(boolean createFoldersForComponents) {
		this.fCreateFoldersForComponents = createFoldersForComponents;
		this.fCreateFoldersComponentsSpecified = true;
	}

	/**
	 * @param preserveFileTimestamps
	 *            the preserveFileTimestamps to set
	 */
	public void setPreserveFileTimestamps(boolean preserveFileTimestamps) {
		this.fPreserveFileTimestamps = preserveFileTimestamps;
	}

	/**
	 * @param expandKeywords
	 *            the expandKeywords to set
	 */
	public void setExpandKeywords(boolean expandKeywords) {
		this.fExpandKeywords = expandKeywords;
	}

	/**
	 * @param componentsToExcludeByUUID
	 *            the componentsToExcludeByUUID to set
	 */
	public void setComponentsToExcludeByUUID(String componentsToExcludeByUUID) {
		this.fComponentsToExcludeByUUID = componentsToExcludeByUUID;
	}

	/**
	 * @param componentsToExcludeByName
	 *            the componentsToExcludeByName to set
	 */
	public void setComponentsToExcludeByName(String componentsToExcludeByName) {
		this.fComponentsToExcludeByName = componentsToExcludeByName;
	}

	/**
	 * @param loadRulesByUUID
	 *            the loadRulesByUUID to set
	 */
	public void setLoadRulesByUUID(String loadRulesByUUID) {
		this.fLoadRulesByUUID = loadRulesByUUID;
	}

	/**
	 * @param loadRulesByPath
	 *            the loadRulesByPath to set
	 */
	public void setLoadRulesByPath(String loadRulesByPath) {
		this.fLoadRulesByPath = loadRulesByPath;
	}

	/**
	 * @param loadPolicy
	 *            the loadPolicy to set
	 */
	public void setLoadPolicy(String loadPolicy) {
		this.fLoadPolicy = loadPolicy;
	}

	/**
	 * @param componentLoadConfiguration
	 *            the componentLoadConfiguration to set
	 */
	public void setComponentLoadConfiguration(String componentLoadConfiguration) {
		this.fComponentLoadConfiguration = componentLoadConfiguration;
	}

	/**
	 * Add a build result contribution containing the specified workspace to the appropriate build
	 * result.
	 * 
	 * @param workspace
	 *            the workspace.
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	private void addWorkspaceContribution(IWorkspace workspace) throws IllegalArgumentException,
			TeamRepositoryException {
		// Parses the same UUID string that validateIsOKToAddWorkspaceContribution accepted, then
		// attaches a new contribution of type "buildWorkspace" that carries the workspace.
		IBuildResultHandle resultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
				UUID.valueOf(fBuildResultUUID), null);

		// create the contribution
		IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
		contribution.setExtendedContributionTypeId("buildWorkspace"); //$NON-NLS-1$
		contribution.setImpactsPrimaryResult(false);
		contribution.setLabel(workspace.getName());
		contribution.setExtendedContribution(workspace);

		// update the record
		getTeamBuildClient().addBuildResultContribution(resultHandle, contribution,
				getProgressMonitor());
	}

	/**
	 * Try setting the max number of content download threads for the SCM service.
	 * 
	 * @param numThreads
	 *            the max number of content download threads
	 */
	private void updateScmMaxContentThreads(int numThreads) {
		// Set the maximum number of content download threads
		if (!fMaxScmContentThreadsProvided || numThreads < 0) {
			// Falls back to the value read from SCMPlatform when the class loaded, if no count was
			// supplied or it is negative. An unset attribute gives that default, while an explicit
			// 0 is passed through unchanged.
			numThreads = DEFAULT_MAX_CONTENT_THREADS;
		}
		SCMPlatform.setMaxContentThreads(numThreads);
	}

	/**
	 * Return true and update the load policy validation booleans if <code>fLoadPolicy</code> is an
	 * accepted value
	 * 
	 * @return true if <code>fLoadPolicy</code> has an accepted value
	 */
	private boolean isValidLoadPolicy() {
		// Each accepted value sets both flags and returns true. Any other string clears them and
		// returns false, which validateAttribute turns into an error.
		switch (fLoadPolicy) {
		case LOAD_POLICY_USE_LOAD_RULES:
			fIsLoadPolicySet = true;
			fIsLoadPolicyIsLoadRules = true;
			return true;
		case LOAD_POLICY_USE_COMPONENT_LOAD_CONFIG:
			fIsLoadPolicySet = true;
			fIsLoadPolicyIsLoadRules = false;
			return true;
		}
		fIsLoadPolicySet = false;
		fIsLoadPolicyIsLoadRules = false;
		return false;
	}

	/**
	 * Return true and update the load configuration validation booleans if
	 * <code>fComponentLoadConfiguration</code> is an accepted value
	 * 
	 * @return true if <code>fComponentLoadConfiguration</code> has an accepted value
	 */
	private boolean isValidComponentLoadConfiguration() {
		// The set flag is raised before the switch and lowered again when no case matches, so on
		// return it is true only for the two accepted values.
		fIsComponentLoadConfigurationSet = true;
		switch (fComponentLoadConfiguration) {
		case COMPONENT_LOAD_CONFIG_LOAD_ALL_COMPONENTS:
			fIsComponentLoadConfigurationSet = true;
			fIsComponentLoadConfigurationIsLoadAll = true;
			return true;
		case COMPONENT_LOAD_CONFIG_EXCLUDE_COMPONENTS:
			fIsComponentLoadConfigurationSet = true;
			fIsComponentLoadConfigurationIsLoadAll = false;
			return true;
		}
		fIsComponentLoadConfigurationSet = false;
		fIsComponentLoadConfigurationIsLoadAll = false;
		return false;
	}
}
