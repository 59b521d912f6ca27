/*
 * Applies rules that set, change or inspect file metadata properties across the components of an
 * SCM workspace, as the shared base of the global file metadata Ant tasks. doProcess finds the
 * workspace and project area, seeds the shared property resolver if needed, and validates the
 * rules. It then picks the components, loads each one's file list into contentList, and hands
 * control to the subclass through doContentList. Subclasses call processRules per file, which
 * matches rules through matchMetadataRule and delegates edits to doProcessItem. matchMetadataRule
 * passes the matched rule's name, value and rename through the property fields, and reads
 * projectName, which this class never assigns.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.client.BuildCacheLoad;
import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.client.util.EclipseWorkspace;
import com.ibm.team.build.extensions.client.util.SCMComponent;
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
import com.ibm.team.enterprise.systemdefinition.toolkit.types.GlobalFileMetadataRule;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.File;
import java.io.IOException;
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
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Holds the task attributes, the SCM connections opened in doProcess and the per-run state that
 * processRules and the subclasses share.
 */
public abstract class AbstractGlobalFileMetadataTask extends AbstractExtensionsTeamTask {
	
	/**
	 * Logged as the exit result when matchMetadataRule gives up because no path to match could be
	 * derived from the file.
	 */
	private static final String notMatched = "^matched";
	/**
	 * Logged as the exit result when a rule is skipped because its project name differs from the
	 * current projectName.
	 */
	private static final String notProject = "^project";

	// SCM artifacts
	protected ITeamRepository repo;
	/**
	 * Opened in doProcess from workspaceUUID; used for flow targets, the component list and the
	 * file lists.
	 */
	protected IWorkspaceConnection wsConnection;
	/**
	 * Turns a file's canonical path into an Eclipse resource in processRules, so the file must lie
	 * inside this workspace root.
	 */
	protected IWorkspaceRoot wsRoot;

	// local input from the task
	protected boolean importAsis					= false;
	protected boolean preview						= false;
	protected boolean zOSsrc						= true;
	protected String  workspaceName;
	protected String  workspaceUUID;
	protected String  componentName;
	protected String  projectArea;
	protected String  projectName;
	/**
	 * Set only when doProcess builds projectMappedRules; processRules then reads per-project rule
	 * lists instead of scanning every rule.
	 */
	protected boolean projectMapped;
	
	// error and project counters
	protected Integer errorCounter					= 0;
	/**
	 * Incremented in validateMetadataRule for each rule that has a project name; compared with the
	 * rule count to decide on project mapping.
	 */
	protected Integer projectCounter				= 0;
	/**
	 * Collects every validation message, each on its own indented line, and is returned by
	 * getErrorText.
	 */
	protected final StringBuilder errorMessage		= new StringBuilder();
	
	/**
	 * Set by matchMetadataRule from the most recently matched rule, for doProcessItem to read.
	 */
	protected String propertyName;
	/**
	 * Only set when this is a GlobalFileMetadataRenameTask.
	 */
	protected String propertyRename;
	protected String propertyValue;

	// property resolver items
	protected Map<String,IPropertyResolver> resolverMap;
	
	/**
	 * Component names to drop; filled by setExclude and applied before the include filter.
	 */
	protected ArrayList<String> exclude					= new ArrayList<String>();
	/**
	 * When non-empty, only components with these names are kept.
	 */
	protected ArrayList<String> include					= new ArrayList<String>();
	/**
	 * Reused for every match; its pattern is replaced on each matchMetadataRule call.
	 */
	protected RegularExpression regexp					= new RegularExpression();
	/**
	 * For each selected component, the versionable-to-files map returned by
	 * SCMComponent.getComponentFilesByProjectAsFiles.
	 */
	protected Map<IComponent,Map<IVersionable,List<File>>> contentList = new HashMap<IComponent,Map<IVersionable,List<File>>>();
	
	/**
	 * Kept index-aligned with comHandleList by setComponentList.
	 */
	protected List<IComponent> componentList			= new ArrayList<IComponent>();
	protected List<IComponentHandle> comHandleList		= new ArrayList<IComponentHandle>();
	protected List<GlobalFileMetadataRule> fileMetadataRule 		= new ArrayList<GlobalFileMetadataRule>();
	/**
	 * Stays null unless mapProjectRules runs; keys are rule project names.
	 */
	protected Map<String,List<GlobalFileMetadataRule>> projectMappedRules	= null;
	
	/**
	 * Called last in doProcess, after componentList and contentList are filled; walks the files
	 * and drives processRules.
	 */
	abstract void doContentList() throws TeamRepositoryException;
	/**
	 * Receives a mutable copy of the file's current properties and returns true when it changed
	 * that copy, which makes processRules write the map back.
	 */
	abstract boolean doProcessItem(File fsFile, Map<String, String> map) throws TeamRepositoryException;
	
	@Override
	public void init() {
		// Lets the parent set up first, before the resolver items are looked up.
		super.init();

		/*
		 *  Get an instance of the property resolver items
		 */
		try {
			// A ServiceConfigurationError raised while loading the resolver items is turned into a
			// BuildException so Ant reports the failure.
			PropertyResolverItems propertyResolverItemsInstance = PropertyResolverItems.getInstance();
			resolverMap = propertyResolverItemsInstance.getElementMap();
		} catch (ServiceConfigurationError serviceError) {
			throw new BuildException(NLS.bind(				
					Messages.AGM_FILE_LOADER_FAILED, LogString.valueOf(serviceError.getMessage())), serviceError);
		}
	}
	
	protected void doProcess() throws TeamRepositoryException {
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null; // Get Method Name
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, mnm });
		}
		
		// Every later lookup (workspace, project area, components, build cache) goes through this
		// repository.
		repo = getTeamRepository();
		
		/*
		 * If neither a workspace UUID nor a workspace name is set, check for a workspace UUID in the environment
		 * If found, use it as if explicitly set
		 */
		if (workspaceUUID == null && workspaceName == null) {
			// Only consulted when neither attribute was given; an explicit name always wins over
			// the environment property.
			workspaceUUID = getProject().getProperty(SCMProperties.SCM_WORKSPACE_UUID);
		}
		
		// A name that resolves to no workspace leaves workspaceUUID null, so the blank check below
		// fails the task.
		if (workspaceUUID == null && workspaceName != null) {
			IWorkspaceHandle workspaceHandle = SCMWorkspace.findWorkspaceHandleByName(repo, workspaceName, monitor, dbg);
			if (workspaceHandle != null) {
				workspaceUUID = workspaceHandle.getItemId().getUuidValue();
			}
		}
		
		// Covers a missing UUID as well as an empty or blank one from any of the three sources.
		if (!Verification.isNonBlank(workspaceUUID)) {
			throw new TeamRepositoryException(
					Messages.AGM_FILE_REQUIRED_WORKSPACEUUID);
		}
		
		// At least one nested rule is required; without one there would be nothing to match.
		if (fileMetadataRule.size() == 0) {
			throw new TeamRepositoryException(
					Messages.AGM_FILE_REQUIRED_FILEMETADATA);
		}

		if (dbg.isTimerOn()) {
			Statistics.logTiming(Statistics.getInit(null), dbg);
		}
		/*
		 *  Get the workspace and projectArea 
		 */
		wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(repo, workspaceUUID, dbg);
		// Read here once so processRules can map each file path to a workspace resource.
		wsRoot = EclipseWorkspace.getWorkspaceRoot();
		/*
		 *  Use the project area if specified
		 */
		IProjectAreaHandle		projectAreaHandle;
		// An explicit project area name skips the flow-target search entirely.
		if (projectArea != null) {
			projectAreaHandle = CCMProcessArea.getProjectArea(repo, projectArea, monitor, dbg);
		} else {
			/*
			 *  Need project area, so use the process area of a flow target of the workspace
			 */
			IProcessAreaHandle		processAreaHandle;
			// Four flow targets are tried in turn: default accept, current accept, default
			// deliver, current deliver. Each try swallows every exception, so a missing flow or a
			// failed lookup just moves on to the next candidate.
			processAreaHandle = null;
			try {
				// The flow node is cast to a workspace handle; if any call in the chain fails, the
				// catch leaves processAreaHandle null.
				IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getDefaultAcceptFlow().getFlowNode();
				IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
				processAreaHandle = streamConnection.getProcessArea(monitor);
			} catch (Exception e) {
			}
			if (processAreaHandle == null) {
				try {
					IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getCurrentAcceptFlow().getFlowNode();
					IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
					processAreaHandle = streamConnection.getProcessArea(monitor);
				} catch (Exception e) {
				}
			}
			if (processAreaHandle == null) {
				try {
					IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getDefaultDeliverFlow().getFlowNode();
					IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
					processAreaHandle = streamConnection.getProcessArea(monitor);
				} catch (Exception e) {
				}
			}
			if (processAreaHandle == null) {
				try {
					IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getCurrentDeliverFlow().getFlowNode();
					IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
					processAreaHandle = streamConnection.getProcessArea(monitor);
				} catch (Exception e) {
				}
			}
			/*
			 *  Unable to find the project area
			 */
			if (processAreaHandle == null) {
				// Reached when none of the four flow targets yielded a process area.
				throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
			}
			// A team area's getProjectArea still leads to the owning project area, so any process
			// area found is enough.
			IProcessArea processArea = CCMProcessArea.getProcessArea(repo, processAreaHandle, monitor, dbg);
			projectAreaHandle = processArea.getProjectArea();
		}
		// Also catches the explicit-name lookup returning null.
		if (projectAreaHandle == null) {
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
		}
		/*
		 *  Make sure the property resolver is initialized
		 */
		if (!PropertyResolverItems.getInstance().isConfigured(projectAreaHandle)) 
        {
         // The resolver is seeded only once per project area; an existing init task instance
         // supplies the definitions, otherwise they come from the build cache.
         AbstractInitTask initInstance = null;
         try {
            // Any failure here is ignored and leaves initInstance null, which selects the
            // build-cache branch.
            initInstance = AbstractInitTask.getInstance();
         } catch (Exception e) {}
         
         List<IFunctionDefinition> functions;
         List<ILanguageDefinition> languages;
         List<IResourceDefinition> resources;

         if (initInstance != null)
         {
            // Copies the definitions into new lists, so the resolver gets a copy instead of the
            // init task's own lists.
            functions = new ArrayList<IFunctionDefinition>(initInstance.getFunctionDefinitions().size());
            functions.addAll(initInstance.getFunctionDefinitions());
            
            languages = new ArrayList<ILanguageDefinition>(initInstance.getLanguageDefinitions().size());
            languages.addAll(initInstance.getLanguageDefinitions());
            
            resources = new ArrayList<IResourceDefinition>(initInstance.getResourceDefinitions().size());
            resources.addAll(initInstance.getResourceDefinitions());
         }
         else
         {
            // Load the z/OS build resources.
            BuildCacheFactoryEE.createDataset(getTeamRepository(), projectAreaHandle, dbg);
            // Data sets, languages and functions are loaded for the z/OS platform before they are
            // read back through the getters below.
            BuildCacheFactoryEE.loadDataset(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 0, dbg);
            BuildCacheFactoryEE.loadDataset(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 1, dbg);
            BuildCacheFactoryEE.loadLanguage(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);
            BuildCacheFactoryEE.loadFunction(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);

            // Ends the loading phase only if it is still marked as loading, so the cached items
            // can then be read.
            BuildCacheLoad buildCacheLoad = BuildCacheLoad.getInstance();
            if (buildCacheLoad.isLoading())
            {
               buildCacheLoad.loaded();
            }

            // Get the loaded data.
            IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheFunction = BuildCacheFactoryEE.getFunction(getTeamRepository(), projectAreaHandle);
            IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheLanguage = BuildCacheFactoryEE.getLanguage(getTeamRepository(), projectAreaHandle);
            IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheResource = BuildCacheFactoryEE.getDataset(getTeamRepository(), projectAreaHandle);

            functions = new ArrayList<IFunctionDefinition>(buildCacheFunction.getList().size());
            functions.addAll(buildCacheFunction.getList());

            languages = new ArrayList<ILanguageDefinition>(buildCacheLanguage.getList().size());
            languages.addAll(buildCacheLanguage.getList());

            resources = new ArrayList<IResourceDefinition>(buildCacheResource.getList().size());
            resources.addAll(buildCacheResource.getList());
         }
         
         // All four setters run together, so the resolver counts as configured for this project
         // area on the next check.
         PropertyResolverItems.getInstance().setFunctions(functions);
         PropertyResolverItems.getInstance().setLanguages(languages);
         PropertyResolverItems.getInstance().setResources(resources);
         PropertyResolverItems.getInstance().setProjectAreaHandle(projectAreaHandle);
      }
		/*
		 * Validate rule data
		 */
		if (dbg.isTimerOn()) {
			Statistics.logTiming(Statistics.getStep(null, "Validate metadata rules"), dbg);
		}
		// Every rule is checked before any failure is reported, so the message lists all problems
		// and errorCounter gives their total.
		if(!validateMetadataRule()) {
			setErrorText(NLS.bind(
					Messages.AGM_FILE_INVALID_TOTAL, errorCounter));
			throw new TeamRepositoryException(getErrorText());
		}
		
		/*
		 * If there are more than 64 rules and a project name was specified for EACH rule, build a project rule map
		 */
		if (fileMetadataRule.size() > 64 && fileMetadataRule.size() == projectCounter) {
			// Example: with 100 rules that all name a project, each file is checked only against
			// its project's rules. With 100 rules where 99 name a project, or with 64 rules, every
			// file scans all rules.
			mapProjectRules();
			projectMapped = true;
		}
		
		/*
		 *  Bring in the component list
		 */
		if (dbg.isTimerOn()) {
			Statistics.logTiming(Statistics.getStep(null, "Set the component lists"), dbg);
		}
		// Must run before the loop below, which reads componentList.
		setComponentList();

		/*
		 *  Get the repository artifact list
		 */
		if (dbg.isTimerOn()) {
			Statistics.logTiming(Statistics.getStep(null, "Get component file list"), dbg);
		}
		for (IComponent component : componentList) {
			// Holds the whole file list of each component before any file is processed.
			contentList.put(component, SCMComponent.getComponentFilesByProjectAsFiles(repo, wsConnection, (IComponentHandle) component.getItemHandle(), dbg));
		}
		/*
		 *  Process the repository artifact list
		 */
		if (dbg.isTimerOn()) {
			Statistics.logTiming(Statistics.getStep(null, "Content list processing"), dbg);
		}
		doContentList();
		if (dbg.isTimerOn()) {
			Statistics.logTiming(Statistics.getTerm(null), dbg);
		}
		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, mnm });
		}
	}

	/*
	 *  Hook for subclasses to supply a line delimiter
	 */
	protected String doProcessLine(IShareable sourceShareable, GlobalFileMetadataRule fmr) throws TeamRepositoryException {
		// Returning null means no line delimiter change; a non-null result must be a value
		// FileLineDelimiter.fromString accepts.
		return null;
	}
	
	/*
	 *  Hook for subclasses to supply a content type
	 */
	protected String doProcessType(IShareable sourceShareable, GlobalFileMetadataRule fmr) throws TeamRepositoryException {
		// Returning null means no content type change.
		return null;
	}
	
	protected void processRules(File fsFile) throws TeamRepositoryException, IOException {
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null; // Get Method Name
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, mnm });
		}
		
		// Get shareable
		String path = fsFile.getCanonicalPath();	
		// The canonical path resolves links and relative parts, so it can be matched against the
		// workspace root's file locations.
		IPath sourceFilePath = new Path(path);
		IResource eclipseResource = wsRoot.getFileForLocation(sourceFilePath);
		IShareable sourceShareable = (IShareable) eclipseResource.getAdapter(IShareable.class);

		Map<String, String> propertyMap = null;
		Map<String, String> newPropertyMap = null;
		
		boolean mapCreated = false;	// flag for processing map
		boolean mapProcess = false;
		
		boolean mapUpdated = false;	// flag for map updated
		
		String lineDelimit = null;
		String contentType = null;
		
		// Defaults to all rules; with project mapping only the rules for the current projectName
		// are used.
		List<GlobalFileMetadataRule> rules = fileMetadataRule;
		if (projectMapped) {
			if (projectMappedRules.containsKey(projectName)) {
				rules = projectMappedRules.get(projectName);
			} else {
				
				// A project with no mapped rules gets an empty list, so the file is left
				// untouched.
				rules = Collections.emptyList();
			}
		}
		
		try {
			for (GlobalFileMetadataRule fmr : rules) {
				/*
				 * If there was no match, skip
				 */
				if (!matchMetadataRule(fsFile, fmr)) {
					continue;
				}
				// Properties are read only when the first rule matches, so files that match no
				// rule cost no metadata fetch.
				if (!mapCreated) {
					IMetadataProperties versionableProperties = sourceShareable.getMetadataProperties(monitor);
					propertyMap = versionableProperties.getCurrentProperties();				
					newPropertyMap = new HashMap<String, String>();
					// Edits go to a copy, so the shareable's current properties are left as they
					// are until the operation runs.
					newPropertyMap.putAll(propertyMap);
					mapCreated = true;
				}
				// process the property for modification						
				// process within the inherited extended class
				mapProcess = doProcessItem(fsFile, newPropertyMap);
				
				// Once any rule reports a change, the flag stays true even if later rules report
				// none.
				if (!mapUpdated && mapProcess) {
					mapUpdated = true;
				}
				// The first rule that yields a delimiter or content type wins; later rules cannot
				// override it.
				lineDelimit = (lineDelimit == null ? doProcessLine(sourceShareable, fmr) : lineDelimit);
				contentType = (contentType == null ? doProcessType(sourceShareable, fmr) : contentType);
			}
			// Preview still runs every rule and doProcessItem call but writes nothing back.
			if (!preview) {
				// newPropertyMap is non-null here, because any of these three conditions needs at
				// least one matched rule.
				if (mapUpdated || lineDelimit != null || contentType != null) {
					ChangePropertiesDilemmaHandler cpdh = new ChangePropertiesDilemmaHandler();
					IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(cpdh);
					// The full map is written, so unchanged properties are written back as they
					// were read.
					operation.setProperties(sourceShareable,newPropertyMap);
					if (lineDelimit != null) {
						operation.setLineDelimiter(sourceShareable, FileLineDelimiter.fromString(lineDelimit));
					}
					if (contentType != null) {
						operation.setContentType(sourceShareable, contentType);
					}
			        operation.run(monitor);
				}
			}
			
		} catch(FileSystemException e) {
			// File system failures are wrapped, so callers only have to handle
			// TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}catch (TeamRepositoryException e) {
			throw new TeamRepositoryException(e);
		}
		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, mnm, Boolean.toString(mapUpdated) });
		}
	}
	
	protected boolean matchMetadataRule(File fsFile, GlobalFileMetadataRule fmr) {
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null; // Get Method Name
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, mnm });
		}
		boolean result = false;
		Regexp  ruleExp = null;
		String  toMatch = null;

		/*
		 * If project name present, check the current value
		 */
		if (fmr.getProjectName() != null) {
			// The comparison ignores case; when projectName is null, any rule with a project name
			// is skipped.
			if (!fmr.getProjectName().equalsIgnoreCase(projectName)) {
				if (dbg.isFlow()) {
					Debug.leave(dbg, new String[] { simpleName, mnm, notProject });
				}
				return result;
			}
		}

		// In z/OS source mode both the rule pattern and the file path go through the z/OS source
		// helpers; otherwise both are made relative to the current project.
		if (zOSsrc) {
			regexp.setPattern(FileUtil.getZOSsrcPattern(fmr.getMatch()));
			ruleExp = regexp.getRegexp(getProject());
			toMatch = FileUtil.getZOSsrcPath(fsFile);
		} else {
			regexp.setPattern(FileUtil.getProjectPattern(fmr.getMatch(), projectName));
			ruleExp = regexp.getRegexp(getProject());
			toMatch = FileUtil.getProjectPath(fsFile, projectName);
		}
		// No path form could be derived from the file, so the rule cannot apply.
		if (toMatch == null) {
			if (dbg.isFlow()) {
				Debug.leave(dbg, new String[] { simpleName, mnm, notMatched });
			}
			return result;
		}
		// On a match these setters are the only way the rule's values reach doProcessItem, so they
		// must run before it is called.
		if (ruleExp.matches(toMatch)) {
			setPropertyName(fmr.getName());
			setPropertyValue(fmr.getValue());
			// Rename is copied only for the rename task; other tasks keep the previous
			// propertyRename.
			if (this instanceof GlobalFileMetadataRenameTask) {
				setPropertyRename(fmr.getRename());
			}
			result = true;
		}
		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, mnm, Boolean.toString(result) });
		}
		return result;
	}

	/**
	 * Checks each rule in full instead of stopping at the first error, adding one message per
	 * problem through setErrorText.
	 */
	protected boolean validateMetadataRule() {
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null; // Get Method Name
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, mnm });
		}
		boolean result = true;
		for (GlobalFileMetadataRule fmr : fileMetadataRule) {
			/* 
			 * Verify the values specified for the metadata rule
			 */
			String match = fmr.getMatch();
			if (!Verification.isNonBlank(match)) {
				setErrorText(Messages.AGM_FILE_INVALID_NOMATCH);
				result = false;
			}
			/*
			 * Metadata - Name is required except in the GlobalFileMetadataDeleteTask with
			 * the 'clean' option and in the GlobalFileMetadataExportTask and
			 * GlobalFileMetadataReportTask when no name is given
			 */
			if ((this instanceof GlobalFileMetadataDeleteTask &&
					fmr.getName() == null &&
					((GlobalFileMetadataDeleteTask) this).getClean()) ||
					(this instanceof GlobalFileMetadataExportTask && fmr.getName() == null) ||
					(this instanceof GlobalFileMetadataReportTask && fmr.getName() == null)) {
				// Name is optional						
			} else {
				// Example: a name of "${a b}" adds two errors, one for starting with a property
				// reference and one for the whitespace.
				String name = fmr.getName();
				if (!Verification.isNonBlank(name)) {
					setErrorText(NLS.bind(
							Messages.AGM_FILE_INVALID_NONAME, fmr.getMatch()));
					result = false;
				}
				if (name != null) {
					// Names still starting with "${" or "$${" are rejected as unresolved property
					// references.
					if (name.startsWith("${") || name.startsWith("$${")) {
						setErrorText(NLS.bind(
								Messages.AGM_FILE_INVALID_NAME, fmr.getMatch(), name));
						result = false;
					}
					// Any whitespace character anywhere in the name is rejected.
					Pattern p = Pattern.compile("\\s");
					Matcher m = p.matcher(name);
					if (m.find()) {
						setErrorText(NLS.bind(
								Messages.AGM_FILE_INVALID_NAMEWS, fmr.getMatch(), name));
						result = false;
					}
				}
			}
			/*
			 * Metadata - Rename is required only in GlobalFileMetadataRenameTask
			 */
			if (this instanceof GlobalFileMetadataRenameTask) {
				// The same checks as for the name apply to the rename.
				String rename = fmr.getRename();
				if (!Verification.isNonBlank(rename)) {
					setErrorText(NLS.bind(
							Messages.AGM_FILE_INVALID_NORENAME, fmr.getMatch()));
					result = false;
				}
				if (rename != null) {
					if (rename.startsWith("${") || rename.startsWith("$${")) {
						setErrorText(NLS.bind(
								Messages.AGM_FILE_INVALID_RENAME, fmr.getMatch(), rename));
						result = false;
					}
					Pattern p = Pattern.compile("\\s");
					Matcher m = p.matcher(rename);
					if (m.find()) {
						setErrorText(NLS.bind(
								Messages.AGM_FILE_INVALID_RENAMEWS, fmr.getMatch(), rename));
						result = false;
					}
				}
			} else {
				/*
				 * Disallow 'rename' in all classes except GlobalFileMetadataRenameTask.
				 */
				if (fmr.getRename() != null) {
					// Rename is rejected on every task except the rename task.
					setErrorText(Messages.AGM_FILE_NOTALLOWED_RENAME);
					result = false;						
				}
			}		
			/*
			 *  Increment total for project level
			 */
			if (fmr.hasProjectName()) {
				// Counted for valid and invalid rules alike, so doProcess compares it with the
				// full rule count.
				projectCounter++;
			}
		}
		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, mnm, Boolean.toString(result) });
		}
		return result;
	}

	protected void mapProjectRules() {
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null; // Get Method Name
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, mnm });
		}
		// Groups the rules by project name while keeping each group in its declared order; the
		// keys match case exactly, unlike matchMetadataRule.
		projectMappedRules = new HashMap<String,List<GlobalFileMetadataRule>>();
		for (GlobalFileMetadataRule fmr : fileMetadataRule) {
			if (!projectMappedRules.containsKey(fmr.getProjectName())) {
				projectMappedRules.put(fmr.getProjectName(), new ArrayList<GlobalFileMetadataRule>());
			} 
			projectMappedRules.get(fmr.getProjectName()).add(fmr);
		}
		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, mnm, LogString.valueOf(projectMappedRules) });
		}
	}
	
	protected void setComponentList() throws TeamRepositoryException {
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null; // Get Method Name
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, mnm });
		}
		
		// Component i in componentList belongs to handle i in comHandleList; both filters keep
		// that alignment by copying entries in pairs.
		List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>(SCMComponent.getComponentByWorkspace(repo, wsConnection, dbg));
		List<IComponent> componentList = new ArrayList<IComponent>(SCMComponent.getComponentList(repo, comHandleList, dbg));
		
		/*
		 *  Apply the exclude filter
		 */
		if (exclude.size() > 0) {
			List<IComponent> tempComponentList = new ArrayList<IComponent>();
			List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();
			for (int i=0;i<componentList.size();i++) {
				// Names are compared exactly and are case-sensitive.
				if (!exclude.contains(componentList.get(i).getName())) {
					tempComponentList.add(componentList.get(i));
					tempComHandleList.add(comHandleList.get(i));
				}
			}
			componentList = tempComponentList;
			comHandleList = tempComHandleList;
		}
		
		/*
		 *  Apply the include filter
		 */
		if (include.size() > 0) {
			List<IComponent> tempComponentList = new ArrayList<IComponent>();
			List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();
			for (int i=0;i<componentList.size();i++) {
				if (include.contains(componentList.get(i).getName())) {
					tempComponentList.add(componentList.get(i));
					tempComHandleList.add(comHandleList.get(i));
				}
			}
			componentList = tempComponentList;
			comHandleList = tempComHandleList;
		}
		
		for (IComponent component : componentList) {
			if (dbg.isItems()) {
				Debug.items(dbg, new String[] { simpleName, mnm, "Component", component.getName() });
			}
		}
		// The fields are replaced only after filtering, so a failure above leaves the previous
		// lists in place.
		this.componentList = componentList;
		this.comHandleList = comHandleList;
			
		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, mnm });
		}
	}
	
	public String getErrorText() {
		// Returns the messages joined as built by setErrorText, each starting with a newline and
		// two tabs.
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

	protected void setErrorText(String errorText) {
		// Each call is counted, which is how errorCounter reaches the total shown in the
		// invalid-rules message.
		errorCounter++;
		errorMessage.append(ISystemDefinitionConstants.FORMAT_NEWLINE).append("\t\t").append(errorText);
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(errorCounter) });
		}
	}
	
	protected void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(this.propertyName) });
		}
	}
	
	protected void setPropertyRename(String propertyRename) {
		this.propertyRename = propertyRename;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(this.propertyRename) });
		}
	}
	
	protected void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(this.propertyValue) });
		}
	}

	/*
	 * Public get and set methods for the task attributes
	 */

	public final ArrayList<String> getExclude() {
		return exclude;
	}

	public final void setExclude(String exclude) {
		// Splits on commas without trimming: "A, B" gives "A" and " B", and " B" matches no
		// component named "B".
		this.exclude = new ArrayList<String>(Arrays.asList(exclude.split(",")));
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(this.exclude) });
		}
	}
	
	public final boolean getImportAsis() {
		return importAsis;
	}

	public final void setImportAsis(boolean importAsis) {
		this.importAsis = importAsis;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(importAsis) });
		}
	}

	public final ArrayList<String> getInclude() {
		return include;
	}

	public final void setInclude(String include) {
		// Same splitting as setExclude; a non-empty include list keeps only the named components.
		this.include = new ArrayList<String>(Arrays.asList(include.split(",")));
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(this.include) });
		}
	}

	public final boolean getPreview() {
		return preview;
	}

	public void setPreview(boolean preview) {
		// Preview only stops the final change operation in processRules.
		this.preview = preview;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(preview) });
		}
	}
	
	public final String getProjectArea() {
		return projectArea;
	}
	
	public final void setProjectArea(String projectArea) {
		this.projectArea = projectArea;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(projectArea) });
		}
	}

	public final String getWorkspaceName() {
		return workspaceName;
	}

	public final void setWorkspaceName(String workspaceName) {
		this.workspaceName = workspaceName;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(workspaceName) });
		}
	}
	
	public final String getWorkspaceUUID() {
		return workspaceUUID;
	}

	public final void setWorkspaceUUID(String workspaceUUID) {
		this.workspaceUUID = workspaceUUID;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(workspaceUUID) });
		}
	}

	public final boolean getZOSsrc() {
		return zOSsrc;
	}

	public void setZOSsrc(boolean zOSsrc) {
		// Defaults to true, which selects the z/OS source path and pattern helpers in
		// matchMetadataRule.
		this.zOSsrc = zOSsrc;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(zOSsrc) });
		}
	}
	
	/*
	 * Adds a nested fileMetadataRule element; the task supports multiple
	 * such elements
	 */

	public void add(GlobalFileMetadataRule fmr) {
		// Hands the task's debugger to each rule, so rule logging follows the task's debug
		// settings.
		fmr.setDebugger(dbg);
		fileMetadataRule.add(fmr);
	}
}
