/*
 * Applies folder metadata rules from an Ant build to the folders of a repository workspace's
 * components that are loaded in the local Eclipse workspace sandbox. doProcess resolves the
 * workspace and project area, loads system definitions into the shared PropertyResolverItems if
 * that project area is not yet configured, validates every rule, picks the components, gathers
 * their folders into contentList and then hands over to the subclass's doContentList. Subclasses
 * pass folders to processRules, which tests each rule with matchMetadataRule; a match stores that
 * rule's name, value and rename in fields that doProcessItem then reads. Validation errors
 * accumulate in errorMessage and errorCounter through setErrorText.
 */
package team.ant.task;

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
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.RegularExpression;
import org.apache.tools.ant.util.regexp.Regexp;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import team.ant.type.GlobalFolderMetadataRule;

public abstract class AbstractGlobalFolderMetadataTask extends AbstractExtensionsTeamTask {

	/**
	 * Trace markers passed to Debug.leave when matchMetadataRule returns early: notProject when
	 * the rule's project differs, notMatched when no path could be built for the file.
	 */
	private static final String notMatched = "^matched";
	private static final String notProject = "^project";
	
	/**
	 * Set at the start of doProcess; every later repository call in this class uses it, so
	 * doProcess must run before processRules or setComponentList.
	 */
	protected ITeamRepository repo;
	
	/**
	 * The connection is resolved from workspaceUUID in doProcess and is the source of the flow
	 * table, the component list and the folder lists.
	 */
	protected IWorkspaceConnection wsConnection;	
	protected IWorkspaceRoot wsRoot;
	
	/**
	 * Both are set in doProcess; processRules makes each folder's location relative to
	 * rootLocation and looks it up in sandbox, so they must be set before any folder is processed.
	 */
	protected ILocation rootLocation;
	protected ISandbox sandbox;
		
	/**
	 * Ant attributes: preview keeps processRules from writing properties back, and zOSsrc (default
	 * true) picks the src-based path and pattern form in matchMetadataRule instead of the
	 * project-based one.
	 */
	protected boolean importAsis = false;
	protected boolean preview = false;
	protected boolean zOSsrc = true;

	/**
	 * workspaceUUID wins when both are given; a name alone is turned into a UUID in doProcess.
	 */
	protected String workspaceName;
	protected String workspaceUUID;	
	
	protected String componentName;
	
	/**
	 * projectArea names the project area to look up; projectName is compared case-insensitively
	 * with a rule's project name and is used to build project-based paths and patterns.
	 */
	protected String projectArea;
	protected String projectName;
	
	/**
	 * Counts calls to setErrorText, including the final total message that doProcess adds when
	 * validation fails.
	 */
	private Integer errorCounter = 0;
	private final StringBuilder errorMessage = new StringBuilder();
	
	/**
	 * Set by matchMetadataRule from the most recent matching rule and read through the getters by
	 * subclasses inside doProcessItem, so they hold the values of the rule currently being
	 * applied.
	 */
	protected String propertyName;
	protected String propertyRename;
	protected String propertyValue;
	
	/**
	 * Filled in init from the PropertyResolverItems singleton.
	 */
	protected Map<String, IPropertyResolver> resolverMap;
	
	/**
	 * Component names from the comma-separated attributes; an empty list means no filtering on
	 * that side.
	 */
	protected ArrayList<String> exclude = new ArrayList<String>();
	protected ArrayList<String> include = new ArrayList<String>();
	
	/**
	 * A single Ant regular expression reused for every match; matchMetadataRule sets a new pattern
	 * on each call before compiling it.
	 */
	protected RegularExpression regexp = new RegularExpression();
	
	/**
	 * For each selected component, the versionables mapped to their local folder files; filled in
	 * doProcess just before doContentList runs.
	 */
	protected Map<IComponent, Map<IVersionable, List<File>>> contentList = new HashMap<IComponent, Map<IVersionable, List<File>>>();
    
	/**
	 * Parallel lists where index i of each refers to the same component; setComponentList replaces
	 * both together.
	 */
	protected List<IComponent> componentList = new ArrayList<IComponent>();
	protected List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>();
	
	/**
	 * Rules in the order Ant added them through add(); processRules applies them in this order.
	 */
	protected List<GlobalFolderMetadataRule> fileMetadataRule = new ArrayList<GlobalFolderMetadataRule>();
		
	/**
	 * Loads the resolver map when Ant initialises the task; a ServiceConfigurationError is
	 * rethrown as a BuildException so Ant reports the failure with a message.
	 */
	@Override
	public void init() {
		
    	super.init();
    	
        try {
       	
        	// Load the property resolver element map
	   		final PropertyResolverItems propertyResolverItemsInstance = PropertyResolverItems.getInstance();
			resolverMap = propertyResolverItemsInstance.getElementMap();
			
        } catch (ServiceConfigurationError serviceError) {
        	throw new BuildException(
                        NLS.bind(Messages.AGM_FILE_LOADER_FAILED, LogString.valueOf(serviceError.getMessage())), serviceError);
        }
		
	} // init
	
    /**
     * Runs the whole task in a fixed order: resolve workspace, require rules, connect, find
     * sandbox, resolve project area, load definitions, validate rules, select components, gather
     * folders, then call doContentList. Any missing input stops it with a TeamRepositoryException
     * before anything is changed.
     */
    protected void doProcess() throws TeamRepositoryException {

        // The method name is only computed when debugging is on, for use in trace output.
        String mnm = dbg.isOn() ? new Mnm(){}.get() : null;

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }
        
		// Login to the team repository
		repo = getTeamRepository();
		
		// Prefer the workspace UUID over the actual workspace name
		// to avoid the potential for having two workspaces with the
		// same name
		if ((workspaceUUID==null) && (workspaceName==null)) {
			// Fall back to the workspace UUID project property
			workspaceUUID = this.getProject().getProperty(SCMProperties.SCM_WORKSPACE_UUID);
		}

		// Only reached when no UUID was set; if the name lookup finds no workspace the UUID stays
		// null and the blank check below throws.
		if ((workspaceUUID==null) && (workspaceName!=null)) {
			IWorkspaceHandle workspaceHandle = SCMWorkspace.findWorkspaceHandleByName(repo, workspaceName, monitor, dbg);
			
			if (workspaceHandle!=null) {
			    workspaceUUID = workspaceHandle.getItemId().getUuidValue();				
			}
		}

        // Covers both a null and an empty or blank UUID, such as an unset project property.
        if (!Verification.isNonBlank(workspaceUUID)) {
            throw new TeamRepositoryException(Messages.AGM_FOLDER_REQUIRED_WORKSPACEUUID);
        }	
        
        // If there aren't any file metadata rules then an error
        if (fileMetadataRule.size()==0) {
            throw new TeamRepositoryException(Messages.AGM_FOLDER_REQUIRED_FOLDERMETADATA);

        }        
        
        // Initialize statistics
        if (dbg.isTimerOn()) {
        	Statistics.logTiming(Statistics.getInit(null), dbg);
        }
        
        // Get the workspace connection
        wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(repo, workspaceUUID, dbg);
    	
        // Work is done in an Eclipse project
    	wsRoot = EclipseWorkspace.getWorkspaceRoot();

    	// Folders are located on disk through the Eclipse workspace root, so without one nothing
    	// can be resolved.
    	if (wsRoot==null) {
        	throw new TeamRepositoryException(Messages.AGM_FOLDER_ERROR_ROOT);
    	}
    	
        // Create a location based on the path of the workspace
        rootLocation = new PathLocation(wsRoot.getLocation()); 
        
        if (rootLocation==null) {
        	throw new TeamRepositoryException(Messages.AGM_FOLDER_ERROR_LOCATION);
        }
        
        // Get the sandbox based on the workspace
        sandbox = SharingManager.getInstance().getSandbox(rootLocation, false);
        
        // The sandbox gives the shareables whose metadata properties are read and written in
        // processRules.
        if (sandbox==null) {
        	throw new TeamRepositoryException(Messages.AGM_FOLDER_ERROR_SANDBOX);
        }
        
		// Get the project area (given, or from the process area of a flow target)
    	IProjectAreaHandle projectAreaHandle; 
		
		// An explicit project area name wins; otherwise the project area is taken from the process
		// area of a stream in the workspace's flow table.
		if (projectArea!=null) {
			projectAreaHandle = CCMProcessArea.getProjectArea(repo, projectArea, monitor, dbg);				
	    }
	    else {
	    	IProcessAreaHandle processAreaHandle = null;
	    	// Streams are tried in order: default accept, current accept, default deliver, current
	    	// deliver; the first that yields a process area wins, and any exception, such as a
	    	// missing flow, just moves on to the next.
	    	try {
		    	// Get the default accept flow stream
	    		IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getDefaultAcceptFlow().getFlowNode();
	    		IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
	    		processAreaHandle = streamConnection.getProcessArea(monitor);
	    	} catch (Exception e) {}
	    	if (processAreaHandle==null) {
	        	try {
			    	// Get the current accept flow stream
		    		IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getCurrentAcceptFlow().getFlowNode();
		    		IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
		    		processAreaHandle = streamConnection.getProcessArea(monitor);
		    	} catch (Exception e) {}
	    	}
	    	if (processAreaHandle==null) {
	        	try {
			    	// Get the default deliver flow stream
		    		IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getDefaultDeliverFlow().getFlowNode();
		    		IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
		    		processAreaHandle = streamConnection.getProcessArea(monitor);
		    	} catch (Exception e) {}
	    	}
	    	if (processAreaHandle==null) {
	        	try {
			    	// Get the current deliver flow stream
		    		IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getCurrentDeliverFlow().getFlowNode();
		    		IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
		    		processAreaHandle = streamConnection.getProcessArea(monitor);
		    	} catch (Exception e) {}
	    	}
	    	// None of the four flows yielded a process area, so there is no project area to use.
	    	if (processAreaHandle==null) {
	    		throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
	    	}

	    	// The process area is fetched in full only to read its project area handle.
	    	IProcessArea processArea = CCMProcessArea.getProcessArea(repo, processAreaHandle, monitor, dbg);

	    	projectAreaHandle = processArea.getProjectArea();
	    }
				
		if (projectAreaHandle==null) {
    		throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
		}
        
		// If the resolver is not configured for the project area, load the definitions
		if (!PropertyResolverItems.getInstance().isConfigured(projectAreaHandle)) {
			AbstractInitTask initInstance = null;
			// A failure to get the init task instance is treated like having none, so the code
			// falls back to the build cache.
			try {
				initInstance = AbstractInitTask.getInstance();
			} catch (Exception ignore) { /* Ignore */ }

			List<IFunctionDefinition> functions;
			List<ILanguageDefinition> languages;
			List<IResourceDefinition> resources;
			
			// Check if we are loaded before we start up
			if (initInstance!=null) {
				// The definitions are copied into new lists before they are given to the resolver.
				functions = new ArrayList<IFunctionDefinition>(initInstance.getFunctionDefinitions().size());
				functions.addAll(initInstance.getFunctionDefinitions());
									
				languages = new ArrayList<ILanguageDefinition>(initInstance.getLanguageDefinitions().size());
				languages.addAll(initInstance.getLanguageDefinitions());
				
				resources = new ArrayList<IResourceDefinition>(initInstance.getResourceDefinitions().size());
				resources.addAll(initInstance.getResourceDefinitions());
			} else {
				// No pre-loaded definitions, call the direct APIs
				BuildCacheFactoryEE.createDataset(getTeamRepository(), projectAreaHandle, dbg);
				BuildCacheFactoryEE.loadDataset(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 0, dbg);
				BuildCacheFactoryEE.loadDataset(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 1, dbg);
				BuildCacheFactoryEE.loadLanguage(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);
				BuildCacheFactoryEE.loadFunction(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);

				BuildCacheLoad buildCacheLoad = BuildCacheLoad.getInstance();
				// Marks the build cache load as finished if it is still flagged as loading.
				if (buildCacheLoad.isLoading()) {
					buildCacheLoad.loaded();
				}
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

			// The resolver is given all three definition lists together with the project area they
			// were loaded for.
			PropertyResolverItems.getInstance().setFunctions(functions);
			PropertyResolverItems.getInstance().setLanguages(languages);
			PropertyResolverItems.getInstance().setResources(resources);		

			PropertyResolverItems.getInstance().setProjectAreaHandle(projectAreaHandle);
		}
		
	    if (dbg.isTimerOn()) {
	    	Statistics.logTiming(Statistics.getStep(null, "Validate metadata rules"), dbg);
	    }
	    
	    // Validate the metadata rules, if there are any errors we cannot import
        if (!validateMetadataRule()) {
        	setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_TOTAL, errorCounter));
            throw new TeamRepositoryException(getErrorText());
        }

    	// Create the list of components to process
	    if (dbg.isTimerOn()) {
		    	Statistics.logTiming(Statistics.getStep(null, "Set the component lists"), dbg);
	    }
    	// Must run before the folder lists are built, since the loop below walks componentList.
    	setComponentList();

	    if (dbg.isTimerOn()) {
		    	Statistics.logTiming(Statistics.getStep(null, "Get component file list"), dbg);
	    }
	    
    	// Each component maps to its own folder map; a component listed twice would keep only its
    	// last entry.
    	for (IComponent component : componentList) {
    		contentList.put(component, SCMComponent.getComponentFoldersByProjectAsFiles(repo, wsConnection, (IComponentHandle)component.getItemHandle(), dbg));
    	}
    	
	    if (dbg.isTimerOn()) {
		    	Statistics.logTiming(Statistics.getStep(null, "Content list processing"), dbg);
	    }

    	// Subclass work starts only after every selected component's folders are in contentList.
    	doContentList();
   	            
        // Final Statistics
        if (dbg.isTimerOn()) {
        	Statistics.logTiming(Statistics.getTerm(null), dbg);
        }
        
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm } );
        }
        	
    } // doProcess method	
    
	// PROCESS - Process each matched content item - called from processRules
	abstract boolean doProcessItem(File file, Map<String,String> properties) throws TeamRepositoryException;
	
	/**
	 * Walks contentList, filled by doProcess just before this call.
	 */
	abstract void doContentList() throws TeamRepositoryException;

	/**
	 * Applies every matching rule to one folder and writes the combined property changes back in a
	 * single operation. The properties are fetched only on the first match, so a folder no rule
	 * matches is never read. Repository and file system failures are rethrown as
	 * TeamRepositoryException.
	 */
	protected void processRules(File file) throws TeamRepositoryException, IOException {
		
        String mnm = dbg.isOn() ? new Mnm(){}.get() : null;

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }
    	    	
        // Convert to PathLocation and get the relative workspace path
        String path = file.getAbsolutePath();
        // The absolute path is turned into a location relative to the Eclipse workspace root,
        // because the sandbox finds shareables by relative location.
        IPath sourceFilePath = new Path(path);
        ILocation location = new PathLocation(sourceFilePath);
        IRelativeLocation relativeLocation = location.getLocationRelativeTo(rootLocation);
        
        // The lookup is hinted as a folder, since the content lists hold folders.
        ResourceType typeHint = ResourceType.FOLDER;
        
        // Shareable - we have already loaded this shareable, pull it local
        // from the sandbox
        IShareable sourceShareable = sandbox.findShareable(relativeLocation, typeHint);
	
        // Get the existing properties of the shareable
        Map<String,String> propertyMap = null;
        
        // Changes go into a copy, so the current properties stay as read and the copy is what gets
        // written.
        Map<String,String> newPropertyMap = null;
       	
        // mapUpdated turns true once any rule's doProcessItem returns true and then stays true;
        // with rule A returning true and rule B false, the folder is still written.
        Boolean mapCreated = false;
        Boolean mapProcess = false;
        Boolean mapUpdated = false;
		try {
	       	// Rules are applied in list order, so a later rule sees what earlier matching rules
	       	// already changed in the copy.
	       	for (GlobalFolderMetadataRule fmr : fileMetadataRule) {
	           	if (matchMetadataRule(file, fmr)==true) {			
	           		// Only need to get the property map once (even though there might be many rules)
	           		if (!mapCreated) {
	            		IMetadataProperties versionableProperties = sourceShareable.getMetadataProperties(monitor);
	            		propertyMap = versionableProperties.getCurrentProperties();
	            		
	            		newPropertyMap = new HashMap<String, String>();
	            		newPropertyMap.putAll(propertyMap);
	            		mapCreated = true;
	           		}
	            	
	           		// doProcessItem updates the same property map for all matching
	           		// folder metadata rules, so the changes accumulate across rules
	           		mapProcess = doProcessItem(file, newPropertyMap);

               	if (!mapUpdated) {
               		if (mapProcess) {
                   		mapUpdated = true;
               		} 
               	}
	           	} // matched
			}
       	// Nothing is written in preview mode or when no rule reported a change; otherwise all
       	// accumulated changes go out in one operation.
       	if ((!preview) && (mapUpdated)) {
       		// Set the new properties to the shareable
    		ChangePropertiesDilemmaHandler cpdh = new ChangePropertiesDilemmaHandler();
    		IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(cpdh);
    		operation.setProperties(sourceShareable, newPropertyMap);
    		operation.run(monitor);
       	}

		} catch (FileSystemException e) {
    		throw new TeamRepositoryException(e);
		} catch (TeamRepositoryException e) {
			throw new TeamRepositoryException(e);
		}
				
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm, Boolean.toString(mapUpdated) } );
        }

	} // processRules
	
	/**
	 * Decides whether one rule applies to a folder and, on a match, copies the rule's name, value
	 * and, for the rename task, rename into the shared fields. A rule without a project name
	 * applies to any project; one with a project name must equal projectName, ignoring case. The
	 * pattern and the path to test are built by FileUtil in either the src-based or the
	 * project-based form, depending on zOSsrc.
	 */
	protected boolean matchMetadataRule(File file, GlobalFolderMetadataRule fmr) {

        String mnm = dbg.isOn() ? new Mnm(){}.get() : null;

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }
		
        boolean result = false;
		Regexp ruleExp = null;
		String toMatch = null;

		// Does the rule have a project name
		if ((fmr.getProjectName()!=null) && 
				(!fmr.getProjectName().equalsIgnoreCase(projectName))) {
			
	        if (dbg.isFlow()) {
	            Debug.leave(dbg, new String[] { simpleName, mnm, notProject });
	        }
			
			return (result);
		}
		
        if (zOSsrc) {
    		// Get the pattern (this will substitute the **\/ project path) for zOS
	    	regexp.setPattern(FileUtil.getZOSsrcPattern(fmr.getMatch()));
	    	ruleExp = regexp.getRegexp(getProject());
	      			
	    	// Just starting from the /src/xxx (no component or project)
	    	toMatch = FileUtil.getZOSsrcPath(file);	
        } else {
    		// Get the pattern (this will substitute the **\/ project path)
	    	regexp.setPattern(FileUtil.getProjectPattern(fmr.getMatch(), projectName));
	    	ruleExp = regexp.getRegexp(getProject());
	      			
	    	// This has the component and project info
	    	toMatch = FileUtil.getProjectPath(file, projectName);	
		}
    	
		// No matchable path could be built for this file, so the rule is treated as not matching.
		if (toMatch==null) {
			
	        if (dbg.isFlow()) {
	            Debug.leave(dbg, new String[] { simpleName, mnm, notMatched });
	        }
			
			return (result);
		}
        if (ruleExp.matches(toMatch)) {	
    		// Put the property name and value into variables
    		setPropertyName(fmr.getName());
    		setPropertyValue(fmr.getValue());
    		
    		// Only the rename task reads a rename target; other tasks leave propertyRename as it
    		// was.
    		if (this instanceof GlobalFolderMetadataRenameTask) {
    			setPropertyRename(fmr.getRename());
    		}
    		
    		result = true;
        }
        
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm, Boolean.toString(result) } );
        }
		
		return (result);
		
	} // matchMetadataRule

	/**
	 * Checks every rule, even after an error is found, recording each problem through
	 * setErrorText, and returns false if any were found. The match must be non-blank; the name
	 * must be non-blank unless it is null for a delete task with clean set, an export task or a
	 * report task. A name or rename must not start with ${ or $${ and must contain no whitespace.
	 * A rename is required for the rename task and rejected for any other task.
	 */
	protected boolean validateMetadataRule() {

        String mnm = dbg.isOn() ? new Mnm(){}.get() : null;

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }
				
        boolean result = true;

       	for (GlobalFolderMetadataRule fmr : fileMetadataRule) {
       		// Must have a non-blank match expression
        	String match = fmr.getMatch();
        	
        	if (!Verification.isNonBlank(match)) {
			    setErrorText(Messages.AGM_FOLDER_INVALID_NOMATCH);
			    result = false;
			}

       		// Don't require a name for delete when the clean attribute is true
           	if ((this instanceof GlobalFolderMetadataDeleteTask) && (fmr.getName()==null) &&
           			((GlobalFolderMetadataDeleteTask)this).getClean()) {
           	}
           	else if ((this instanceof GlobalFolderMetadataExportTask) && (fmr.getName()==null)) {
           		// Does not require a name value when exporting
           	}
           	else if ((this instanceof GlobalFolderMetadataReportTask) && (fmr.getName()==null)) {
           		// Does not require a name value when reporting
           	}
           	else {
               	// Must have a non-blank name
               	String name = fmr.getName();
               	
               	if (!Verification.isNonBlank(name)) {
                    setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_NONAME, fmr.getMatch()));
                    result = false;
               	}
               	
               	// A blank but non-null name, such as "", has already failed the check above and
               	// still goes through these checks.
               	if (name != null) {
                   	if ((name.startsWith("${")) || (name.startsWith("$${"))) {
                        setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_NAME, fmr.getMatch(), name));
                        result = false;
                   	}
                   	
                   	// Whitespace in the name is not allowed
                   	Pattern p = Pattern.compile("\\s");
                    Matcher m = p.matcher(name);  // get a matcher object

            		if(m.find()){
            			setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_NAMEWS, fmr.getMatch(), name));
            			result = false;
                   	}
               	}
           	}
       		
           	if (this instanceof GlobalFolderMetadataRenameTask) {
               	String rename = fmr.getRename();
               	
               	if (!Verification.isNonBlank(rename)) {
               		setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_NORENAME, fmr.getMatch()));
                    result = false;
               	}
               	
               	if (rename != null) {
                   	if ((rename.startsWith("${")) || (rename.startsWith("$${"))) {
                   		setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_RENAME, fmr.getMatch(), rename));
                        result = false;
                   	}
                   	
             		// Whitespace in the rename is not allowed
            		Pattern p1 = Pattern.compile("\\s");
                    Matcher m1 = p1.matcher(rename);  // get a matcher object

            		if(m1.find()){
            			setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_RENAMEWS, fmr.getMatch(), rename));
            			result = false;
                   	}
               	}
           	} else {
           		// Tasks other than rename do not allow a rename on any rule.
           		if (fmr.getRename()!=null) {
                   	setErrorText(Messages.AGM_FOLDER_NOTALLOWED_RENAME);
                   	result = false;
           		}
           	}
			
       	}
       	
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm, Boolean.toString(result) } );
        }
				
		return (result);

	}	
	
	/**
	 * Gets the workspace's component handles and components, then filters both lists by index
	 * together so they stay paired as returned. Exclude is applied before include, so a component
	 * named in both is dropped: with A, B, C, exclude B and include B,C, only C remains. Local
	 * lists shadow the fields, which are replaced only at the end.
	 */
	protected void setComponentList() throws TeamRepositoryException {

        String mnm = dbg.isOn() ? new Mnm(){}.get() : null;

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }
    	List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>(SCMComponent.getComponentByWorkspace(repo, wsConnection, dbg));
    	List<IComponent> componentList = new ArrayList<IComponent>(SCMComponent.getComponentList(repo, comHandleList, dbg));

        if (exclude.size() > 0) {
        	     
            List<IComponent> tempComponentList = new ArrayList<IComponent>();
            List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();
            
            for (int i = 0; i < componentList.size(); i++) {
            	// Names are compared exactly and case-sensitively with the entries from
            	// setExclude.
            	if(!exclude.contains(componentList.get(i).getName())) {
            		tempComponentList.add(componentList.get(i));
            		tempComHandleList.add(comHandleList.get(i));
            	}           	
            }    
            componentList = tempComponentList;
            comHandleList = tempComHandleList;
        }
        
        if (include.size() > 0) {
            List<IComponent> tempComponentList = new ArrayList<IComponent>();
            List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();    
            
            for (int i = 0; i < componentList.size(); i++) {
            	// A component is kept only if its name exactly matches an include entry.
            	if(include.contains(componentList.get(i).getName())) {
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
        
		this.componentList = componentList;
		this.comHandleList = comHandleList;
        
		if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm });
        }
    	
	} // setComponentList
	
	/**
	 * Each recorded error is preceded by a newline and two tabs, so the text starts with a
	 * newline.
	 */
	public String getErrorText() {
		return(errorMessage.toString());
	}
	
	protected String getPropertyName() {
		return(propertyName);
	}
	
	protected String getPropertyRename() {
		return(propertyRename);
	}
	
	protected String getPropertyValue() {
		return(propertyValue);
	}
	
	/**
	 * Every call counts as one error, whether it is a single rule problem or the total message.
	 */
	protected void setErrorText(String errorText) {
		    		
		errorCounter++;

		errorMessage.append(ISystemDefinitionConstants.FORMAT_NEWLINE).append("\t\t").append(errorText);
		
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(errorCounter) } );
        }
        
	}
	
    protected void setPropertyName(String propertyName) {
    	
    	this.propertyName = propertyName;
    	    	
    	if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(this.propertyName) } );
        }
    }
    
    protected void setPropertyRename(String propertyRename) {
    	
    	this.propertyRename = propertyRename;
    	    	
    	if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(this.propertyRename) } );
        }
    }
    
    protected void setPropertyValue(String propertyValue) {
    	
    	this.propertyValue = propertyValue;
    	    	
    	if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(this.propertyValue) } );
        }
    }
	
	/**
	 * Returns the list in use, not a copy.
	 */
	public final ArrayList<String> getExclude() { return exclude; }
	/**
	 * Splits on commas only, with no trimming, so "A, B" yields " B", which matches no component
	 * named "B".
	 */
	public final void setExclude(String exclude) {
		this.exclude = new ArrayList<String>(Arrays.asList(exclude.split(",")));
		
		if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(this.exclude) } );
        }
	}
	public final boolean getImportAsis() { return importAsis; }
	public final void setImportAsis(boolean importAsis) {
		this.importAsis = importAsis;
		
		if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(importAsis) } );
        }
	}
	public final ArrayList<String> getInclude() { return include; }
	/**
	 * Same splitting as setExclude: comma separated, spaces kept, exact match later.
	 */
	public final void setInclude(String include) {
		this.include = new ArrayList<String>(Arrays.asList(include.split(",")));
		
		if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(this.include) } );
        }
	}
	public final boolean getPreview() { return preview; }
	/**
	 * Not final, unlike most setters here, so a subclass may override it.
	 */
	public void setPreview(boolean preview) { 
		this.preview = preview;
		
		if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(preview) } );
        }
	}
	public final String getProjectArea() { return projectArea; }
	public final void setProjectArea(String projectArea) {
		this.projectArea = projectArea;
	
		if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(projectArea) } );
        }
	}
	public final String getWorkspaceName() { return workspaceName; }
	public final void setWorkspaceName(String workspaceName) {
		this.workspaceName = workspaceName;
		
		if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(workspaceName) } );
        }
	}
	public final String getWorkspaceUUID() { return workspaceUUID; }
	public final void setWorkspaceUUID(String workspaceUUID) {
		this.workspaceUUID = workspaceUUID;
	
		if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(workspaceUUID) } );
        }	
	
	}
	
	public final boolean getZOSsrc() { return zOSsrc; }
	
	public void setZOSsrc(boolean zOSsrc) {
		
		this.zOSsrc = zOSsrc;		
		
		if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm(){}.get(), LogString.valueOf(zOSsrc) } );
        }
	}
	
	/**
	 * Called by Ant for each nested rule element; the rule gets this task's debugger, and rules
	 * keep the order in which they were added.
	 */
	public void add(GlobalFolderMetadataRule fmr) {
		
		// Pass the debugger on to the folder rule object tree
		fmr.setDebugger(dbg);
		
		fileMetadataRule.add(fmr);
	}
	
}
