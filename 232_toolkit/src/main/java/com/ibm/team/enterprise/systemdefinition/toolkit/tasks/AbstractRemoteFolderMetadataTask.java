package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.client.BuildCacheLoad;
import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.client.util.SCMComponent;
import com.ibm.team.build.extensions.client.util.SCMFileUtils;
import com.ibm.team.build.extensions.client.util.SCMProperties;
import com.ibm.team.build.extensions.client.util.SCMWorkspace;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.enterprise.build.extensions.client.BuildCacheFactoryEE;
import com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.PropertyResolverItems;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.util.FileUtil;
import com.ibm.team.enterprise.systemdefinition.toolkit.AbstractInitTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.RemoteFolderMetadataRule;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.RegularExpression;
import org.apache.tools.ant.util.regexp.Regexp;

/**
 * Ant task to process remote folders within files.
 */
public abstract class AbstractRemoteFolderMetadataTask extends AbstractExtensionsTeamTask {

	/**
	 * Result text logged by matchMetadataRule when it returns early with no match.
	 */
	private static final String												notMatched		= "^matched";
	private static final String												notProject		= "^project";

	protected ITeamRepository												repo;
	protected IWorkspaceConnection											wsConnection;

	protected boolean														importAsis		= false;
	protected boolean														preview			= false;
	protected boolean														zOSsrc			= true;

	protected String														workspaceName;
	protected String														workspaceUUID;

	protected String														commentDate;
	protected String														commentText;

	protected String														componentName;
	protected String														projectArea;
	protected String														projectName;

	/**
	 * Counts every setErrorText call and is reported in the invalid-rules total.
	 */
	private Integer															errorCounter	= 0;
	private final StringBuilder												errorMessage	= new StringBuilder();
	protected String														propertyName;
	protected String														propertyRename;
	protected String														propertyValue;

	protected IChangeSetHandle												changeSetHandle;
	protected IComponentHandle												componentHandle;
	protected Map<String, IPropertyResolver>								resolverMap;

	protected ArrayList<String>												exclude			= new ArrayList<String>();		// Exclude list for
																															// workspace
																															// components
	protected ArrayList<String>												include			= new ArrayList<String>();		// Include list for
																															// workspace
																															// components

	protected RegularExpression												regexp			= new RegularExpression();		// Regular expression
																															// helper class

	protected Map<IComponent, Map<IVersionable, List<IVersionable>>>		contentList		= new HashMap<IComponent, Map<IVersionable, List<IVersionable>>>();	// Map
																																												// of
																																												// files
																																												// and
																																												// folder
																																												// contents
	protected List<IComponent>												componentList	= new ArrayList<IComponent>();		// List of components
																																// part of a workspace
	protected List<IComponentHandle>										comHandleList	= new ArrayList<IComponentHandle>();
	/**
	 * Filled through add(). doProcess rejects an empty list before doing any repository work.
	 */
	protected List<RemoteFolderMetadataRule>								fileMetadataRule	= new ArrayList<RemoteFolderMetadataRule>();	// Rules
																																				// for
																																				// updating
																																				// folder
																																				// metadata

	abstract void doContentList() throws TeamRepositoryException;

	/**
	 * Returns true when it changed the working copy it was given. processRules commits only when
	 * at least one call returned true.
	 */
	abstract boolean doProcessItem(IFolder parent, IVersionable versionable) throws TeamRepositoryException;

	@Override
	public void init() {

		// The parent task is initialised before the resolver map is loaded.
		super.init();

		// Initialise the custom loader

		try {
			// Loading this service can fail at runtime with ServiceConfigurationError. It is
			// rethrown as a BuildException so that Ant reports it as a build failure.
			final PropertyResolverItems propertyResolverItemsInstance = PropertyResolverItems.getInstance();
			resolverMap = propertyResolverItemsInstance.getElementMap();
		} catch (final ServiceConfigurationError serviceError) {

			//
			// There was a problem loading the class at runtime.
			//

			throw new BuildException(NLS.bind(Messages.AGM_FILE_LOADER_FAILED, LogString.valueOf(serviceError.getMessage())), serviceError);
		}

	}

	/**
	 * Ant task entry point
	 * @throws TeamRepositoryException
	 */
	protected void doProcess() throws TeamRepositoryException {

		final String mnm = dbg.isOn()
				? new Mnm() {
				}.get()
				: null;

		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, mnm);
		}

		//
		//	Process the attributes and calculated values
		//

		repo = getTeamRepository();

		// The workspace is resolved in this order: an explicit UUID, then a lookup by name, then
		// the Ant project property, which is read only when neither attribute is set. A name that
		// finds no workspace leaves the UUID null, and the check below rejects it.
		if ((workspaceUUID == null) && (workspaceName == null)) {
			workspaceUUID = getProject().getProperty(SCMProperties.SCM_WORKSPACE_UUID);
		}

		if ((workspaceUUID == null) && (workspaceName != null)) {
			final IWorkspaceHandle workspaceHandle = SCMWorkspace.findWorkspaceHandleByName(repo, workspaceName, monitor, dbg);

			if (workspaceHandle != null) {
				workspaceUUID = workspaceHandle.getItemId().getUuidValue();
			}
		}

		if (!Verification.isNonBlank(workspaceUUID)) {
			throw new TeamRepositoryException(Messages.ARM_FOLDER_REQUIRED_WORKSPACEUUID);
		}

		if (fileMetadataRule.size() == 0) {
			throw new TeamRepositoryException(Messages.ARM_FOLDER_REQUIRED_FOLDERMETADATA);
		}

		if (dbg.isTimerOn()) {
			Statistics.logTiming(Statistics.getInit(null), dbg);
		}

		//
		//	Process work units
		//

		wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(repo, workspaceUUID, dbg);
		IProjectAreaHandle projectAreaHandle = null;

		// An explicit project area attribute takes precedence. Without it, the process area is
		// taken from the first flow target that yields one, in this order: default accept, current
		// accept, default deliver, current deliver.
		if (projectArea != null) {

			//
			//	User and Ant task specified project area
			//

			projectAreaHandle = CCMProcessArea.getProjectArea(repo, projectArea, monitor, dbg);

		} else {

			//
			//	Get and use the process area associated with the workspace
			//

			IProcessAreaHandle processAreaHandle = null;

			try {
				// Any failure in this chain, for example a flow that is absent, is swallowed so
				// that the next flow can be tried.
				final IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getDefaultAcceptFlow().getFlowNode();
				final IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);

				processAreaHandle = streamConnection.getProcessArea(monitor);
			} catch (final Exception ignore) {
				//
				//	Exception suppressed.
				//	Check the next flow
			}

			if (processAreaHandle == null) {
				try {
					final IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getCurrentAcceptFlow().getFlowNode();
					final IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);

					processAreaHandle = streamConnection.getProcessArea(monitor);
				} catch (final Exception ignore) {
					//
					//	Exception suppressed.
					//	Check the next flow
				}
			}

			if (processAreaHandle == null) {
				try {
					final IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getDefaultDeliverFlow().getFlowNode();
					final IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);

					processAreaHandle = streamConnection.getProcessArea(monitor);
				} catch (final Exception ignore) {
					//
					//	Exception suppressed.
					//	Check the next flow
				}
			}

			if (processAreaHandle == null) {
				try {
					final IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getCurrentDeliverFlow().getFlowNode();
					final IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);

					processAreaHandle = streamConnection.getProcessArea(monitor);
				} catch (final Exception ignore) {
					//
					//	Exception suppressed.
					//	No more flows to check
				}
			}

			if (processAreaHandle == null) {
				throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
			}

			final IProcessArea processArea = CCMProcessArea.getProcessArea(repo, processAreaHandle, monitor, dbg);

			projectAreaHandle = processArea.getProjectArea();
		}

		// This check also covers the explicit attribute path, whose lookup result is not checked
		// anywhere else.
		if (projectAreaHandle == null) {
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
		}

		//
		//	Initialize the resolver, if not configured
		//

		if (!PropertyResolverItems.getInstance().isConfigured(projectAreaHandle)) {

			AbstractInitTask initInstance = null;

			// getInstance may throw when no init task has supplied definitions. In that case the
			// definitions come from the build cache instead.
			try {
				initInstance = AbstractInitTask.getInstance();
			} catch (final Exception ignore) {
				// Ignore this it is expected to happen
			}

			final List<IFunctionDefinition> functions;
			final List<ILanguageDefinition> languages;
			final List<IResourceDefinition> resources;

			// The definitions are copied into new lists so that the resolver does not hold the
			// same list objects as their source.
			if (initInstance != null) {
				functions = new ArrayList<IFunctionDefinition>(initInstance.getFunctionDefinitions().size());
				functions.addAll(initInstance.getFunctionDefinitions());

				languages = new ArrayList<ILanguageDefinition>(initInstance.getLanguageDefinitions().size());
				languages.addAll(initInstance.getLanguageDefinitions());

				resources = new ArrayList<IResourceDefinition>(initInstance.getResourceDefinitions().size());
				resources.addAll(initInstance.getResourceDefinitions());

			} else {
				// Load to cache

				BuildCacheFactoryEE.createDataset(this.getTeamRepository(), projectAreaHandle, this.dbg);
				// Datasets are loaded for both index values 0 and 1. The platform here is always
				// zos, whatever the zOSsrc attribute says.
				BuildCacheFactoryEE.loadDataset(this.getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 0, this.dbg);
				BuildCacheFactoryEE.loadDataset(this.getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 1, this.dbg);
				BuildCacheFactoryEE.loadLanguage(this.getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, this.dbg);
				BuildCacheFactoryEE.loadFunction(this.getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, this.dbg);

				BuildCacheLoad buildCacheLoad = BuildCacheLoad.getInstance();

				//
				// Mark the cache load as finished
				//
				if (buildCacheLoad.isLoading()) {
					// The load is marked finished only when a load is in progress.
					buildCacheLoad.loaded();
				}

				IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheFunction = BuildCacheFactoryEE.getFunction(this.getTeamRepository(), projectAreaHandle);
				IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheLanguage = BuildCacheFactoryEE.getLanguage(this.getTeamRepository(), projectAreaHandle);
				IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheResource = BuildCacheFactoryEE.getDataset(this.getTeamRepository(), projectAreaHandle);

				//
				//	Copy the system definitions into new lists
				//

				functions = new ArrayList<IFunctionDefinition>(buildCacheFunction.getList().size());
				functions.addAll(buildCacheFunction.getList());

				languages = new ArrayList<ILanguageDefinition>(buildCacheLanguage.getList().size());
				languages.addAll(buildCacheLanguage.getList());

				resources = new ArrayList<IResourceDefinition>(buildCacheResource.getList().size());
				resources.addAll(buildCacheResource.getList());
			}

			PropertyResolverItems.getInstance().setFunctions(functions);
			PropertyResolverItems.getInstance().setLanguages(languages);
			PropertyResolverItems.getInstance().setResources(resources);

			// The project area handle is set after the three definition lists.
			PropertyResolverItems.getInstance().setProjectAreaHandle(projectAreaHandle);
		}

		if (dbg.isTimerOn()) {
			Statistics.logTiming(Statistics.getStep(null, "Validate metadata rules"), dbg);
		}

		//
		//	Ensure all of the metadata rules are valid
		//

		if (!validateMetadataRule()) {
			// errorCounter counts messages, not rules, so one rule can add several to the total.
			setErrorText(NLS.bind(Messages.ARM_FOLDER_INVALID_TOTAL, errorCounter));
			throw new TeamRepositoryException(getErrorText());
		}

		//
		//	Get a component list for the workspace specified
		//

		if (dbg.isTimerOn()) {
			Statistics.logTiming(Statistics.getStep(null, "Set the component lists"), dbg);
		}

		// The component lists must be set before the content loop below reads componentList.
		setComponentList();

		if (dbg.isTimerOn()) {
			Statistics.logTiming(Statistics.getStep(null, "Get component file list"), dbg);
		}

		//
		//	Obtain the files and folders for each component
		//

		for (final IComponent component : componentList) {
			// Content is loaded only for the components left after filtering. A component that is
			// already present is replaced.
			contentList.put(component, SCMComponent.getComponentFoldersByProject(repo, wsConnection, (IComponentHandle) component.getItemHandle(), dbg));
		}

		if (dbg.isTimerOn()) {
			Statistics.logTiming(Statistics.getStep(null, "Content list processing"), dbg);
		}

		//
		//	Process the component list identified
		//

		doContentList();

		//
		//	If requested, report the statistics for the task
		//

		if (dbg.isTimerOn()) {
			Statistics.logTiming(Statistics.getTerm(null), dbg);
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, mnm);
		}

	}

	/**
	 * Process the required rules against the remote folder entries.
	 * @param parent The parent folder of the file to be processed
	 * @param versionable The file to process.
	 * @throws TeamRepositoryException
	 */
	protected void processRules(final IFolder parent, final IVersionable versionable) throws TeamRepositoryException {

		final String mnm = dbg.isOn()
				? new Mnm() {
				}.get()
				: null;

		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, mnm);
		}

		IVersionable workingCopy = null;
		Boolean mapCreated = false;
		Boolean mapProcess = false;
		Boolean mapUpdated = false;

		try {

			//
			//	Process all of the metadata rules
			//	Only create a working copy if a rule needs to change the map
			//

			for (final RemoteFolderMetadataRule fmr : fileMetadataRule) {
				if (matchMetadataRule(parent, versionable, fmr)) {

					// The working copy is created once per versionable, on the first matching
					// rule, and every later matching rule edits that same copy. The single save
					// below therefore carries the changes from all the rules.
					if (!mapCreated) {
						// Create a working version
						workingCopy = (IVersionable) versionable.getWorkingCopy();
						mapCreated = true;
					}

					// mapProcess is overwritten by each rule, while mapUpdated stays true once any
					// rule reports a change. A later rule that changes nothing cannot cancel an
					// earlier change.
					mapProcess = doProcessItem(parent, workingCopy);

					if (!mapUpdated && mapProcess) {
						mapUpdated = true;
					}
				}
			}

			//
			//	If any file maps have been updated as part of any rule and preview is not enabled, commit them. If no workingCopy was
			//	previously created, no rules matched.
			//

			if (!preview && mapUpdated) {

				//
				//	If the change set has not been created yet, create it
				//

				if (changeSetHandle == null) {

					// Try to get the current change set for the given component
					changeSetHandle = wsConnection.getCurrentChangeSet(componentHandle);

					//
					//	If there is no current change set found, then create one
					//

					if (changeSetHandle == null) {
						// The new change set takes commentText as its comment.
						changeSetHandle = wsConnection.createChangeSet(componentHandle, commentText, true, monitor);
					}
				}

				//
				//	Save the changes to the workspace
				//

				wsConnection.commit(changeSetHandle, Collections.singletonList(wsConnection.configurationOpFactory().save(workingCopy)), monitor);
			}

		} catch (final FileSystemException e) {
			// Both exception types leave this method as TeamRepositoryException, and the leave
			// trace is skipped.
			throw new TeamRepositoryException(e);

		} catch (final TeamRepositoryException e) {
			throw new TeamRepositoryException(e);
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, mnm, Boolean.toString(mapUpdated));
		}

	}

	/**
	 * Determine whether the version file matches the file metadata rule provided.
	 * @param parent The parent folder of the version to be processed
	 * @param versionable The item to process
	 * @param fmr The matching rule to evaluate
	 * @return true if a match was made, false otherwise
	 * @throws TeamRepositoryException
	 */
	protected boolean matchMetadataRule(final IFolder parent, final IVersionable versionable, final RemoteFolderMetadataRule fmr) throws TeamRepositoryException {

		final String mnm = dbg.isOn()
				? new Mnm() {
				}.get()
				: null;

		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, mnm);
		}

		boolean result = false;
		Regexp ruleExp = null;
		String toMatch = null;

		//
		//	Get the file location and determine for the type
		//

		String path = SCMFileUtils.getFileAncestors(wsConnection, componentHandle, versionable, false, monitor, dbg);

		//
		//	Get the project and subfolder for the project regular expression processing
		//

		if ((fmr.getProjectName() != null) && !fmr.getProjectName().equalsIgnoreCase(projectName)) {
			if (dbg.isFlow()) {
				Debug.leave(dbg, simpleName, mnm, notProject);
			}

			return result;
		}

		//
		//	Locate the match in the various locations
		//

		if (zOSsrc) {
			// The shared helper's pattern is reset on every call, so no pattern from an earlier
			// rule carries over. zOSsrc decides both how the pattern is built and which form of
			// the path it is matched against.
			regexp.setPattern(FileUtil.getZOSsrcPattern(fmr.getMatch()));
			ruleExp = regexp.getRegexp(getProject());
			toMatch = FileUtil.getZOSsrcPath(path);

		} else {
			regexp.setPattern(FileUtil.getProjectPattern(fmr.getMatch(), projectName));
			ruleExp = regexp.getRegexp(getProject());
			toMatch = FileUtil.getProjectPath(path, projectName);
		}

		//
		//	If nothing is there to match, ensure that the rules are set appropriately.
		//	NOTE: toMatch either is or is not null - it will never be the string "null"
		//

		if (toMatch == null) {
			if (dbg.isFlow()) {
				Debug.leave(dbg, simpleName, mnm, notMatched);
			}

			return result;
		}

		//
		//	Perform the match for the regular expression if there was something to match
		//

		if (ruleExp.matches(toMatch)) {
			// A match leaves the rule's name, value and (for rename tasks) rename in fields that
			// doProcessItem reads through the getters, so this method must run for a rule just
			// before doProcessItem handles that same rule.
			setPropertyName(fmr.getName());
			setPropertyValue(fmr.getValue());

			if (this instanceof RemoteFolderMetadataRenameTask) {
				setPropertyRename(fmr.getRename());
			}

			result = true;
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, mnm, Boolean.toString(result));
		}

		return result;

	}

	/**
	 * Validate the remote folder metadata rules and ensure the name and value provided are valid
	 * @return true if the information is valid, otherwise false
	 */
	protected boolean validateMetadataRule() {

		final String mnm = dbg.isOn()
				? new Mnm() {
				}.get()
				: null;

		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, mnm);
		}

		boolean result = true;

		// Every rule is checked, and every problem is recorded instead of stopping at the first.
		// This way one run reports all invalid rules.
		for (final RemoteFolderMetadataRule fmr : fileMetadataRule) {

			final String match = fmr.getMatch();
			if (!Verification.isNonBlank(match)) {
				setErrorText(Messages.ARM_FOLDER_INVALID_NOMATCH);
				result = false;
			}

			//
			//	Check whether name is required
			//

			if ((this instanceof RemoteFolderMetadataDeleteTask) && (fmr.getName() == null) && ((RemoteFolderMetadataDeleteTask) this).getClean()) {
			} else if ((this instanceof RemoteFolderMetadataExportTask) && (fmr.getName() == null)) {
			} else if ((this instanceof RemoteFolderMetadataReportTask) && (fmr.getName() == null)) {
			} else {
				final String name = fmr.getName();

				//
				//	Validate the name property is value
				//
				if (!Verification.isNonBlank(name)) {
					final String attribute = fmr.getMatch();
					setErrorText(NLS.bind(Messages.ARM_FOLDER_INVALID_NONAME, attribute));
					result = false;
				}

				//
				//	Validate the name property is not a property
				//
				if ((name != null) && (name.startsWith("${") || name.startsWith("$${"))) {
					final String attribute = fmr.getMatch();
					setErrorText(NLS.bind(Messages.ARM_FOLDER_INVALID_NAME, attribute, name));
					result = false;
				}

				//
				//	Validate the name property does not have whitespace
				//
				final Pattern p = Pattern.compile("\\s");
				// A null name is matched as an empty string, so it adds no whitespace error on top
				// of the missing-name error.
				final Matcher m = p.matcher((name != null) ? name : "");
				if (m.find()) {
					final String attribute = fmr.getMatch();
					setErrorText(NLS.bind(Messages.ARM_FOLDER_INVALID_NAMEWS, attribute, name));
					result = false;
				}
			}

			// A rename is required for the rename task and rejected for every other task.
			if (this instanceof RemoteFolderMetadataRenameTask) {

				final String rename = fmr.getRename();

				//
				//	Validate the rename property is value
				//
				if (!Verification.isNonBlank(rename)) {
					final String attribute = fmr.getMatch();
					setErrorText(NLS.bind(Messages.ARM_FOLDER_INVALID_NORENAME, attribute));
					result = false;
				}

				//
				//	Validate the rename property is not a property
				//
				if ((rename != null) && (rename.startsWith("${") || rename.startsWith("$${"))) {
					final String attribute = fmr.getMatch();
					setErrorText(NLS.bind(Messages.ARM_FOLDER_INVALID_RENAME, attribute, rename));
					result = false;
				}

				//
				//	Validate the rename property does not have whitespace
				//
				final Pattern p1 = Pattern.compile("\\s");
				final Matcher m1 = p1.matcher((rename != null) ? rename : "");
				if (m1.find()) {
					final String attribute = fmr.getMatch();
					setErrorText(NLS.bind(Messages.ARM_FOLDER_INVALID_RENAMEWS, attribute, rename));
					result = false;
				}
			} else {
				if (fmr.getRename() != null) {
					setErrorText(Messages.ARM_FOLDER_NOTALLOWED_RENAME);
					result = false;
				}
			}

		}

		//
		//	End the method and return the result
		//

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, mnm, Boolean.toString(result));
		}

		return result;
	}

	/*
	 * Create a list of component handles for a workspace
	 */
	protected void setComponentList() throws TeamRepositoryException {

		final String mnm = dbg.isOn()
				? new Mnm() {
				}.get()
				: null;

		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, mnm);
		}

		// These locals shadow the fields of the same names, and the fields are replaced only after
		// filtering. The two lists are parallel: the component at index i belongs to the handle at
		// index i.
		List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>(SCMComponent.getComponentByWorkspace(repo, wsConnection, dbg));
		List<IComponent> componentList = new ArrayList<IComponent>(SCMComponent.getComponentList(repo, comHandleList, dbg));

		//
		//	Exclude specific components from the component list
		//

		if (exclude.size() > 0) {
			// Exclusion runs before inclusion, so a name listed in both is dropped. Names must
			// match exactly and are case sensitive.
			final List<IComponent> tempComponentList = new ArrayList<IComponent>();
			final List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();

			for (int i = 0; i < componentList.size(); i++) {
				if (!exclude.contains(componentList.get(i).getName())) {
					tempComponentList.add(componentList.get(i));
					tempComHandleList.add(comHandleList.get(i));
				}
			}

			componentList = tempComponentList;
			comHandleList = tempComHandleList;
		}

		//
		//	Include only the components in the component list
		//

		if (include.size() > 0) {
			final List<IComponent> tempComponentList = new ArrayList<IComponent>();
			final List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();

			for (int i = 0; i < componentList.size(); i++) {
				if (include.contains(componentList.get(i).getName())) {
					tempComponentList.add(componentList.get(i));
					tempComHandleList.add(comHandleList.get(i));
				}
			}

			componentList = tempComponentList;
			comHandleList = tempComHandleList;
		}

		//
		//	Trace the component list if requested.
		//

		for (final IComponent component : componentList) {
			if (dbg.isItems()) {
				Debug.items(dbg, simpleName, mnm, "Component", component.getName());
			}
		}

		// The fields are assigned only after filtering and tracing are done.
		this.componentList = componentList;
		this.comHandleList = comHandleList;

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, mnm);
		}

	}

	/* ******************************************************************
	 *
	 * Getter/Setter methods.
	 *
	 ********************************************************************/

	public String getErrorText() {
		return errorMessage.toString();
	}

	protected String getPropertyName() {
		return propertyName;
	}

	protected String getPropertyRename() {
		return propertyRename;
	}

	protected String getPropertyValue() {
		return propertyValue;
	}

	protected void setErrorText(final String errorText) {
		errorCounter++;
		// Each message is appended on a new line, indented by two tabs, and increments
		// errorCounter.
		errorMessage.append(ISystemDefinitionConstants.FORMAT_NEWLINE + "\t\t").append(errorText);

		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName,
					new Mnm() {
					}.get(), LogString.valueOf(errorCounter));
		}
	}

	protected void setPropertyName(final String propertyName) {
		this.propertyName = propertyName;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName,
					new Mnm() {
					}.get(), LogString.valueOf(this.propertyName));
		}
	}

	protected void setPropertyRename(final String propertyRename) {
		this.propertyRename = propertyRename;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName,
					new Mnm() {
					}.get(), LogString.valueOf(this.propertyRename));
		}
	}

	protected void setPropertyValue(final String propertyValue) {
		this.propertyValue = propertyValue;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName,
					new Mnm() {
					}.get(), LogString.valueOf(this.propertyValue));
		}
	}

	/**
	 *	Getter/setter methods for the task attributes
	 */

	public final ArrayList<String> getExclude() {
		return exclude;
	}

	public final void setExclude(final String exclude) {
		// The value is split on commas without trimming, so "a, b" yields "a" and " b". With " b",
		// a component named "b" would not be matched.
		this.exclude = new ArrayList<String>(Arrays.asList(exclude.split(",")));
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName,
					new Mnm() {
					}.get(), LogString.valueOf(this.exclude));
		}
	}

	public final boolean getImportAsis() {
		return importAsis;
	}

	public final void setImportAsis(final boolean importAsis) {
		this.importAsis = importAsis;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName,
					new Mnm() {
					}.get(), LogString.valueOf(importAsis));
		}
	}

	public final ArrayList<String> getInclude() {
		return include;
	}

	public final void setInclude(final String include) {
		this.include = new ArrayList<String>(Arrays.asList(include.split(",")));
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName,
					new Mnm() {
					}.get(), LogString.valueOf(this.include));
		}
	}

	public final boolean getPreview() {
		return preview;
	}

	public void setPreview(final boolean preview) {
		this.preview = preview;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName,
					new Mnm() {
					}.get(), LogString.valueOf(preview));
		}
	}

	public final String getProjectArea() {
		return projectArea;
	}

	public final void setProjectArea(final String projectArea) {
		this.projectArea = projectArea;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName,
					new Mnm() {
					}.get(), LogString.valueOf(projectArea));
		}
	}

	public final String getWorkspaceName() {
		return workspaceName;
	}

	public final void setWorkspaceName(final String workspaceName) {
		this.workspaceName = workspaceName;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName,
					new Mnm() {
					}.get(), LogString.valueOf(workspaceName));
		}
	}

	public final String getWorkspaceUUID() {
		return workspaceUUID;
	}

	public final void setWorkspaceUUID(final String workspaceUUID) {
		this.workspaceUUID = workspaceUUID;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName,
					new Mnm() {
					}.get(), LogString.valueOf(workspaceUUID));
		}
	}

	public final boolean getZOSsrc() {
		return zOSsrc;
	}

	public void setZOSsrc(final boolean zOSsrc) {
		this.zOSsrc = zOSsrc;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName,
					new Mnm() {
					}.get(), LogString.valueOf(zOSsrc));
		}
	}

	public void add(final RemoteFolderMetadataRule fmr) {
		// The rule receives this task's debugger before it is stored.
		fmr.setDebugger(dbg);
		fileMetadataRule.add(fmr);
	}

}
