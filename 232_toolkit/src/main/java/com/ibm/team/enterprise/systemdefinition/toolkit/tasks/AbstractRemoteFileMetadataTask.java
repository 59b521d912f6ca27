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
import com.ibm.team.enterprise.systemdefinition.toolkit.types.RemoteFileMetadataRule;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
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
 * 
 * Abstract class with common code for all RemoteFile metadata tasks
 *
 */
public abstract class AbstractRemoteFileMetadataTask extends AbstractExtensionsTeamTask
{
	/**
	 * Debug return markers
	 */
	private static final String notMatched = "^matched"; //$NON-NLS-1$
	/**
	 * These markers are returned in debug output for a path miss and for a project-name miss.
	 */
	private static final String notProject = "^project"; //$NON-NLS-1$
	
	/**
	 * Architecture independent instance variables
	 */
	protected ITeamRepository repo; // SCM Repository
    protected IWorkspaceConnection wsConnection; // Workspace
    protected boolean importAsis = false; // Import all resources as-is
    protected boolean preview = false; // Preview mode (no updates)
    protected boolean zOSsrc = true; // Default to zOS src folders
       
    protected String workspaceName; // Workspace name
    protected String workspaceUUID; // Workspace UUID
    protected String commentDate; // Change items comments date
    protected String commentText; // Change items prefix comment text
    protected String componentName; // Current component name
    protected String projectArea; // Project area name
    protected String projectName; // Current project name
    protected boolean projectMapped; // Project mapped flag 
    
	// Error handling
	protected Integer errorCounter = 0; // Error count
	protected Integer projectCounter = 0; // Project count
	protected final StringBuilder errorMessage = new StringBuilder(); // Error text
	
	/**
	 * Rule manager instance variables
	 */
	protected String propertyName;
	protected String propertyRename;
	protected String propertyValue;
	protected IChangeSetHandle changeSetHandle; // ChangeSet Handle to commit resources
	protected IComponentHandle componentHandle; // Current component handle
	protected Map<String, IPropertyResolver> resolverMap; // Property resolver elements map
	
	// Components
	protected ArrayList<String> exclude = new ArrayList <String> (); // Components to exclude
	protected ArrayList<String> include = new ArrayList <String> (); // Components to include
	
	// Regular expression
	protected RegularExpression regexp = new RegularExpression();
	
	// Resource mapping
	protected Map<IVersionable, String> pathMap = new HashMap <IVersionable, String> ();
	
	// Component content list
	protected Map<IComponent, Map<IVersionable, List<IVersionable>>> contentList = new HashMap <IComponent, Map<IVersionable, List<IVersionable>>> ();
	protected List<IComponent> componentList = new ArrayList <IComponent> ();
	protected List<IComponentHandle> comHandleList = new ArrayList <IComponentHandle> ();
	
	// Property rules 
	protected List<RemoteFileMetadataRule> fileMetadataRule = new ArrayList<RemoteFileMetadataRule>();
	protected Map<String, List<RemoteFileMetadataRule>> projectMappedRules;
	
	/*
	 * Abstract methods to be overridden or called from the base methods
	 */
	abstract void doContentList() throws TeamRepositoryException;
	abstract boolean doProcessItem(IFolder folder, IVersionable versionable) throws TeamRepositoryException;
	
	/* (non-Javadoc)
	 * @see org.apache.tools.ant.Task#init()
	 */
	@Override
	public void init()
	{
		super.init();
		// Load the property resolver items
		try
		{
			PropertyResolverItems resolverElements = PropertyResolverItems.getInstance();
			resolverMap = resolverElements.getElementMap();
		}
		catch (ServiceConfigurationError e)
		{
			// A missing or broken resolver service surfaces as ServiceConfigurationError; it is
			// rethrown as BuildException so Ant fails the task with a readable message instead of
			// an unhandled error.
			throw new BuildException(NLS.bind(Messages.AGM_FILE_LOADER_FAILED, LogString.valueOf(e.getMessage())), e);
		}
	}
	
	/*
	 * Process the SCM metadata
	 */
	protected void doProcess() throws TeamRepositoryException
	{	
		// Debug
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
		if (dbg.isFlow())Debug.enter(dbg, new String[] {simpleName, mnm});

		// Create the repository handle
		repo = getTeamRepository();
		
		// Workspace UUID...
		if (workspaceUUID == null && workspaceName == null)
		{
			// Get the UUID from the project property
			workspaceUUID = getProject().getProperty(SCMProperties.SCM_WORKSPACE_UUID);
		}
		// If not set then get the UUID for the workspace passed in
		if (workspaceUUID == null && workspaceName != null)
		{
			// Get the workspace handle
			IWorkspaceHandle workspaceHandle = SCMWorkspace.findWorkspaceHandleByName(repo,  workspaceName, monitor, dbg);
			// The name lookup runs only when no UUID was set, so an explicit UUID always wins over
			// a name. With neither given, the UUID comes from the Ant project property. An unknown
			// name leaves the UUID null and fails the check below.
			if (workspaceHandle != null) workspaceUUID = workspaceHandle.getItemId().getUuidValue();
		}
		// Validate workspace
		if (!Verification.isNonBlank(workspaceUUID)) throw new TeamRepositoryException(Messages.ARM_FILE_REQUIRED_WORKSPACEUUID);
		
		// Verify the rules added to the task
		if (fileMetadataRule.size() == 0) throw new TeamRepositoryException(Messages.ARM_FILE_REQUIRED_FILEMETADATA);
			
		// Get workspace connection
		if (dbg.isTimerOn())Statistics.logTiming(Statistics.getInit(null), dbg);
		wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(repo, workspaceUUID, dbg);
		
		// Get the project area handle
		IProjectAreaHandle projectAreaHandle = null;
		// An explicit project area attribute is used as is, with no fallback to the flow table.
		if (projectArea != null)
		{
			// Set from task attribute
			projectAreaHandle = CCMProcessArea.getProjectArea(repo, projectArea, monitor, dbg);
		}
		else
		{
			// With no attribute, the process area is taken from the first stream that yields one,
			// in this order: default accept flow, current accept flow, default deliver flow,
			// current deliver flow. Each lookup's exceptions are swallowed, so a missing flow just
			// falls through to the next one.
			IProcessAreaHandle processAreaHandle = null;
			// Try and get it from the accept flow table
			try
			{
				IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getDefaultAcceptFlow().getFlowNode();
				IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
				processAreaHandle = streamConnection.getProcessArea(monitor);
			}
			catch (Exception e)
			{					
			}
			// Try and get it from the current accept flow table setting
			if(processAreaHandle == null)
			{
				try
				{
					IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getCurrentAcceptFlow().getFlowNode();
					IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
					processAreaHandle = streamConnection.getProcessArea(monitor);
				}
				catch (Exception e)
				{					
				}
			}
			// Try and get it from the deliver flow table
			if(processAreaHandle == null)
			{
				try
				{
					IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getDefaultDeliverFlow().getFlowNode();
					IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
					processAreaHandle = streamConnection.getProcessArea(monitor);
				}
				catch (Exception e)
				{					
				}
			}
			// Try and get it from the current deliver flow table setting
			if(processAreaHandle == null)
			{
				try
				{
					IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getCurrentDeliverFlow().getFlowNode();
					IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
					processAreaHandle = streamConnection.getProcessArea(monitor);
				}
				catch (Exception e)
				{					
				}
			}
			// Validate processAreaHandle
			if(processAreaHandle == null) throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
			// Get the process area       
			IProcessArea processArea = CCMProcessArea.getProcessArea(repo, processAreaHandle, monitor, dbg);
			// Get the just the project area
			projectAreaHandle = processArea.getProjectArea();
		}
		
		// Project area
		if(projectAreaHandle == null) throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
		
		// Get indexable cache data
		if(!PropertyResolverItems.getInstance().isConfigured(projectAreaHandle))
		{
			// The resolver is filled only once per project area. Data cached by the init task is
			// preferred; otherwise the build caches are created and loaded here.
			List<IFunctionDefinition> functions;
			List<ILanguageDefinition> languages;
			List<IResourceDefinition> resources;
			AbstractInitTask initTask = null;
			// Attempt to use the cached data from the init task
	        try
	        {
				// Failing to get the init task is not an error; it only selects the cache-loading
				// path.
				initTask = AbstractInitTask.getInstance();
	        }
	        catch(Exception e)
	        {
	        	// Init task not available
	        }
	        if(initTask != null)
	        {
		        // The definition lists are copied into new lists before being handed to the
		        // resolver.
		        functions = new ArrayList<IFunctionDefinition>(initTask.getFunctionDefinitions().size());
		        functions.addAll(initTask.getFunctionDefinitions());
		        languages = new ArrayList<ILanguageDefinition>(initTask.getLanguageDefinitions().size());
		        languages.addAll(initTask.getLanguageDefinitions());
		        resources = new ArrayList<IResourceDefinition>(initTask.getResourceDefinitions().size());
		        resources.addAll(initTask.getResourceDefinitions());
	        }
	        else
	        {
				// (Re)Load the cache
				BuildCacheFactoryEE.createDataset(getTeamRepository(), projectAreaHandle, dbg);
				BuildCacheFactoryEE.loadDataset(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 0, dbg);
				BuildCacheFactoryEE.loadDataset(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 1, dbg);
				BuildCacheFactoryEE.loadLanguage(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);
				BuildCacheFactoryEE.loadFunction(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);
		        BuildCacheLoad buildCacheLoad = BuildCacheLoad.getInstance();
		        // Mark the cache load as finished only if a load is in progress.
		        if(buildCacheLoad.isLoading())
		        {
		        	// Signal the caches are loaded
		        	buildCacheLoad.loaded();
		        }
		        IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> bcFunction = BuildCacheFactoryEE.getFunction(getTeamRepository(), projectAreaHandle);
		        IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> bcLanguage = BuildCacheFactoryEE.getLanguage(getTeamRepository(), projectAreaHandle);
		        IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> bcResource = BuildCacheFactoryEE.getDataset(getTeamRepository(), projectAreaHandle);
		        functions = new ArrayList<IFunctionDefinition>(bcFunction.getList().size());
		        functions.addAll(bcFunction.getList());
		        languages = new ArrayList<ILanguageDefinition>(bcLanguage.getList().size());
		        languages.addAll(bcLanguage.getList());
		        resources = new ArrayList<IResourceDefinition>(bcResource.getList().size());
		        resources.addAll(bcResource.getList());
	        }
			// Set the values in the property resolver 
			PropertyResolverItems.getInstance().setFunctions(functions);
			PropertyResolverItems.getInstance().setLanguages(languages);
			PropertyResolverItems.getInstance().setResources(resources);
			// The project area is recorded last, after the function, language and resource lists
			// are set.
			PropertyResolverItems.getInstance().setProjectAreaHandle(projectAreaHandle);
		}
			
		// Validate the metadata rules
		if (dbg.isTimerOn())Statistics.logTiming(Statistics.getStep(null, "Validate metadata rules"), dbg);
		// This must run before the project-mapping test below, because validation is what fills
		// projectCounter. Every rule is checked and each fault adds to errorCounter and
		// errorMessage, so the thrown text lists all faults, not just the first.
		if(!validateMetadataRule())
		{
			// Validation failed, output the build error
			setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_TOTAL, errorCounter));
			throw new TeamRepositoryException(getErrorText());
		}
		
		// Project map the rules
		if(fileMetadataRule.size() > 64 && fileMetadataRule.size() == projectCounter)
		{
			// Group the rules by project name
			mapProjectRules();
			// Set only when there are more than 64 rules and every one of them carries a project
			// name. processRules then scans only the current project's list, e.g. 100 rules spread
			// over 10 projects means about 10 rules tried per item instead of 100.
			projectMapped = true;
		}
		
		// Get the component list the user asked for
		if (dbg.isTimerOn())Statistics.logTiming(Statistics.getStep(null, "Set the component lists"), dbg);
		setComponentList();
	
		// Now create the file list map with respect to the components
		if (dbg.isTimerOn())Statistics.logTiming(Statistics.getStep(null, "Get component file list"), dbg);
		// Content is read only for components left after the include and exclude filtering.
		for(IComponent component : componentList)
		{
			// Add the component and the file list for the component to the metadata map
			contentList.put(component, SCMComponent.getComponentContentByProject(repo, wsConnection, (IComponentHandle) component.getItemHandle(), dbg));
		}
		
		// Process the content list
		if (dbg.isTimerOn())Statistics.logTiming(Statistics.getStep(null, "Content list processing"), dbg);
		// Subclasses walk contentList here and call processRules for each item.
		doContentList();
			
		// Log the collected timings
		if (dbg.isTimerOn())Statistics.logTiming(Statistics.getTerm(null), dbg);
		if (dbg.isFlow())Debug.leave(dbg, new String[] {simpleName, mnm});
	}
	
	/*
	 * Process the LineDelimiter rules
	 */
	protected String doProcessLine(IVersionable versionable, RemoteFileMetadataRule fmr) throws TeamRepositoryException
	{
		// Returning null means no line delimiter change for this rule. Subclasses override this;
		// in processRules the first non-null result wins.
		return null;
	}
	
	/*
	 * Process the set ContentType rules
	 */
	protected String doProcessType(IVersionable versionable, RemoteFileMetadataRule fmr) throws TeamRepositoryException
	{
		// Returning null means no content type change for this rule. As with the delimiter, the
		// first non-null result wins.
		return null;
	}
	
	/*
	 * Process the rules
	 */
	protected void processRules(IFolder parent, IVersionable versionable) throws TeamRepositoryException
	{
		// Debug
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
		if (dbg.isFlow())Debug.enter(dbg, new String[] {simpleName, mnm});
		
		// Working variables
		IVersionable workingCopy = null;
		boolean mapCreated = false; // Map created
		boolean mapProcess = false; // Result of doProcessItem call
		boolean mapUpdated = false; // Map updated flag
		String lineDelimit = null; // Line delimiter
		String contentType = null; // Content type
		
		// Process metadata rules
		// Start with the default list
		List<RemoteFileMetadataRule> rules = fileMetadataRule;
		
		// When rules are project-mapped, only the current project's list is tried, looked up by
		// exact key. A project with no entry gets an empty list, so nothing matches and nothing is
		// committed.
		if(projectMapped)
		{
			// Access the project specific list
			if(projectMappedRules.containsKey(projectName))
			{
				// Assign the project rule list
				rules = projectMappedRules.get(projectName);
			}
			else
			{
				// Empty list for this project
				rules = Collections.emptyList();
			}
		}
		
		try
		{
			// Matching rules are applied in list order. mapUpdated stays true once any
			// doProcessItem call returns true. The first non-null line delimiter and the first
			// non-null content type are kept, so later rules cannot override them.
			for(RemoteFileMetadataRule fmr : rules)
			{
				// Attempt to match the rule
				if (matchMetadataRule(parent, versionable, fmr))
				{
					// Create the working copy map
					if(!mapCreated)
					{
						// Create the working copy map
						workingCopy = (IVersionable) versionable.getWorkingCopy();
						// The working copy is taken only on the first match and shared by every
						// later matching rule, so all their edits land in one save. Items that
						// match no rule never get a working copy.
						mapCreated = true;
					}
					
 					// Process the map
					mapProcess = doProcessItem(parent, workingCopy);
					
					// Map updated flag
					mapUpdated = (!mapUpdated && mapProcess) ? true : mapUpdated;
	
					// LineDelimiters
					lineDelimit = (lineDelimit == null) ? doProcessLine(workingCopy, fmr) : lineDelimit;
					
					// Content type
					contentType = (contentType == null) ? doProcessType(workingCopy, fmr) : contentType;					
				}
			}
			
			// Preview mode never writes. Outside preview, an item is saved only if some rule
			// changed it.
			if (!preview && (mapUpdated || lineDelimit != null || contentType != null))
			{
			    // Check each time is the current change set has been committed
			    if (changeSetHandle == null)
			    {
				    // The change set is kept in a field and reused for later items. The
				    // workspace's current change set is preferred, and a new one using commentText
				    // is created only when there is none.
				    changeSetHandle = wsConnection.getCurrentChangeSet(componentHandle);
				    if(changeSetHandle == null) changeSetHandle = wsConnection.createChangeSet(componentHandle, commentText, true, monitor);
			    }
			    
			    // Update the line delimiter through the local shareable
			    if (lineDelimit != null)
			    {
					// Line delimiters are set through the local shared copy of the file, not
					// through the working copy.
					@SuppressWarnings("unchecked")
					List<IShareable> shareables = (List<IShareable>) SharingManager.getInstance().findShareables(versionable, monitor);
					// Only one local shareable is updated. With none or several, the file name is
					// logged and the delimiter is skipped, but the other changes are still
					// committed below.
					if (shareables.size() == 1)
					{
						IShareable shareable = shareables.get(0);
						FileLineDelimiter fileLineDelimiter = FileLineDelimiter.fromString(lineDelimit);
						IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());
						operation.setLineDelimiter(shareable, fileLineDelimiter);
						operation.run(monitor);
					}
					else
					{
						// Report the file name that did not have line delimiter updated
						log(NLS.bind(Messages.ARM_FILE_UPDATE_FAILED_LINEDELIMITER, versionable.getName()));
					}
			    }
			    
			    // Content type
			    if (contentType != null) ((IFileItem) workingCopy).setContentType(contentType);
				
			    // Commit the working copy
			    wsConnection.commit(changeSetHandle, Collections.singletonList(wsConnection.configurationOpFactory().save(workingCopy)), monitor);
			}
		}
		catch(FileSystemException e)
		{
			// File system failures are wrapped, so callers see only TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
		catch(TeamRepositoryException e)
		{
			throw new TeamRepositoryException(e);
		}
		// Debug
		if (dbg.isFlow())Debug.leave(dbg, new String[] {simpleName, mnm, Boolean.toString(mapUpdated)});		
	}
	
	/*
	 * Check the path value against all of the match patterns
	 */
	protected boolean matchMetadataRule(IFolder parent, IVersionable versionable, RemoteFileMetadataRule fmr) throws TeamRepositoryException
	{
		// Debug
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
		// A rule without a project name applies to every project. On a match, the rule's name,
		// value and rename are stored in fields, and processRules reads them through doProcessItem
		// straight after. Each match therefore overwrites what the previous one stored.
		if (dbg.isFlow())Debug.enter(dbg, new String[] {simpleName, mnm});
		
		// Flag for no match
		boolean result = false;
		
		// Regular expression
		Regexp ruleExp = null;
		String toMatch = null; // Item that we will attempt to match
		
		// Check to see if the rule project name matches the project we are processing
		if (fmr.getProjectName() != null)
		{		
			// The project comparison ignores case.
			if(!fmr.getProjectName().equalsIgnoreCase(projectName))
			{
				// Debug
				if (dbg.isFlow())Debug.leave(dbg, new String[] {simpleName, mnm, AbstractRemoteFileMetadataTask.notProject});
				return result;
			}
		}
		
		// Path
		String path;
		
		// Get the path from the map or use the file ancestors
		if (pathMap.containsKey(versionable))
		{
			// The ancestor path is computed once per versionable and cached in pathMap. Later
			// lookups reuse it without recomputing against the current componentHandle.
			path = pathMap.get(versionable);
		}
		else
		{
			path = SCMFileUtils.getFileAncestors(wsConnection, componentHandle, versionable, false, monitor, dbg);
			pathMap.put(versionable, path);
		}
		
		// The shared regexp field is reused, so its pattern is replaced on every call. zOSsrc
		// chooses between the z/OS source layout and the project-relative layout for both the
		// pattern and the path.
		if(zOSsrc)
		{
			// Use the z/OS source global pattern
			regexp.setPattern(FileUtil.getZOSsrcPattern(fmr.getMatch()));
			ruleExp = regexp.getRegexp(getProject());
			toMatch = FileUtil.getZOSsrcPath(path);
		}
		else
		{
			regexp.setPattern(FileUtil.getProjectPattern(fmr.getMatch(),projectName));
			ruleExp = regexp.getRegexp(getProject());
			toMatch = FileUtil.getProjectPath(path, projectName);
		}
		
		// A null path means the item lies outside the chosen layout, so it is treated as not
		// matched.
		if(toMatch == null)
		{
			// Debug
			if (dbg.isFlow())Debug.leave(dbg, new String[] {simpleName, mnm, notMatched});
			return result;
		}
		if (ruleExp.matches(toMatch))
		{
			// We have a match
			setPropertyName(fmr.getName());
			setPropertyValue(fmr.getValue());
			// Check for rename
			if(this instanceof RemoteFileMetadataRenameTask)
			{
				// Only the rename task stores the rename value.
				setPropertyRename(fmr.getRename());
			}
			
			// Set the result true
			result = true;
		}
		// Debug
		if (dbg.isFlow())Debug.leave(dbg, new String[] {simpleName, mnm, Boolean.toString(result)});
		return result;
	}
	
	/*
	 * Check for empty attributes
	 */
	protected boolean validateMetadataRule()
	{
		// Debug
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
		// All rules are checked without stopping, so one run reports every fault. A null name is
		// allowed only for export and report tasks, and for the delete task when clean is set.
		// Names and renames must not start with ${ or $${, and must not contain whitespace.
		if (dbg.isFlow())Debug.enter(dbg, new String[] {simpleName, mnm});

		// Flag projects
		boolean result = true;

		// Parse the metadata rules
		for(RemoteFileMetadataRule fmr : fileMetadataRule)
		{
			// Validate match string
			String match = fmr.getMatch();
			if(!Verification.isNonBlank(match))
			{
				// Build error
				setErrorText(Messages.ARM_FILE_INVALID_NOMATCH);
				result = false;
			}
			// Validate property name
			if((this instanceof RemoteFileMetadataDeleteTask && fmr.getName() == null &&
					((RemoteFileMetadataDeleteTask) this).getClean())
					|| (this instanceof RemoteFileMetadataExportTask && fmr.getName() == null)
					|| (this instanceof RemoteFileMetadataReportTask && fmr.getName() == null))
			{
				// Do nothing
			}
			else
			{
				// Validate the rule name
				String name = fmr.getName();
				if(!Verification.isNonBlank(name))
				{
					// Build error
					setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_NONAME, fmr.getMatch()));
					result = false;
				}
				if (name != null)
				{
					if(name.startsWith("${") || name.startsWith("$${")) //$NON-NLS-1$
					{
						// Build error
						setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_NAME, fmr.getMatch(), name));
						result = false;
					}
					Pattern p = Pattern.compile("\\s"); //$NON-NLS-1$
					Matcher m = p.matcher(name);
					if (m.find())
					{
						// Build error
						setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_NAMEWS, fmr.getMatch(), name));
						result = false;
					}
				}
			}
				
			// Validate rename string
			if(this instanceof RemoteFileMetadataRenameTask)
			{
				// Rename tasks require a non-blank rename. Every other task rejects any rule that
				// has a rename at all.
				String rename = fmr.getRename();
				if(!Verification.isNonBlank(rename))
				{
					// Build error
					setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_NORENAME, fmr.getMatch()));
					result = false;
				}
				
				if (rename != null)
				{
					if(rename.startsWith("${") || rename.startsWith("$${")) //$NON-NLS-1$
					{
						// Build error
						setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_RENAME, fmr.getMatch(), rename));
						result = false;
					}
					Pattern p = Pattern.compile("\\s"); //$NON-NLS-1$
					Matcher m = p.matcher(rename);
					if (m.find())
					{
						// Build error
						setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_RENAMEWS, fmr.getMatch(), rename));
						result = false;
					}
				}
			}
			else if(fmr.getRename() != null)
			{
				// Build error
				setErrorText(Messages.ARM_FILE_NOTALLOWED_RENAME);
				result = false;
			}
			
			// Flag projects
			if(fmr.hasProjectName())
			{
				// Increment the project count
				projectCounter++;
			}
		}
		// projectCounter now includes the rules with a project name. This method only adds to it
		// and never resets it.
		if (dbg.isFlow())Debug.leave(dbg, new String[] {simpleName, mnm, Boolean.toString(result)});
		return result;
	}
	
	/*
	 * Build the project mapped rules
	 */
	protected void mapProjectRules()
	{
		// Debug
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
		if (dbg.isFlow())Debug.enter(dbg, new String[] {simpleName, mnm});
		
		// The map is rebuilt from scratch, keyed by each rule's project name. Rules keep their
		// original order within each project's list.
		projectMappedRules = new HashMap<String, List<RemoteFileMetadataRule>>();
		
		for (RemoteFileMetadataRule fmr : fileMetadataRule)
		{
			if(!projectMappedRules.containsKey(fmr.getProjectName()))
			{
				// Create the list
				projectMappedRules.put(fmr.getProjectName(), new ArrayList<RemoteFileMetadataRule>());
			}
			// Add the rule to the list
			projectMappedRules.get(fmr.getProjectName()).add(fmr);		
		}
		
		if (dbg.isFlow())Debug.leave(dbg, new String[] {simpleName, mnm, LogString.valueOf(projectMappedRules)});
	}
	
	/*
	 * Get a list of components for the workspace
	 */
	protected void setComponentList() throws TeamRepositoryException
	{
		// Debug
		String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
		// Exclude is applied before include. When both are given, a component must be absent from
		// exclude and present in include. Names are compared exactly, with case.
		if (dbg.isFlow())Debug.enter(dbg, new String[] {simpleName, mnm});
		
		// Get a list of components in the workspace
		List<IComponentHandle> comHandleList = new ArrayList <IComponentHandle> (SCMComponent.getComponentByWorkspace(repo, wsConnection, dbg));
		// Retrieve the actual components from the handle list
		List<IComponent> componentList = new ArrayList <IComponent> (SCMComponent.getComponentList(repo, comHandleList, dbg));
		
		// Apply the exclude file
		if (exclude.size() > 0)
		{
			// Create temp lists
			List<IComponent> tempComponentList = new ArrayList <IComponent> ();
			List<IComponentHandle> tempComHandleList = new ArrayList <IComponentHandle> ();
			
			// Compare each of the exclude values to the component list
			for(int i=0; i < componentList.size(); i++)
			{
				// Add the component and componentHandle if it is not excluded
				if(!exclude.contains(componentList.get(i).getName()))
				{
					tempComponentList.add(componentList.get(i));
					// The component and handle lists are index-aligned, so both must be filtered
					// together to keep positions matching.
					tempComHandleList.add(comHandleList.get(i));
				}
			}
			componentList = tempComponentList;
			comHandleList = tempComHandleList;
		}
		
		// Process the include list
		if (include.size() > 0)
		{
			// Create temp lists
			List<IComponent> tempComponentList = new ArrayList <IComponent> ();
			List<IComponentHandle> tempComHandleList = new ArrayList <IComponentHandle> ();
			
			for(int i=0; i < componentList.size(); i++)
			{
				// Add the component and componentHandle if it IS included
				if(include.contains(componentList.get(i).getName()))
				{
					tempComponentList.add(componentList.get(i));
					tempComHandleList.add(comHandleList.get(i));
				}
			}
			componentList = tempComponentList;
			comHandleList = tempComHandleList;
		}
		
		// Show the filtered component list
		if (dbg.isItems())
		{
			for(IComponent component : componentList)
			{
				Debug.items(dbg, new String[] {simpleName, mnm, "Component", component.getName()}); //$NON-NLS-1$
			}
		}
		
		// Update the class variables
		this.componentList = componentList;
		// The fields are replaced only at the end, after the local lists are fully filtered.
		this.comHandleList = comHandleList;
		
		// Debug
		if (dbg.isFlow())Debug.leave(dbg, new String[] {simpleName, mnm});
	} 

    /*
     * Error information 
     */
    public String getErrorText()
    {
    	return errorMessage.toString();
    }
    
    protected String getPropertyName()
    {
    	return propertyName;
    }
    
    protected String getPropertyRename()
    {
    	return propertyRename;
    }
    
    protected String getPropertyValue()
    {
    	return propertyValue;
    }
	
    protected void setErrorText(String errorText)
    {
		// Increment the error counter
    	errorCounter++;
    	// Append the the text with a new line
		errorMessage.append(ISystemDefinitionConstants.FORMAT_NEWLINE);
		// Each error goes on its own line, indented by two tabs, and also bumps errorCounter.
		errorMessage.append("\t\t").append(errorText); //$NON-NLS-1$
		// Debug
		if (dbg.isFlow())Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(errorCounter)});
    }
    
    /*
     * Setters
     */
	protected void setPropertyName(String propertyName)
	{
		this.propertyName = propertyName;
		// Debug
		if (dbg.isFlow())Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(this.propertyName)});
	}
	
	protected void setPropertyRename(String propertyRename)
	{
		this.propertyRename = propertyRename;
		// Debug
		if (dbg.isFlow())Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(this.propertyRename)});
	}
	
	protected void setPropertyValue(String propertyValue)
	{
		this.propertyValue = propertyValue;
		// Debug
		if (dbg.isFlow())Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(this.propertyValue)});
	}
	
	/*
	 * Getters and setters
	 */
    public final ArrayList<String> getExclude() { return exclude; }
    
    public final void setExclude(String exclude)
    {
    	// The value is split on commas without trimming, so "A, B" yields " B", which never equals
    	// a component named "B".
    	this.exclude = new ArrayList<String> (Arrays.asList(exclude.split(","))); //$NON-NLS-1$
		// Debug
		if (dbg.isFlow())Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(this.exclude)});
    }
    
    public final boolean getImportAsis() { return importAsis; }
    
    public final void setImportAsis(boolean importAsis)
    {
    	this.importAsis = importAsis;
		// Debug
		if (dbg.isFlow())Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(importAsis)});
    }

    public final ArrayList<String> getInclude() { return include; }
    
    public final void setInclude(String include)
    {
    	// The value is split the same way as exclude, with no trimming.
    	this.include = new ArrayList<String> (Arrays.asList(include.split(","))); //$NON-NLS-1$
		// Debug
		if (dbg.isFlow())Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(this.include)});
    }

    public final boolean getPreview() { return preview; }
    
    public void setPreview(boolean preview)
    {
    	this.preview = preview;
    	// Debug
    	if (dbg.isFlow())Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(preview)});
    }
    
	public final String getProjectArea() { return projectArea; }
	
	public final void setProjectArea(String projectArea)
	{
		this.projectArea = projectArea;
		// Debug
		if (dbg.isFlow())Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(projectArea)});
	}

	public final String getWorkspaceName() { return workspaceName; }

	public final void setWorkspaceName(String workspaceName)
	{
		this.workspaceName = workspaceName;
		// Debug
		if (dbg.isFlow())Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(workspaceName)});
	}
	
	public final String getWorkspaceUUID() { return workspaceUUID; }
	
	public final void setWorkspaceUUID(String workspaceUUID)
	{
		this.workspaceUUID = workspaceUUID;
		// Debug
		if (dbg.isFlow())Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(workspaceUUID)});
	}
	
	public final boolean getZOSsrc() { return zOSsrc; }
	
	public void setZOSsrc(boolean zOSsrc)
	{
		this.zOSsrc = zOSsrc;
		// Debug
		if (dbg.isFlow())Debug.inout(dbg, new String[] {simpleName, new Mnm() {}.get(), LogString.valueOf(zOSsrc)});
	}
    
    // Handle the metadata rule
	public void add(RemoteFileMetadataRule fmr)
	{
		// Called by Ant for each nested rule element; the rule is given the task's debugger before
		// it is stored.
		fmr.setDebugger(dbg);
		fileMetadataRule.add(fmr);
	}
}
