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
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.GlobalFolderMetadataRule;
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

/**
 * {@link Task} to set global folder metadata properties.
 * 
 */
abstract public class AbstractGlobalFolderMetadataTask extends AbstractExtensionsTeamTask  {
    /**
     * Passed as the trace result when matchMetadataRule returns early because the rule could not
     * be tested against the folder.
     */
    private static final String notMatched     = "^matched"; //$NON-NLS-1$
    /**
     * Passed as the trace result when a rule names a project other than this task's projectName.
     */
    private static final String notProject     = "^project"; //$NON-NLS-1$

    protected ITeamRepository    repo;
    protected IWorkspaceConnection wsConnection;
    protected IWorkspaceRoot     wsRoot;
    protected ILocation          rootLocation;
    protected ISandbox           sandbox;

    protected boolean importAsis                    = false;
    protected boolean preview                       = false;
    protected boolean zOSsrc                        = true;
    
    protected String workspaceName;
    protected String workspaceUUID;
    protected String componentName;
    protected String projectArea;
    protected String projectName;
    
    /**
     * Counts every setErrorText call. doProcess reports this count in the final summary of invalid
     * rules.
     */
    private Integer errorCounter                    = 0;
    private final StringBuilder errorMessage        = new StringBuilder();
    protected String propertyName;
    protected String propertyRename;
    protected String propertyValue;
    protected Map<String, IPropertyResolver> resolverMap;
    
    protected ArrayList<String> exclude = new ArrayList<String>();
    protected ArrayList<String> include = new ArrayList<String>();
    protected RegularExpression regexp = new RegularExpression();
    
    /**
     * Filled in doProcess with one versionable-to-files map per selected component, before
     * doContentList runs.
     */
    protected Map<IComponent, Map<IVersionable, List<File>>> contentList = new HashMap<IComponent, Map<IVersionable, List<File>>>();
    protected List<IComponent> componentList = new ArrayList<IComponent>();
    protected List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>();
    
    /** The List of Property Mapping Rules */
    protected List<GlobalFolderMetadataRule> fileMetadataRule = new ArrayList<GlobalFolderMetadataRule>();

    /**
     * Constructor
     */
    public AbstractGlobalFolderMetadataTask() {
        super();
    }

    @Override
    public void init() {
        // The parent task is initialized before the resolver map is read.
        super.init();
        try {

            // Get the property resolver element map
            PropertyResolverItems propertyResolverItemsInstance = PropertyResolverItems.getInstance();
            // If the property resolver service cannot be loaded, the ServiceConfigurationError
            // becomes a BuildException, so the Ant build stops here instead of failing later.
            resolverMap = propertyResolverItemsInstance.getElementMap();
        } catch (ServiceConfigurationError serviceError) {
            // an error is catastrophic so rethrow it
            throw new BuildException(
                    NLS.bind(Messages.AGM_FILE_LOADER_FAILED, LogString.valueOf(serviceError.getMessage())),
                    serviceError);
        }
    }
    
    /**
     * Subclass hook. It is called once, after contentList has been filled for every selected
     * component.
     */
    abstract void doContentList() throws TeamRepositoryException;
    
    /**
     * Subclass hook called once for each matching rule. It may change propMap in place and returns
     * true when it did. processRules writes the folder back if at least one call returned true.
     */
    abstract boolean doProcessItem(File contentFile, Map<String, String> propMap)
            throws TeamRepositoryException;
    
    protected void doProcess() throws TeamRepositoryException {
        
        // Check for function trace-back diagnostics requested
        final String mnm = dbg.isOn() ? new Mnm() {} .get() : null;

        // Entry trace, if required
        if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);

        // Connect to the repository
        repo = getTeamRepository();
        
        // If UUID not set then check ANT properties or look up by name
        if (workspaceUUID == null && workspaceName == null) {
            // The Ant property is used only when neither a UUID nor a name was given. An explicit
            // UUID or name always wins over it.
            workspaceUUID = getProject().getProperty(SCMProperties.SCM_WORKSPACE_UUID);
        }
        // A name lookup happens only while the UUID is still unset, so a given UUID takes
        // precedence over a given name.
        if (workspaceUUID == null && workspaceName != null) {
            IWorkspaceHandle workspaceHandle = SCMWorkspace.findWorkspaceHandleByName(repo, workspaceName, monitor, dbg);
            if (workspaceHandle != null) {
                // If no workspace has this name, the UUID stays null and the blank check below
                // fails the task.
                workspaceUUID = workspaceHandle.getItemId().getUuidValue();
            }
        }

        // Fail if required workspaceUUID is blank
        if (!Verification.isNonBlank(workspaceUUID)) throw new TeamRepositoryException(Messages.AGM_FOLDER_REQUIRED_WORKSPACEUUID);
        
        // Fail if required folderMetadata required but has not been provided
        if (fileMetadataRule.size() == 0) throw new TeamRepositoryException(Messages.AGM_FOLDER_REQUIRED_FOLDERMETADATA);
        
        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getInit(null), dbg);
        }

        // Get workspaceConnection
        wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(repo, workspaceUUID, dbg);
        
        // Get the workspace root
        wsRoot = EclipseWorkspace.getWorkspaceRoot();
        // The workspace root is needed to build the sandbox location. processRules resolves every
        // folder relative to it.
        if (wsRoot == null) throw new TeamRepositoryException(Messages.AGM_FOLDER_ERROR_ROOT);
        
        // Get rootLocation
        rootLocation = new PathLocation(wsRoot.getLocation());
        if (rootLocation == null) throw new TeamRepositoryException(Messages.AGM_FOLDER_ERROR_LOCATION);
        
        // Get sandbox
        sandbox = SharingManager.getInstance().getSandbox(rootLocation, false);
        // processRules looks up folders as shareables in this sandbox, so the folders must be
        // loaded under the workspace root.
        if (sandbox == null) throw new TeamRepositoryException(Messages.AGM_FOLDER_ERROR_SANDBOX);
        
        // Get the CCM project area from the property or workspace name
        IProjectAreaHandle projectAreaHandle = null;
        // An explicit projectArea skips the flow table search below.
        if (projectArea != null) {
            projectAreaHandle = CCMProcessArea.getProjectArea(repo, projectArea, monitor, dbg);
        }
        else {
            // First stream flow table default accept workspace
            IProcessAreaHandle processAreaHandle = null;
            // The flow targets are tried in this order: default accept, current accept, default
            // deliver, current deliver. The first one that yields a process area wins. Any
            // failure, including a missing flow or a target that is not a workspace handle, moves
            // on to the next one.
            try {
                IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getDefaultAcceptFlow().getFlowNode();
                IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                processAreaHandle = streamConnection.getProcessArea(monitor);
            } catch (Exception e) {
                // ignore
            }

            // Next stream flow table current accept workspace
            if (processAreaHandle == null) {
                try {
                    IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getCurrentAcceptFlow().getFlowNode();
                    IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                    processAreaHandle = streamConnection.getProcessArea(monitor);
                } catch (Exception e) {
                    // ignore
                }
            }

            // Next stream flow table default deliver workspace
            if (processAreaHandle == null) {
                try {
                    IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getDefaultDeliverFlow().getFlowNode();
                    IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                    processAreaHandle = streamConnection.getProcessArea(monitor);
                } catch (Exception e) {
                    // ignore
                }
            }

            // Next stream flow table current deliver workspace
            if (processAreaHandle == null) {
                try {
                    IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getCurrentDeliverFlow().getFlowNode();
                    IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                    processAreaHandle = streamConnection.getProcessArea(monitor);
                } catch (Exception e) {
                    // ignore
                }
            }

            // If we didn't get a context from the workspace or one of its streams then
            // fail (it should be explicitly specified)
            if (processAreaHandle == null) {
                // None of the four flow targets gave a process area, so the project area must be
                // given explicitly.
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
            }
            IProcessArea processArea = CCMProcessArea.getProcessArea(repo, processAreaHandle, monitor, dbg);
            projectAreaHandle = processArea.getProjectArea();
        }
        // Also covers a lookup by the given projectArea name that produced no handle.
        if (projectAreaHandle == null) throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
        
        // Initialize the static function and language maps if not already initialized
        if (!PropertyResolverItems.getInstance().isConfigured(projectAreaHandle)) {

            // The resolver singleton is loaded only once per project area. Later tasks for the
            // same area reuse it.
            AbstractInitTask initInstance = null;
                // A failure to get the init task is treated the same as having no init task, and
                // the lists then come from the build cache.
                try { initInstance = AbstractInitTask.getInstance(); } catch (Exception ignore) {}
                
                // Define the required functions, languages and datasets
                List<IFunctionDefinition> functions;
                List<ILanguageDefinition> languages;
                List<IResourceDefinition> resources;
                
                // The singleton receives new list objects, not the init task's own lists.
                if (initInstance != null) {
                    // Duplicate the lists
                    functions = new ArrayList<IFunctionDefinition>(initInstance.getFunctionDefinitions().size());
                    functions.addAll(initInstance.getFunctionDefinitions());
                    languages = new ArrayList<ILanguageDefinition>(initInstance.getLanguageDefinitions().size());
                    languages.addAll(initInstance.getLanguageDefinitions());
                    resources = new ArrayList<IResourceDefinition>(initInstance.getResourceDefinitions().size());
                    resources.addAll(initInstance.getResourceDefinitions());
                }
                else {
                    // Resources, languages and functions are always loaded for the z/OS platform
                    // here, whatever the zOSsrc setting.
                    BuildCacheFactoryEE.createDataset(getTeamRepository(), projectAreaHandle, dbg);
                    BuildCacheFactoryEE.loadDataset(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 0, dbg);
                    BuildCacheFactoryEE.loadDataset(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 1, dbg);
                    BuildCacheFactoryEE.loadLanguage(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);
                    BuildCacheFactoryEE.loadFunction(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);
                    
                    //Check if this is build-time and make sure not to get lists until all cache loading threads are done
                    BuildCacheLoad buildCacheLoad = BuildCacheLoad.getInstance();
                    // The lists below are read from the cache, so they must not be fetched while
                    // cache loading is still in progress.
                    if (buildCacheLoad.isLoading()) {
                        buildCacheLoad.loaded();
                    }
                    
                    // Get functions, languages and datasets
                    IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheFunction = BuildCacheFactoryEE.getFunction(getTeamRepository(), projectAreaHandle);
                    IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheLanguage = BuildCacheFactoryEE.getLanguage(getTeamRepository(), projectAreaHandle);
                    IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheResource = BuildCacheFactoryEE.getDataset(getTeamRepository(), projectAreaHandle);

                    // Load lists from cache
                    functions = new ArrayList<IFunctionDefinition>(buildCacheFunction.getList().size());
                    functions.addAll(buildCacheFunction.getList());
                    languages = new ArrayList<ILanguageDefinition>(buildCacheLanguage.getList().size());
                    languages.addAll(buildCacheLanguage.getList());
                    resources = new ArrayList<IResourceDefinition>(buildCacheResource.getList().size());
                    resources.addAll(buildCacheResource.getList());
                }
                // load the functions into the singleton
                PropertyResolverItems.getInstance().setFunctions(functions);
                // load the languages into the singleton
                PropertyResolverItems.getInstance().setLanguages(languages);
                // load the resources into the singleton
                PropertyResolverItems.getInstance().setResources(resources);
                // set the project area in the singleton
                PropertyResolverItems.getInstance().setProjectAreaHandle(projectAreaHandle);
        }
        
        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getStep(null, "Validate metadata rules"), dbg); //$NON-NLS-1$
        }

        // Validate the metadata rule
        if (!validateMetadataRule()) {
            // Log error with number of errors:
            setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_TOTAL, errorCounter));
            // The total is bound before setErrorText appends it, so it counts only the rule
            // errors. For example, two bad rules give a count of 2, and the summary becomes the
            // third line of the text.
            throw new TeamRepositoryException(getErrorText());
        }
        
        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getStep(null, "Set the component lists"), dbg); //$NON-NLS-1$
        }

        // Set the component list
        setComponentList();
        
        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getStep(null, "Get component file list"), dbg); //$NON-NLS-1$
        }

        // Load the component folder map from the repository
        for (IComponent component: componentList) {
            // Each entry maps the component's versionables to their folders as files.
            // doContentList walks this map.
            contentList.put(component, SCMComponent.getComponentFoldersByProjectAsFiles(repo, wsConnection, (IComponentHandle)component.getItemHandle(), dbg));
        }
        
        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getStep(null, "Content list processing"), dbg); //$NON-NLS-1$
        }

        // Process the contentList content
        doContentList();
        
        // Log statistic termination
        if (dbg.isTimerOn()) Statistics.logTiming(Statistics.getTerm(null), dbg);

        // Exit trace
        if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
    }
    
    /*
     * Apply the matching rules to the folder's metadata properties
     *   and update the folder if a rule changed them
     */
    protected void processRules(File contentFile) throws TeamRepositoryException, IOException {
        
        // Check for function trace-back diagnostics requested
        final String mnm = dbg.isOn() ? new Mnm() {} .get() : null;

        // Entry trace, if required
        if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);
        
        /*
         * Get sourceShareable
         */
        String path = contentFile.getAbsolutePath();
        // The absolute folder path is turned into a location relative to the workspace root,
        // because the sandbox resolves shareables by relative location.
        IPath sourceFilePath = new Path(path);
        ILocation location = new PathLocation(sourceFilePath);
        IRelativeLocation relativeLocation = location.getLocationRelativeTo(rootLocation);
        ResourceType typeHint = ResourceType.FOLDER;
        IShareable sourceShareable = sandbox.findShareable(relativeLocation, typeHint);
        
        // The current properties are read only when the first rule matches, so folders that no
        // rule matches cost no metadata fetch.
        Map<String, String> propertyMap = null;
        Map<String, String> newPropertyMap = null;
        Boolean mapCreated = false;
        Boolean mapProcess = false;
        Boolean mapUpdated = false;
        
        /*
         * Process metadata properties
        */     
        try {                      
            // Process the rules in order
            for (GlobalFolderMetadataRule fmr : fileMetadataRule) {
                // Rules are applied in the order they were added. Every matching rule edits the
                // same newPropertyMap, so a later rule sees the changes made by earlier ones.
                if (matchMetadataRule(contentFile, fmr)) {
                    
                    if (!mapCreated) {
                        // Get the metadataProperties object
                        IMetadataProperties versionableProperties = sourceShareable.getMetadataProperties(monitor);
    
                        // Create the property map to process
                        propertyMap = versionableProperties.getCurrentProperties();
                        // The copy is the one that gets edited. The whole copy, not just the
                        // changed keys, is written back below.
                        newPropertyMap = new HashMap<String, String>();
                        newPropertyMap.putAll(propertyMap);
                        
                        mapCreated = true;
                    }
                        
                    // Process the map
                    mapProcess = doProcessItem(contentFile, newPropertyMap);
                        
                    // Update repository object
                    if (!mapUpdated && mapProcess) mapUpdated = true;
                }
            }

            // Update the source shareable (if required and not preview)
            if (!preview && mapUpdated) {
                
                // Create the change properties operation
                ChangePropertiesDilemmaHandler cpdh = new ChangePropertiesDilemmaHandler();
                // The setProperties call below hands the complete edited map to this operation.
                IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(cpdh);
                operation.setProperties(sourceShareable, newPropertyMap);
                
                // Run the operation
                operation.run(monitor);
            }

        } catch (FileSystemException e) {
            throw new TeamRepositoryException(e);

        } catch (TeamRepositoryException e) {
            throw new TeamRepositoryException(e);
        }
        
        // Exit trace
        if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm, mapUpdated);
    }
    
    /*
     * Match file to file property rule
     *   Set name property from rule
     */
    protected boolean matchMetadataRule(File contentFile, GlobalFolderMetadataRule fmr) {

        // Check for function trace-back diagnostics requested
        final String mnm = dbg.isOn() ? new Mnm() {} .get() : null;

        // Entry trace, if required
        if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);
        
        boolean result = false;
        
        Regexp ruleExp = null;
        String toMatch = null;
        
        // Check if a particular project was provided
        if (fmr.getProjectName() != null) {
            // Project names are compared without regard to case. A rule without a project name
            // applies to every project. A rule that has one never matches when this task has no
            // projectName.
            if (!fmr.getProjectName().equalsIgnoreCase(projectName)) {
                if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm, notProject);
                return result;
            }
        }
        
        // Build regular expression pattern of match
        if (zOSsrc) {
            // The zOSsrc flag picks both the pattern form and the path form, so the two always
            // come from the same mode. The shared regexp field is given a new pattern on every
            // call.
            regexp.setPattern(FileUtil.getZOSsrcPattern(fmr.getMatch()));
            ruleExp = regexp.getRegexp(getProject());
            toMatch = FileUtil.getZOSsrcPath(contentFile);
        }
        else {
            regexp.setPattern(FileUtil.getProjectPattern(fmr.getMatch(), projectName));
            ruleExp = regexp.getRegexp(getProject());
            toMatch = FileUtil.getProjectPath(contentFile, projectName);
        }
        // A null path means the folder cannot be expressed in the chosen mode, so the rule does
        // not apply.
        if (toMatch == null) {
            if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm, notMatched);
            return result;
        }
        
        // Process the rule for a matching file
        if (ruleExp.matches(toMatch)) {
                                    
            // Match found, set the property name
            setPropertyName(fmr.getName());
            
            // Match found, set the property value
            setPropertyValue(fmr.getValue());
            
            // Only the FMRename task uses the rule rename
            if (this instanceof GlobalFolderMetadataRenameTask) {
                // validateMetadataRule rejects a rename attribute on any other task, so the value
                // used here is always checked first.
                setPropertyRename(fmr.getRename());
            }

            // Return successful match found
            result = true;
        }

        // Exit trace
        if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm, result);

        return result;
    }
    
    /*
     * Validate the folder metadata rules
     */
    protected boolean validateMetadataRule() {

        // Check for function trace-back diagnostics requested
        final String mnm = dbg.isOn() ? new Mnm() {} .get() : null;

        // Entry trace, if required
        if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);

        // All rules are checked and every problem is recorded, so one run reports all invalid
        // rules together.
        boolean result = true;
        
        for (GlobalFolderMetadataRule fmr : fileMetadataRule) {
            
            // Check if match is blank
            String match = fmr.getMatch();
            if (!Verification.isNonBlank(match)) {
                setErrorText(Messages.AGM_FOLDER_INVALID_NOMATCH);
                result = false;
            }
            
            // Check if name is blank (and not GFSDelete with clean flag)
            if (!((this instanceof GlobalFolderMetadataDeleteTask && fmr.getName() == null && ((GlobalFolderMetadataDeleteTask)this).getClean()) ||
                  (this instanceof GlobalFolderMetadataExportTask && fmr.getName() == null) ||
                  (this instanceof GlobalFolderMetadataReportTask && fmr.getName() == null))) {
                
                String name = fmr.getName();
                if (!Verification.isNonBlank(name)) {
                    setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_NONAME, fmr.getMatch()));
                    result = false;
                }

                // Check for property resolution in name
                if (name != null && (name.startsWith("${") || name.startsWith("$${"))) { //$NON-NLS-1$ //$NON-NLS-2$
                    setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_NAME, fmr.getMatch(), name));
                    result = false;
                }

                // Do not allow whitespace in the metadata name
                Pattern p = Pattern.compile("\\s"); //$NON-NLS-1$
                Matcher m = p.matcher(name != null ? name : ""); //$NON-NLS-1$
                if (m.find()) {
                    setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_NAMEWS, fmr.getMatch(), name));
                    result = false;
                }
                
            }
            
            // Only the FMRename task allows a rename attribute
            if (this instanceof GlobalFolderMetadataRenameTask) {
                
                // Check if rename is blank
                String rename = fmr.getRename();
                if (!Verification.isNonBlank(rename)) {
                    setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_NORENAME, fmr.getMatch()));
                    result = false;
                }

                // Check for property resolution in rename
                if (rename != null && (rename.startsWith("${") || rename.startsWith("$${"))) { //$NON-NLS-1$ //$NON-NLS-2$
                    setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_RENAME, fmr.getMatch(), rename));
                    result = false;
                }

                // Do not allow whitespace in the metadata rename
                Pattern prename = Pattern.compile("\\s"); //$NON-NLS-1$
                Matcher mrename = prename.matcher(rename != null ? rename : ""); //$NON-NLS-1$
                if (mrename.find()) {
                    setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_RENAMEWS, fmr.getMatch(), rename));
                    result = false;
                }

            }
            else {
                
                // Check if rename is not blank
                if (fmr.getRename() != null) {
                    setErrorText(Messages.AGM_FOLDER_NOTALLOWED_RENAME);
                    result = false;
                }
            }
            
        }
        
        // Exit trace
        if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm, result);

        return result;
    }
    /*
     * Get the components for the project and filter based on input properties.
     */
    protected void setComponentList() throws TeamRepositoryException {
        
        // Check for function trace-back diagnostics requested
        final String mnm = dbg.isOn() ? new Mnm() {} .get() : null;

        // Entry trace, if required
        if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);
        
        // Get the list of all components  
        List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>(SCMComponent.getComponentByWorkspace(repo, wsConnection, dbg));
        // The component list and the handle list are parallel by index. The filters below copy
        // both at the same index, and they rely on getComponentList returning components in the
        // same order as the handles.
        List<IComponent> componentList = new ArrayList<IComponent>(SCMComponent.getComponentList(repo, comHandleList, dbg));
        
        // Filter out excluded components 
        if (exclude.size() > 0) {
            List<IComponent> tempComponentList = new ArrayList<IComponent>();
            List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();
            for (int i = 0; i < componentList.size(); i++) {
                if (!exclude.contains(componentList.get(i).getName())) {
                    tempComponentList.add(componentList.get(i));
                    tempComHandleList.add(comHandleList.get(i));
                }
            }
            componentList = tempComponentList;
            comHandleList = tempComHandleList;
        }
        
        // include only the included components 
        if (include.size() > 0) {
            List<IComponent> tempComponentList = new ArrayList<IComponent>();
            List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();
            for (int i = 0; i < componentList.size(); i++) {
                if (include.contains(componentList.get(i).getName())) {
                    tempComponentList.add(componentList.get(i));
                    tempComHandleList.add(comHandleList.get(i));
                }
            }
            componentList = tempComponentList;
            comHandleList =  tempComHandleList;
        }
        
        // Log the components and set the lists
        for (IComponent component:componentList) {
            if (dbg.isItems()) Debug.items(dbg, simpleName, mnm, "Component", component.getName()); //$NON-NLS-1$
        }
        // The fields are assigned only after filtering. Until this point the locals shadow them.
        this.componentList = componentList;
        this.comHandleList = comHandleList;

        // Exit trace
        if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
    }

    /*
     * ===========================================================================
     * The following section contains the setters and getters.
     * Alphabiz by method name.
     * Only utility methods should exist without setters/getters here.
     * ===========================================================================
     */

    /**
     * Returns the error message text.
     * 
     * @return the error message text
     */
    public String getErrorText() {
        return errorMessage.toString();
    }
    
    /**
     * Returns the propertyName.
     * 
     * @return the propertyName
     */
    protected String getPropertyName() {
        return propertyName;
    }
    
    /**
     * Returns the propertyRenamed.
     * 
     * @return the propertyRenamed
     */
    protected String getPropertyRename() {
        return propertyRename;
    }
    
    /**
     * Returns the propertyValue.
     * 
     * @return the propertyValue
     */
    protected String getPropertyValue() {
        return propertyValue;
    }
    
    /**
     * Appends an error message and counts it.
     * 
     * @param errorText
     */
    protected void setErrorText(String errorText) {
        errorCounter++;
        // Each message goes on its own line, indented by two tabs, after the text already
        // collected.
        errorMessage.append(ISystemDefinitionConstants.FORMAT_NEWLINE).append("\t\t").append(errorText); //$NON-NLS-1$
        if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm() {} .get(), LogString.valueOf(errorCounter));
    }

    /**
     * Sets the propertyName.
     * 
     * @param propertyName the propertyName to set
     */
    protected void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
        if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm() {} .get(), LogString.valueOf(this.propertyName));
    }

    /**
     * Sets the propertyRenamed.
     * 
     * @param propertyRename the propertyRename to set
     */
    protected void setPropertyRename(String propertyRename) {
        this.propertyRename = propertyRename;
        if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm() {} .get(), LogString.valueOf(this.propertyRename));
    }

    /**
     * Sets the propertyValue.
     * 
     * @param propertyValue the propertyValue to set
     */
    protected void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
        if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm() {} .get(), LogString.valueOf(this.propertyValue));
    }

    /**
     * getter for exclude
     * 
     * @return the excluded components
     */
    public final ArrayList<String> getExclude() {
        return exclude;
    }

    /**
     * @param exclude comma delimited components
     */
    public final void setExclude(String exclude) {
        // The value replaces any earlier list. Entries are split on commas and not trimmed, so "A,
        // B" yields " B", which matches only a component whose name has that leading space.
        this.exclude = new ArrayList<String>( Arrays.asList(exclude.split(",")) );
        if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm(){} .get(), LogString.valueOf(this.exclude));
    }

    /**
     * getter for importAsis
     * @return boolean
     */
    public final boolean getImportAsis() {
        return importAsis;
    }

    /**
     * setter for importAsis
     * @param importAsis boolean
     */
    public final void setImportAsis(boolean importAsis) {
        this.importAsis = importAsis;
        if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm(){} .get(), LogString.valueOf(importAsis));
    }

    /**
     * getter for include
     * 
     * @return the included components
     */
    public final ArrayList<String> getInclude() {
        return include;
    }
    
    /**
     * @param include comma delimited components
     */
    public final void setInclude(String include) {
        // The split works the same way as in setExclude: the list is replaced, and entries keep
        // any surrounding spaces.
        this.include = new ArrayList<String>( Arrays.asList(include.split(",")) );
        if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm(){} .get(), LogString.valueOf(this.include));
    }
    
    /**
     * getter for preview mode
     * @return boolean
     */
    public final boolean getPreview() {
        return preview;
    }
    
    /**
     * setter for preview mode
     * @param preview
     */
    public void setPreview(boolean preview) {
        this.preview = preview;
        if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm(){} .get(), LogString.valueOf(preview));
    }

    /**
     * getter for projectArea
     * @return string
     */
    public final String getProjectArea() {
        return projectArea;
    }

    /**
     * setter for projectArea
     * @param projectArea
     */
    public final void setProjectArea(String projectArea) {
        this.projectArea = projectArea;
        if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm(){} .get(), LogString.valueOf(projectArea));
    }

    /**
     * getter for workspaceName
     * @return string
     */
    public final String getWorkspaceName() {
        return workspaceName;
    }

    /**
     * setter for workspaceName
     * @param workspaceName
     */
    public final void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
        if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm(){} .get(), LogString.valueOf(workspaceName));
    }

    /**
     * getter for workspaceUUID
     * @return string
     */
    public final String getWorkspaceUUID() {
        return workspaceUUID;
    }

    /**
     * setter for workspaceUUID
     * @param workspaceUUID
     */
    public final void setWorkspaceUUID(String workspaceUUID) {
        this.workspaceUUID = workspaceUUID;
        if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm(){} .get(), LogString.valueOf(workspaceUUID));
    }

    /**
     * getter for zOSsrc mode
     * @return boolean
     */
    public final boolean getZOSsrc() {
        return zOSsrc;
    }
    
    /**
     * setter for zOSsrc mode
     * @param zOSsrc boolean
     */
    public void setZOSsrc(boolean zOSsrc) {
        this.zOSsrc = zOSsrc;
        if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm(){} .get(), LogString.valueOf(zOSsrc));
    }

    /**
     * add a property rule
     */
    public void add(GlobalFolderMetadataRule fmr) {
        // Ant calls this once for each nested rule element. The rule gets this task's debugger,
        // and rules are kept in the order they appear, which is the order processRules applies
        // them.
        fmr.setDebugger(dbg);
        fileMetadataRule.add(fmr);
    }

}
