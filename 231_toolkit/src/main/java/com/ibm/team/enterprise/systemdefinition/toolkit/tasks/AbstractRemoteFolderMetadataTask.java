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
 * <p>Base class for IBM Rational Team Concert&trade; folder metadata extension tasks.</p>
 *
 */
@SuppressWarnings("nls")
public abstract class AbstractRemoteFolderMetadataTask extends AbstractExtensionsTeamTask
{
                         // Regex indicator to NOT process this component operation
    private static final String notMatched = "^matched";
                         // Regex indicator to NOT process this component operation, filtered out by project
    private static final String notProject = "^project"; 
    // Connection to the repository
    protected ITeamRepository repo;  
    // Workspace connection
    protected IWorkspaceConnection wsConnection;  
    // Option to import as is
    protected boolean importAsis = false;  
    // Preview mode, no changes are committed
    protected boolean preview = false;  
    // Files are in a z/OS folder hierarchy
    protected boolean zOSsrc = true;  
    // Workspace name
    protected String workspaceName;  
    // Workspace UUID
    protected String workspaceUUID; 
    // Comment date for change sets
    protected String commentDate;
    // Comment text for change sets
    protected String commentText; 
    // Component name
    protected String componentName; 
    // Project area name
    protected String projectArea; 
    // Project name
    protected String projectName;    
    // Error counter
    private Integer errorCounter = 0;
    // Accumulated error message
    private final StringBuilder errorMessage = new StringBuilder(); 
    // Property name for folder metadata
    protected String propertyName;   
    // Property rename for folder metadata
    protected String propertyRename;   
    // Property value for folder metadata
    protected String propertyValue;  
    // Change set handle
    protected IChangeSetHandle changeSetHandle;    
    // Component handle
    protected IComponentHandle componentHandle;
    // Property resolver map
    protected Map<String,IPropertyResolver> resolverMap;
    
    /**
     * Component names to exclude from the folder metadata task
     */
    protected ArrayList<String> exclude;   
    /**
     * Component names to include in the folder metadata task
     */
    protected ArrayList<String> include;
    /**
     * Regular expression for file pattern matching
     */
    protected RegularExpression regexp;
    /**
     * Folder content of each component
     */
    protected Map<IComponent, Map<IVersionable,List<IVersionable>>> contentList;
    /**
     * Components to process
     */
    protected List<IComponent> componentList;
    /**
     * Handles of the components to process
     */
    protected List<IComponentHandle> comHandleList;
    /**
     * Collection of folder metadata rules defined by the task. 
     */
    protected List<RemoteFolderMetadataRule> fileMetadataRule;
        
    /**
     * Constructor. Initialize instance fields. 
     */
    public AbstractRemoteFolderMetadataTask()
    {
        // Collections start empty rather than null. Empty exclude and include lists mean no
        // component filtering.
        exclude = new ArrayList<>();
        include = new ArrayList<>();
        regexp = new RegularExpression();
        contentList = new HashMap<>();
        componentList = new ArrayList<>();
        comHandleList = new ArrayList<>();
        fileMetadataRule = new ArrayList<>();
    }
    
    /**
     * Initialize class fields. 
     * 
     * @throws BuildException if Build Toolkit Extension Points cannot be loaded
     */
    @Override
    public void init()
    {
        // The superclass is initialised first, before the resolver map is fetched.
        super.init();

        try
        {
            // Initialize the Property Resolver Items singleton and fetch the cached objects
            final PropertyResolverItems propertyResolverItemsInstance = PropertyResolverItems.getInstance();

            // Retrieve the items from the PropertyResolverItems instance
            resolverMap = propertyResolverItemsInstance.getElementMap();
        }
        catch (ServiceConfigurationError serviceError)
        {
            // A service loading failure is rethrown as BuildException so Ant reports it as a build
            // failure.
            throw new BuildException(
                    NLS.bind(Messages.AGM_FILE_LOADER_FAILED, LogString.valueOf(serviceError.getMessage())),
                    serviceError);
        }
    } // init()
    
    /**
     * @throws TeamRepositoryException
     */
    protected void doProcess() throws TeamRepositoryException
    {
        // The method name is computed only when debugging is on.
        String mnm = dbg.isOn() ? new Mnm(){ /* empty */ }.get() : null;
        if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);

        // Set the ITeam repository for this task from input parameters, do some error checking
        repo = getTeamRepository();
        
        // If no parameters were set, try to use the workspace UUID project property
        if ((workspaceUUID == null) && (workspaceName == null))
        {
         // Used only when neither name nor UUID was given. If the property is also unset, the
         // blank check below fails.
         workspaceUUID = getProject().getProperty(SCMProperties.SCM_WORKSPACE_UUID);
        }

        // If we have a workspace name, attempt to access the workspace and fetch the UUID
        if ((workspaceUUID == null) && (workspaceName != null))
        {
            // Fetch the repository workspace
            IWorkspaceHandle workspaceHandle = SCMWorkspace.findWorkspaceHandleByName(repo,
                    workspaceName, monitor, dbg);

            // Be sure we obtained a valid workspace handle
            if (workspaceHandle != null)
            {
                // Get the workspace UUID
                workspaceUUID = workspaceHandle.getItemId().getUuidValue();
            }
        }

        // Be sure we have a workspace UUID 
        if (! Verification.isNonBlank(workspaceUUID))
        {
            // Indicate workspace UUID is required
            throw new TeamRepositoryException(Messages.ARM_FOLDER_REQUIRED_WORKSPACEUUID);
        }

        // If we do not have any metadata rules, throw an exception
        if (fileMetadataRule.size() == 0)
        {
            // At least one nested rule is required, because with no rules no item could ever be
            // updated.
            throw new TeamRepositoryException (
                    Messages.ARM_FOLDER_REQUIRED_FOLDERMETADATA);
        }
            
        if (dbg.isTimerOn()) Statistics.logTiming(Statistics.getInit(null), dbg);
        // Fetch the workspace connection for the workspace UUID
        wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(repo, workspaceUUID, dbg);
        
        // The project area comes from the projectArea attribute if given, otherwise from the
        // workspace's flow targets.
        IProjectAreaHandle projectAreaHandle = null;

        // Determine the project area, by name or from the flow targets of the workspace
        if (projectArea != null)
        {
            projectAreaHandle = CCMProcessArea.getProjectArea(repo, projectArea, monitor, dbg);
        }
        else
        {
            /* Set projectAreaHandle to the accept flow, current accept flow, deliver flow or current deliver flow component */

            // Set the process area handle to null
            IProcessAreaHandle processAreaHandle = null;

            // First, try the default accept flow for the set process area handle
            try
            {
                // Flow fallback order is default accept, current accept, default deliver, then
                // current deliver. Each attempt swallows any exception, including a missing flow
                // or a failed cast, so a failure only moves on to the next flow.
                final IWorkspaceHandle streamHandle =
                        (IWorkspaceHandle)wsConnection.getFlowTable().getDefaultAcceptFlow().getFlowNode();

                // Fetch the workspace connection for the stream handle
                final IWorkspaceConnection streamConnection =
                        SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);

                // A null process area here also leaves processAreaHandle null, so the next flow is
                // tried.
                processAreaHandle = streamConnection.getProcessArea(monitor);
            }
            catch (Exception e) { /* empty */ }

            // If the process area handle is not set yet, try the current accept flow
            if (processAreaHandle == null)
            {
                try
                {
                    final IWorkspaceHandle streamHandle =
                            (IWorkspaceHandle)wsConnection.getFlowTable().getCurrentAcceptFlow().getFlowNode();

                    // Fetch the workspace connection for the stream handle
                    final IWorkspaceConnection streamConnection =
                            SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);

                    processAreaHandle = streamConnection.getProcessArea(monitor);
                }
                catch (Exception e) { /* empty */ }
            }

            // If the process area handle is not set yet, try the default deliver flow
            if (processAreaHandle == null)
            {
                try
                {
                    final IWorkspaceHandle streamHandle =
                            (IWorkspaceHandle)wsConnection.getFlowTable().getDefaultDeliverFlow().getFlowNode();

                    // Fetch the workspace connection for the stream handle
                    final IWorkspaceConnection streamConnection =
                            SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);

                    processAreaHandle = streamConnection.getProcessArea(monitor);
                }
                catch (Exception e) { /* empty */ }
            }

            // If the process area handle is not set yet, try the current deliver flow
            if (processAreaHandle == null)
            {
                try
                {
                    final IWorkspaceHandle streamHandle =
                            (IWorkspaceHandle)wsConnection.getFlowTable().getCurrentDeliverFlow().getFlowNode();

                    // Fetch the workspace connection for the stream handle
                    final IWorkspaceConnection streamConnection =
                            SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);

                    processAreaHandle = streamConnection.getProcessArea(monitor);
                }
                catch (Exception e) { /* empty */ }
            }

            // If the process area handle is still not set, report and throw an exception
            if (processAreaHandle == null)
            {
                // All four flows failed to yield a process area, so no project area can be
                // derived.
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
            }

            // Fetch the process area for the process area handle
            final IProcessArea processArea =
                    CCMProcessArea.getProcessArea(repo, processAreaHandle, monitor, dbg);

            // Fetch the project area handle
            projectAreaHandle = processArea.getProjectArea();
        }

        // Be sure we obtained a project area handle
        if (projectAreaHandle == null)
        {
            // A lookup by name may find nothing, which ends the task here.
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
        }

        // Attempt the set the property resolver items
        if (!PropertyResolverItems.getInstance().isConfigured(projectAreaHandle))
        {
            // Initialize a collection to contain the function definitions
            List<IFunctionDefinition> functions = null;

            // Initialize a collection to contain the language definitions
            List<ILanguageDefinition> languages = null;

            // Initialize a collection to contain the data set definitions
            List<IResourceDefinition> resources = null;

            // Fetch an initialization task instance if it exists
            AbstractInitTask initInstance = null;

            // getInstance failing with any exception is taken to mean no init task ran, and the
            // definitions are then loaded from the build caches.
            try
            {
                // An initialization task instance exists so fetch it using the getInstance() method
                initInstance = AbstractInitTask.getInstance();
            }
            catch (Exception e)
            {
                // No initialization task was used
            }

            // If an initialization task was not found, load the definition metadata otherwise copy the definitions to the Property Resolver
            if (initInstance == null)
            {
                // Create the Build Cache Factory and load the caches
                BuildCacheFactoryEE.createDataset(getTeamRepository(), projectAreaHandle, dbg);
                // Both dataset loads, plus the language and function loads, must finish before the
                // caches are read below.
                BuildCacheFactoryEE.loadDataset(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 0, dbg);
                BuildCacheFactoryEE.loadDataset(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 1, dbg);                      
                BuildCacheFactoryEE.loadLanguage(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);    
                BuildCacheFactoryEE.loadFunction(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);
                
                // Determine if the cache is now initializing and complete the loading
                final BuildCacheLoad buildCacheLoad = BuildCacheLoad.getInstance();
                // Loading is marked complete before the lists are read, so the cache is not left
                // in its loading state.
                if (buildCacheLoad.isLoading()) buildCacheLoad.loaded();
 
                // Initialize the build cache item for reuse
                IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheFunction = BuildCacheFactoryEE.getFunction(getTeamRepository(), projectAreaHandle);
                IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheLanguage = BuildCacheFactoryEE.getLanguage(getTeamRepository(), projectAreaHandle);
                IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheResource = BuildCacheFactoryEE.getDataset(getTeamRepository(), projectAreaHandle);
                
                // Create a collection of function definition objects
                functions = new ArrayList<>(buildCacheFunction.getList().size());
                // The resolver receives new lists that hold the cached definitions, not the
                // cache's own list objects.
                functions.addAll(buildCacheFunction.getList());
                
                // Create a collection of language definition objects
                languages = new ArrayList<>(buildCacheLanguage.getList().size());
                languages.addAll(buildCacheLanguage.getList());

                // Create a collection of data set definition objects
                resources = new ArrayList<>(buildCacheResource.getList().size());
                resources.addAll(buildCacheResource.getList());
            }
            else
            {
                // Create a collection of function definition objects for the Property Resolver
                functions = new ArrayList<>(initInstance.getFunctionDefinitions().size());
                // Copies of the init task's definitions are handed over in the same way as the
                // cache lists.
                functions.addAll(initInstance.getFunctionDefinitions());

                // Create a collection of language definition objects for the Property Resolver
                languages = new ArrayList<>(initInstance.getLanguageDefinitions().size());
                languages.addAll(initInstance.getLanguageDefinitions());

                // Create a collection of data set definition objects for the Property Resolver
                resources = new ArrayList<>(initInstance.getResourceDefinitions().size());
                resources.addAll(initInstance.getResourceDefinitions());
            }

            // Set the function, language and data set items for the Property Resolver
            PropertyResolverItems.getInstance().setFunctions(functions);
            PropertyResolverItems.getInstance().setLanguages(languages);
            PropertyResolverItems.getInstance().setResources(resources);

            // Set the ProjectAreaHandle for the property resolver
            PropertyResolverItems.getInstance().setProjectAreaHandle(projectAreaHandle);
        }
        
        // Validate the metadata rule
        if (dbg.isTimerOn()) Statistics.logTiming(Statistics.getStep(null, "Validate metadata rules"), dbg);
        // Rules are validated only after the project area and resolver are set up. On failure the
        // message carries the accumulated error total followed by every collected error line.
        if (validateMetadataRule() == false)
        {
            setErrorText(NLS.bind(Messages.ARM_FOLDER_INVALID_TOTAL, errorCounter));
            throw new TeamRepositoryException(getErrorText());            
        }
        
        // Retrieve the list of components that are in the workspace
        if (dbg.isTimerOn()) Statistics.logTiming(Statistics.getStep(null, "Set the component lists"), dbg);
        // Components must be resolved before their folder content is fetched below.
        setComponentList();
        
        // Get the file list for all components that are in the workspace
        if (dbg.isTimerOn()) Statistics.logTiming(Statistics.getStep(null, "Get component file list"), dbg);
        for(IComponent component: this.componentList)
        {           
            // Folder content is keyed by component, so doContentList can walk each component's
            // folders.
            this.contentList.put(component, 
                    SCMComponent.getComponentFoldersByProject (repo, wsConnection, (IComponentHandle)component.getItemHandle(), dbg));
        }
        // Process folder in the content list, associate the file metadata
        if (dbg.isTimerOn()) Statistics.logTiming(Statistics.getStep(null, "Content list processing"), dbg);
        // Subclasses run only after rules are validated and all component content is loaded.
        doContentList();
        
        if (dbg.isTimerOn()) Statistics.logTiming(Statistics.getTerm(null), dbg); 
        if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
    }
    
    /**
     * abstract method - to be implemented by the RemoteFolderMetadata tasks
     * @throws TeamRepositoryException 
     */
    abstract void doContentList() throws TeamRepositoryException;
    
    /**
     * abstract method - to be implemented by the RemoteFolderMetadata tasks
     * @param parent
     * @param versionable 
     * @return true if the versionable was updated
     * @throws TeamRepositoryException 
     */
    abstract boolean doProcessItem(IFolder parent, IVersionable versionable) throws TeamRepositoryException;

    /**
     * Common method for all folder metadata tasks, apply the matching metadata rules to the versionable
     * @param parent
     * @param versionable 
     * @throws TeamRepositoryException 
     */
    protected void processRules(IFolder parent, IVersionable versionable) throws TeamRepositoryException
    {
        final String mnm = dbg.isOn() ? new Mnm(){ /* empty */ }.get() : null;
        if (dbg.isTrace())
            Debug.enter(dbg, simpleName, mnm);
        
        // Set up the folder handle for the folder update if necessary
        IVersionable workingCopy = null;
        
        // One working copy is shared by every matching rule, so all rule updates pile up in a
        // single object and are saved in one commit.
        Boolean mapCreated = false;
        // mapUpdated is sticky. Once any rule's doProcessItem returns true, a later rule returning
        // false does not clear it, and the commit still happens.
        Boolean mapProcess = false;
        Boolean mapUpdated = false;
       
        try
        {
            // Process the associated file metadata rules
            for (RemoteFolderMetadataRule fmr:this.fileMetadataRule)
            {
                // Has a metadata rule being found
                if (matchMetadataRule(parent, versionable, fmr))
                {
                    // If this is the first file metadata rule, set up the versionable workingCopy
                    if (!mapCreated)
                    {
                        // Create the versionable for updating
                        workingCopy = (IVersionable)versionable.getWorkingCopy();
                        mapCreated = true;
                    }
                    // Process workingCopy when making update
                    mapProcess = doProcessItem(parent, workingCopy);
                    
                    // If errors did not occur, flag the versionable as updated
                    if (!mapUpdated && mapProcess)
                    {
                        // Property is updated
                        mapUpdated = true;
                    }
                }             
            } // end loop for metadata rules 
            
            /* Make the changes to the associated versionable item if requested and the attribute(s) were updated */
            if ((preview != true) && (mapUpdated))
            {
                // If no Change Set handle is set, use the current Change Set or create a new one
                if (changeSetHandle == null) 
                {
                    // Fetch the current Change Set for the component from the workspace 
                    changeSetHandle = wsConnection.getCurrentChangeSet(componentHandle);
                    // The change set handle is kept in a field, so every later item of this task
                    // commits into the same change set. A new one is created only when the
                    // workspace has no current change set for componentHandle.
                    if (changeSetHandle == null)
                    {
                        // Create a change set in the workspace for the component
                        changeSetHandle = wsConnection.createChangeSet(componentHandle, commentText, true, monitor);
                    }
                }
                
                // Nothing is committed in preview mode or when no rule changed the item. The
                // working copy is then simply discarded.
                wsConnection.commit(changeSetHandle, 
                                    Collections.singletonList(wsConnection.configurationOpFactory().save(workingCopy)),
                                    monitor);
            }    
        }
        catch (FileSystemException e)
        {
            // FileSystemException is wrapped so callers only deal with TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
        catch (TeamRepositoryException e)
        {
            // Wrap and re-throw
            throw new TeamRepositoryException(e);
        } 
        
        if (dbg.isTrace())
            Debug.leave(dbg, simpleName, mnm, mapUpdated.booleanValue());
        return;
        
    } // processRules */
    
    /**
     * Common method for all folder metadata tasks, match a metadata rule against the versionable
     * @param parent
     * @param versionable
     * @param fmr
     * @return matched 
     * @throws TeamRepositoryException
     */
    @SuppressWarnings("null")
    protected boolean matchMetadataRule(IFolder parent, IVersionable versionable, RemoteFolderMetadataRule fmr) throws TeamRepositoryException
    {
        final String mnm = dbg.isOn() ? new Mnm(){ /* empty */ }.get() : null;
        if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);
        
        // Set the default result to false (no matched found)
        boolean result = false;
        
        // Initialize a regular expression
        Regexp ruleExp = null;
        
        // Initialize a string to match
        String toMatch = null;
        
        // Create a location (file path / file name) as a string from the versionable
        String path = SCMFileUtils.getFileAncestors(wsConnection, componentHandle, versionable, false, monitor, dbg);
        
        // Check whether project names match
        if ((fmr.getProjectName() != null) && (!fmr.getProjectName().equalsIgnoreCase(projectName)))
        {
            if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm, notProject);
            return result;
        }
        
        // Strip the project components from the path if the z/OS source flag is true
        if (zOSsrc)
        {
            // Set up the regular pattern expression
            regexp.setPattern(FileUtil.getZOSsrcPattern(fmr.getMatch()));
            // The shared regexp field is given a new pattern on every call, so it always holds the
            // pattern of the last rule matched.
            ruleExp = regexp.getRegexp(getProject());
            toMatch = FileUtil.getZOSsrcPath(path);
        }
        else
        {
            // Set up the regular pattern expression
            regexp.setPattern(FileUtil.getProjectPattern(fmr.getMatch(), projectName));
            ruleExp = regexp.getRegexp(getProject());
            toMatch = FileUtil.getProjectPath(path, projectName);
        }
        
        // If there is nothing to match, leave and set notMatched flag
        if (toMatch == null)
        {
            // A path that cannot be reduced to a matchable form never matches any rule.
            if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm, notMatched);
            return result;
        }
        
        // Attempt to match the location with the current metadata rule
        if (ruleExp.matches(toMatch))
        {
            // Save the attribute name and attribute values
            setPropertyName(fmr.getName());
            // These fields hand the matched rule's name and value to doProcessItem. processRules
            // calls doProcessItem right after a match, so they always hold the values of the rule
            // just matched.
            setPropertyValue(fmr.getValue());

            // Save the reference name for only rename extension tasks
            if ((this instanceof RemoteFolderMetadataRenameTask))
            {
                // Only rename tasks refresh propertyRename. Other tasks leave it at whatever value
                // it held before.
                setPropertyRename(fmr.getRename());
            }
            // Returning a positive match
            result = true;
        }

        if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm, result);
        return result;
    } // matchMetadataRule */
    
    /**
     * Common method for all metadata tasks, validate the metadata rules
     * @return true if all metadata rules are valid
     */
    protected boolean validateMetadataRule()
    {
        final String mnm = dbg.isOn() ? new Mnm(){ /* empty */ }.get() : null;
        if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);
        
        // Set the default result to true (valid metadata rules are found)
        boolean result = true;
        
        // Step thru metadata rules
        for (RemoteFolderMetadataRule fmr:this.fileMetadataRule)
        {
            // Check each metadata rules for a pattern match
            String match = fmr.getMatch();
            // A rule without a match pattern is an error. Validation keeps going so all rule
            // errors are reported in one pass.
            if (!Verification.isNonBlank(match))
            {
                setErrorText (Messages.ARM_FOLDER_INVALID_NOMATCH);
                result = false;
            }
            
            // Check the metadata rule name, not required for a clean delete task or for export and report tasks without a name
            if ((!(this instanceof RemoteFolderMetadataDeleteTask) || (fmr.getName() != null) ||
                 !((RemoteFolderMetadataDeleteTask)this).getClean()) &&
                (!(this instanceof RemoteFolderMetadataExportTask)  || (fmr.getName() != null)) &&
                (!(this instanceof RemoteFolderMetadataReportTask)  || (fmr.getName() != null)))
            {
                String name = fmr.getName();
                // Checks below still run after this error. A name of " " fails both the blank and
                // the whitespace checks and adds 2 to the error count.
                if (!Verification.isNonBlank(name))
                {
                    setErrorText (NLS.bind(Messages.ARM_FOLDER_INVALID_NONAME, fmr.getMatch()));
                    result = false;
                }

                if (name != null)
                {
                    // Names starting with Ant property syntax are rejected, since they were left
                    // unexpanded by the build script.
                    if (name.startsWith("${") || name.startsWith("$${")) 
                    {
                        setErrorText (NLS.bind(Messages.ARM_FOLDER_INVALID_NAME, fmr.getMatch(), name));
                        result = false;
                    }

                    // Any whitespace character anywhere in the name is rejected.
                    Pattern p = Pattern.compile("\\s");
                    Matcher m = p.matcher(name);
                    if (m.find())
                    {
                        setErrorText (NLS.bind(Messages.ARM_FOLDER_INVALID_NAMEWS, fmr.getMatch(), name));
                        result = false;
                    }
                }
            }

            // Check that the metadata rules rename is set, required for a rename task
            if (this instanceof RemoteFolderMetadataRenameTask)
            {
                String rename = fmr.getRename();
                if (!Verification.isNonBlank(rename))
                {
                    setErrorText (NLS.bind(Messages.ARM_FOLDER_INVALID_NORENAME, fmr.getMatch()));
                    result = false;
                }
                
                if (rename != null)
                {
                    // Same property-syntax and whitespace rules as for the name apply to rename.
                    if (rename.startsWith("${") || rename.startsWith("$${")) 
                    {
                        setErrorText (NLS.bind(Messages.ARM_FOLDER_INVALID_RENAME, fmr.getMatch(), rename));
                        result = false;
                    }

                    Pattern p1 = Pattern.compile("\\s");
                    Matcher m1 = p1.matcher(rename);
                    if (m1.find())
                    {
                        setErrorText(NLS.bind(Messages.ARM_FOLDER_INVALID_RENAMEWS, fmr.getMatch(), rename));
                        result = false;
                    }
                }
            }
            else
            {
                // If rename is specified and it is not a rename task, report as an error
                if (fmr.getRename() != null)
                {
                    // Only rename tasks may carry a rename value. On any other task it is an
                    // error.
                    setErrorText (Messages.ARM_FOLDER_NOTALLOWED_RENAME);
                    result = false;
                }
            }
        }
        
        if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm, result);
        return result;   
    } // validateMetadataRule()
    
    /**
     * Set the component and component handle lists for the workspace,
     * applying the exclude and include filters.
     * @throws TeamRepositoryException
     */
    protected void setComponentList() throws TeamRepositoryException
    {
        final String mnm = dbg.isOn() ? new Mnm(){ /* empty */ }.get() : null;
        if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);
        
        // Fetch the components of the workspace
        List<IComponentHandle> comHandleList = new ArrayList<>(SCMComponent.getComponentByWorkspace(repo, wsConnection, dbg));
        List<IComponent> componentList = new ArrayList<>(SCMComponent.getComponentList(repo, comHandleList, dbg));
        
        // Filter any unwanted components
        if (exclude.size() > 0)
        {
            final List<IComponent> tempComponentList = new ArrayList<>();
            final List<IComponentHandle> tempComHandleList = new ArrayList<>();
            // Find and remove exclude component name
            for (int i=0; i<componentList.size(); i++)
            {
                // comHandleList and componentList are index-aligned, and each surviving component
                // keeps its handle at the same position. This relies on getComponentList returning
                // components in handle order.
                if (!exclude.contains(componentList.get(i).getName()))
                {
                    tempComponentList.add(componentList.get(i));
                    tempComHandleList.add(comHandleList.get(i));
                }
            }
            componentList = tempComponentList;
            comHandleList = tempComHandleList;
        }
        
        // Filter only the component you want
        if (include.size() > 0)
        {
            final List<IComponent> tempComponentList = new ArrayList<>();
            final List<IComponentHandle> tempComHandleList = new ArrayList<>();
            
            // Find the include component name
            for (int i=0; i<componentList.size(); i++ )
            {
                // Include is applied after exclude. A name in both lists is therefore dropped, and
                // names must match exactly, case included.
                if (include.contains(componentList.get(i).getName()))
                {
                    tempComponentList.add(componentList.get(i));
                    tempComHandleList.add(comHandleList.get(i));
                }
            }
            componentList = tempComponentList;
            comHandleList = tempComHandleList;
        }

        // Write out the results to the console output
        for (IComponent component: componentList)
        {
            if (dbg.isItems())
                Debug.items(dbg, simpleName, mnm, "Component", component.getName());
        }
        
        // The fields are replaced only after both filters ran, so an exception above leaves the
        // earlier lists untouched.
        this.componentList = componentList;
        this.comHandleList = comHandleList;
        
        if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
        return;    
    }
    
      
    /**
     * Get the accumulate errors as a string 
     * @return errorMessage
     */
    public String getErrorText() 
    {
        return this.errorMessage.toString(); 
    }
    
    /**
     * @return the propertyName
     */
    protected String getPropertyName() 
    {
        return this.propertyName;
    }
    
    /**
     * @return the propertyRename
     */
    protected String getPropertyRename() 
    {
        return this.propertyRename;
    }
    
    /**
     * @return the propertyValue
     */
    protected String getPropertyValue() 
    {
        return this.propertyValue; 
    }
    
    /**
     * Append the error message and increase the error count
     */
    protected void setErrorText(String errorText) 
    {        
        this.errorCounter++;
        // Each error goes on its own line, indented by two tabs, and the counter rises by one per
        // call.
        this.errorMessage.append(ISystemDefinitionConstants.FORMAT_NEWLINE).append("\t\t").append(errorText);
        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm(){ /* empty */ }.get(), LogString.valueOf(errorCounter));
    } 
    
    /**
     * @param propertyName the propertyName to set
     */
    protected void setPropertyName(String propertyName) 
    {
        this.propertyName = propertyName;
        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm(){ /* empty */ }.get(), LogString.valueOf(this.propertyName));
    }
    
    /**
     * @param propertyRename the propertyRename to set
     */
    protected void setPropertyRename(String propertyRename) 
    {
        this.propertyRename = propertyRename;
        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm(){ /* empty */ }.get(), LogString.valueOf(this.propertyRename));
    }
    
    /**
     * @param propertyValue the propertyValue to set
     */
    protected void setPropertyValue(String propertyValue) 
    {
        this.propertyValue = propertyValue;
        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm(){ /* empty */ }.get(), LogString.valueOf(this.propertyValue));
    }

    // Getters and setters
    public final ArrayList<String> getExclude() 
    {
        return this.exclude;
    }

    public final void setExclude(String exclude) 
    {
        // Entries are not trimmed. "A, B" yields "A" and " B", and " B" does not match a component
        // named "B".
        this.exclude = new ArrayList<>(Arrays.asList(exclude.split(",")));
        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm(){ /* empty */ }.get(), LogString.valueOf(this.exclude));
    }
    
    public final boolean getImportAsis() 
    {
        return importAsis;
    }
    
    public final void setImportAsis(boolean importAsis) 
    {
        this.importAsis = importAsis;
        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm(){ /* empty */ }.get(), LogString.valueOf(importAsis));
    }
    
    public final ArrayList<String> getInclude() 
    {
        return include;
    }
    
    public final void setInclude(String include) 
    {
        // Same comma split as exclude, with no trimming, so spaces after commas become part of the
        // names.
        this.include = new ArrayList<>(Arrays.asList(include.split(",")));
        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm(){ /* empty */ }.get(), LogString.valueOf(this.include));
    }
    
    public final boolean getPreview() 
    {
        return preview;
    }
    
    public void setPreview(boolean preview) 
    {
        this.preview = preview;
        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm(){ /* empty */ }.get(), LogString.valueOf(preview));
    }
    
    public final String getProjectArea() 
    {
        return projectArea;
    }
    
    public final void setProjectArea(String projectArea) 
    {
        this.projectArea = projectArea;
        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm(){ /* empty */ }.get(), LogString.valueOf(projectArea));
    }
    
    public final String getWorkspaceName() 
    {
        return workspaceName;
    }
    
    public final void setWorkspaceName(String workspaceName) 
    {
        this.workspaceName = workspaceName;
        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm(){ /* empty */ }.get(), LogString.valueOf(workspaceName));
    }
    
    public final String getWorkspaceUUID() 
    {
        return workspaceUUID;
    }
    
    public final void setWorkspaceUUID(String workspaceUUID) 
    {
        this.workspaceUUID = workspaceUUID;
        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm(){ /* empty */ }.get(), LogString.valueOf(workspaceUUID));
    }
    
    public final boolean getZOSsrc()
    {
        return zOSsrc;
    }
    
    public void setZOSsrc (boolean zOSsrc)
    {
        this.zOSsrc = zOSsrc;
        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new Mnm(){ /* empty */ }.get(), LogString.valueOf(zOSsrc));
    }   
    
    /**
     * Add a nested folder metadata rule and assign it the task debugger
     */
    public void add(RemoteFolderMetadataRule fmr)
    {
        // Each rule gets the task's debugger before it is stored, so rule tracing follows the
        // task's debug settings.
        fmr.setDebugger(dbg);
        this.fileMetadataRule.add(fmr);
    }
 
}
