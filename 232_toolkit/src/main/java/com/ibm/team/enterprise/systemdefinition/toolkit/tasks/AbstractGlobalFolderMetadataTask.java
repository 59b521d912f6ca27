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
 * This is the base class for tasks that manipulate global folder property metadata for the global folder and its contents.
 */
abstract public class AbstractGlobalFolderMetadataTask extends AbstractExtensionsTeamTask {

    /**
     * Debug tokens logged by matchMetadataRule when a rule is skipped for a folder.
     */
    final private static String notMatched = "^matched";
    final private static String notProject = "^project";

    /**
     * Working variables for the task.
     */
    // Repo and variables
    protected ITeamRepository repo;
    // Workspace variables
    protected IWorkspaceConnection wsConnection;
    protected IWorkspaceRoot wsRoot;
    protected ILocation rootLocation;
    protected ISandbox sandbox;
    // Task controls set via the build.xml
    protected boolean importAsis = false;
    protected boolean preview = false;
    protected boolean zOSsrc = true;
    protected String workspaceName;
    protected String workspaceUUID;
    protected String componentName;
    protected String projectArea;
    protected String projectName;
    // These values must remain private
    private Integer errorCounter = 0;
    private final StringBuilder errorMessage = new StringBuilder();
    // Metadata values
    protected String propertyName;
    protected String propertyRename;
    protected String propertyValue;
    // Metadata type resolver interface
    protected Map<String, IPropertyResolver> resolverMap;
    // Working param variables set via the build.xml
    protected ArrayList<String> exclude = new ArrayList<String>();
    /**
     * Set from comma-separated task attributes. Exclude is applied before include when components
     * are selected.
     */
    protected ArrayList<String> include = new ArrayList<String>();
    // Regular expression variables
    protected RegularExpression regexp = new RegularExpression();
    // Component variables
    protected Map<IComponent, Map<IVersionable, List<File>>> contentList = new HashMap<IComponent, Map<IVersionable, List<File>>>();
    /**
     * Parallel lists: the handle at each index belongs to the component at the same index.
     * setComponentList() replaces both together.
     */
    protected List<IComponent> componentList = new ArrayList<IComponent>();
    protected List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>();
    // Rules list
    protected List<GlobalFolderMetadataRule> fileMetadataRule = new ArrayList<GlobalFolderMetadataRule>();

    /**
     * doContentList() processes the content list built by doProcess() in the inherited classes.
     * 
     * @throws TeamRepositoryException
     */
    abstract void doContentList() throws TeamRepositoryException;

    /**
     * doProcessItem() processes each individual item that was populated using the doContentList() method.
     * 
     * @param sourceFile The location of the source file to process
     * @param propertyMap The map that will be used to apply the stored metadata
     * @return Boolean to identify if the returned property map needs to be stored back.
     * @throws TeamRepositoryException
     */
    abstract boolean doProcessItem(File sourceFile, Map<String, String> propertyMap) throws TeamRepositoryException;

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask#init()
     */
    @Override
    public void init() {
        // The resolver map is fetched once at init. A service loading failure becomes a
        // BuildException, so Ant stops the task before doProcess() runs.
        super.init();
        try {
            PropertyResolverItems propertyResolverItemsInstance = PropertyResolverItems.getInstance();
            resolverMap = propertyResolverItemsInstance.getElementMap();
        } catch (ServiceConfigurationError serviceError) {
            throw new BuildException(NLS.bind(Messages.AGM_FILE_LOADER_FAILED, LogString.valueOf(serviceError.getMessage())), serviceError);
        }
    }

    /**
     * doProcess() is the base routine to conduct business for all inherited classes.
     * 
     * @throws TeamRepositoryException
     */
    @Override
    protected void doProcess() throws TeamRepositoryException {

        final String mnm = (dbg.isOn() ? new Mnm() {
        }.get() : null);
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        /*
         * Repository Logon
         */
        repo = getTeamRepository();

        /*
         * Building Workspace
         */
        if (workspaceUUID == null && workspaceName == null) {
            // The build's SCM workspace UUID property is used only when neither a UUID nor a name
            // was given. An explicit name always takes precedence over this property.
            workspaceUUID = getProject().getProperty(SCMProperties.SCM_WORKSPACE_UUID);
        }
        // A name is looked up only when no UUID is known. If the name is not found, the UUID stays
        // null and the check below stops the task.
        if (workspaceUUID == null && workspaceName != null) {
            final IWorkspaceHandle workspaceHandle = SCMWorkspace.findWorkspaceHandleByName(repo, workspaceName, monitor, dbg);
            if (workspaceHandle != null) {
                workspaceUUID = workspaceHandle.getItemId().getUuidValue();
            }
        }
        // Verification check of the workspace variables
        if (!Verification.isNonBlank(workspaceUUID)) {
            throw new TeamRepositoryException(Messages.AGM_FOLDER_REQUIRED_WORKSPACEUUID);
        }
        // At least one metadata rule is required. Without one, no folder could ever match.
        if (fileMetadataRule.size() == 0) {
            throw new TeamRepositoryException(Messages.AGM_FOLDER_REQUIRED_FOLDERMETADATA);
        }
        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getInit(null), dbg);
        }
        /*
         * Connect to the workspace.
         */
        wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(repo, workspaceUUID, dbg);

        /*
         * Build all of the necessary classes and interfaces required to conduct a scan for the global folders.
         * Start with IWorkspaceRoot. This is basically the root workspace folder.
         */
        wsRoot = EclipseWorkspace.getWorkspaceRoot();
        if (wsRoot == null) {
            // Unable to retrieve the workspace root. Abort
            throw new TeamRepositoryException(Messages.AGM_FOLDER_ERROR_ROOT);
        }

        /*
         * Build the rootLocation needed in the next step. Get the workspace root objects location and get
         * the PathLocation from it to create the rootLocation. If the object is null then there is an issue
         * and we can only abort.
         */
        rootLocation = new PathLocation(wsRoot.getLocation());
        if (rootLocation == null) {
            // Unable to change the locations into a root location object. Abort
            throw new TeamRepositoryException(Messages.AGM_FOLDER_ERROR_LOCATION);
        }

        /*
         * Build the sandbox. The sandbox is needed to manage all the IShareable objects that will be loaded.
         */
        sandbox = SharingManager.getInstance().getSandbox(rootLocation, false);
        if (sandbox == null) {
            // Unable to create the sandbox. Abort
            throw new TeamRepositoryException(Messages.AGM_FOLDER_ERROR_SANDBOX);
        }

        /*
         * Acquire a Project Area to be provided to the build cache in order to store and recall data.
         */
        IProjectAreaHandle projectAreaHandle = null;
        if (projectArea != null) {
            projectAreaHandle = CCMProcessArea.getProjectArea(repo, projectArea, monitor, dbg);
        } else {
            // Without an explicit project area, the area is taken from the process area of the
            // flow target stream. The order tried is default accept, current accept, default
            // deliver, then current deliver. The first non-null handle wins, and any failure in
            // one attempt just moves on to the next.
            IProcessAreaHandle processAreaHandle = null;
            try {
                IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getDefaultAcceptFlow().getFlowNode();
                IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                processAreaHandle = streamConnection.getProcessArea(monitor);
            } catch (Exception e) {
                // Ignore exceptions for the next attempts
            }

            if (processAreaHandle == null) {
                try {
                    IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getCurrentAcceptFlow().getFlowNode();
                    IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                    processAreaHandle = streamConnection.getProcessArea(monitor);
                } catch (Exception e) {
                    // Ignore exceptions for the next attempts
                }
            }

            if (processAreaHandle == null) {
                try {
                    IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getDefaultDeliverFlow().getFlowNode();
                    IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                    processAreaHandle = streamConnection.getProcessArea(monitor);
                } catch (Exception e) {
                    // Ignore exceptions for the next attempts
                }
            }

            if (processAreaHandle == null) {
                try {
                    IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getCurrentDeliverFlow().getFlowNode();
                    IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                    processAreaHandle = streamConnection.getProcessArea(monitor);
                } catch (Exception e) {
                    // Ignore exceptions for the last attempt
                }
            }

            if (processAreaHandle == null) {
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
            }

            // The process area found may belong to a team area, so its owning project area is
            // taken from it.
            IProcessArea processArea = CCMProcessArea.getProcessArea(repo, processAreaHandle, monitor, dbg);
            projectAreaHandle = (IProjectAreaHandle) processArea.getProjectArea();
        }
        if (projectAreaHandle == null) {
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
        }

        /*
         * Process and establish the metadata types and configuration properties.
         */
        if (!PropertyResolverItems.getInstance().isConfigured(projectAreaHandle)) {
            List<IFunctionDefinition> functions;
            List<ILanguageDefinition> languages;
            List<IResourceDefinition> resources;

            // Try to get function, language, and resource definitions if going through the normal 
            // deliver or accept process flow. If the function, language, and resource definitions
            // cant be loaded, such as if the task was called within a build or unit tested, 
            // then attempt to load the function, language, and resource in this task.   
            AbstractInitTask initInstance = null;
            try {
                    initInstance = AbstractInitTask.getInstance();
            } catch (Exception e) {
                    // If an exception occurred, then the AbstractInitTask instance is not available,
                    // the initInstance variable will be null and the rest of the code will
                    // load the build cache with the functions, languages, and resources.
            };

            // The init task's lists are copied into new lists, so later changes to the resolver
            // items do not alter the init task's own lists.
            if (initInstance != null) {
                // If the init task provided the definitions, copy them over.
                functions = new ArrayList<IFunctionDefinition>(initInstance.getFunctionDefinitions().size());
                functions.addAll(initInstance.getFunctionDefinitions());
                languages = new ArrayList<ILanguageDefinition>(initInstance.getLanguageDefinitions().size());
                languages.addAll(initInstance.getLanguageDefinitions());
                resources = new ArrayList<IResourceDefinition>(initInstance.getResourceDefinitions().size());
                resources.addAll(initInstance.getResourceDefinitions());
            } else {
                // Otherwise load the configuration on the fly 
                BuildCacheFactoryEE.createDataset(this.getTeamRepository(), projectAreaHandle, dbg);
                // Both dataset loads, with 0 and 1, plus the language and function loads must all
                // finish before the cache items are read below.
                BuildCacheFactoryEE
                        .loadDataset(this.getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 0, dbg);
                BuildCacheFactoryEE
                        .loadDataset(this.getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 1, dbg);
                BuildCacheFactoryEE.loadLanguage(this.getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);
                BuildCacheFactoryEE.loadFunction(this.getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);

                BuildCacheLoad buildCacheLoad = BuildCacheLoad.getInstance();
                // The shared cache loader is told that loading has finished, but only if it is
                // marked as loading.
                if (buildCacheLoad.isLoading()) {
                    buildCacheLoad.loaded();
                }

                IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheFunction =
                        (IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition>) BuildCacheFactoryEE.getFunction(this.getTeamRepository(),
                                projectAreaHandle);
                IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheLanguage =
                        (IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition>) BuildCacheFactoryEE.getLanguage(this.getTeamRepository(),
                                projectAreaHandle);
                IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheResource =
                        (IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition>) BuildCacheFactoryEE.getDataset(this.getTeamRepository(),
                                projectAreaHandle);

                functions = new ArrayList<IFunctionDefinition>(buildCacheFunction.getList().size());
                functions.addAll(buildCacheFunction.getList());
                languages = new ArrayList<ILanguageDefinition>(buildCacheLanguage.getList().size());
                languages.addAll(buildCacheLanguage.getList());
                resources = new ArrayList<IResourceDefinition>(buildCacheResource.getList().size());
                resources.addAll(buildCacheResource.getList());
            }

            // The project area handle is stored with the definitions, so the isConfigured() check
            // above can tell which project area they were loaded for.
            PropertyResolverItems.getInstance().setFunctions(functions);
            PropertyResolverItems.getInstance().setLanguages(languages);
            PropertyResolverItems.getInstance().setResources(resources);

            PropertyResolverItems.getInstance().setProjectAreaHandle(projectAreaHandle);
        }

        /*
         * Validate the metadata rules.
         */
        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getStep(null, "Validate metadata rules"), dbg);
        }
        // Validation runs after configuration and before any SCM content is listed. An invalid
        // rule set fails before any folder is touched, and the message carries the number of
        // errors found.
        if (!validateMetadataRule()) {
            setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_TOTAL, errorCounter));
            throw new TeamRepositoryException(getErrorText());
        }

        /*
         * Generate a list of the components that will be worked across.
         */
        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getStep(null, "Set the component lists"), dbg);
        }
        setComponentList();

        /*
         * Collect the project folders of each component as files.
         */
        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getStep(null, "Get component file list"), dbg);
        }
        // Each selected component maps to its project folders as files. doContentList() works from
        // this map, so it must be filled before that call.
        for (IComponent component : componentList) {
            contentList.put(component, SCMComponent.getComponentFoldersByProjectAsFiles(repo, wsConnection, (IComponentHandle) component.getItemHandle(),
                    dbg));
        }

        /*
         * Let the inherited class process the content list.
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

    /**
     * Applies the matching metadata rules to the given folder.
     * 
     * @param sourceFile The source file to be processed
     * @throws TeamRepositoryException
     * @throws IOException
     * 
     */
    protected void processRules(File sourceFile) throws TeamRepositoryException, IOException {

        final String mnm = (dbg.isOn() ? new Mnm() {
        }.get() : null);
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        /*
         * Obtain an IShareable objects from the ISandbox
         */
        String path = sourceFile.getAbsolutePath();
        // The shareable is looked up by its path relative to the sandbox root built in
        // doProcess(), so doProcess() must have set rootLocation and sandbox before this method
        // runs. The lookup is hinted as a folder, so this method expects folder paths.
        IPath sourceFilePath = new Path(path);
        ILocation location = new PathLocation(sourceFilePath);
        IRelativeLocation relativeLocation = location.getLocationRelativeTo(rootLocation);
        ResourceType typeHint = ResourceType.FOLDER;
        IShareable sourceShareable = sandbox.findShareable(relativeLocation, typeHint);

        /*
         * Declare the metadata stored as a Map.
         */
        Map<String, String> propertyMap = null;

        /*
         * Cloned copy of the metadata
         */
        Map<String, String> newPropertyMap = null;

        /*
         * Flags need for processing
         */
        Boolean mapCreated = false;
        Boolean mapProcess = false;
        Boolean mapUpdated = false;

        try {
            /* 
             * If any Metadata needs to be stored as such, it needs to be downloaded from SCM
             */
            for (GlobalFolderMetadataRule fmr : fileMetadataRule) {

                /*
                 * Process each map according to the match it was built on.
                 */
                if (matchMetadataRule(sourceFile, fmr)) {

                    // The folder's metadata is read only when the first rule matches. A folder
                    // that matches no rule is never read from or written to SCM.
                    if (!mapCreated) {
                        IMetadataProperties versionableProperties = sourceShareable.getMetadataProperties(monitor);
                        propertyMap = versionableProperties.getCurrentProperties();

                        /*
                         * Clone the map to the appropriate variables in order to avoid concurrent modification issues.
                         */
                        newPropertyMap = new HashMap<String, String>();
                        // Every matching rule edits this one copy in rule order, so a later rule
                        // sees the changes of earlier ones. The properties read from the shareable
                        // are only used as the starting content.
                        newPropertyMap.putAll(propertyMap);
                        mapCreated = true;
                    }

                    /*
                     * Process each map according to the match it was built on.
                     */
                    mapProcess = doProcessItem(sourceFile, newPropertyMap);
                    // Once any rule reports a change the flag stays set, even if later rules
                    // report none, so a single write covers all rules.
                    if (!mapUpdated && mapProcess) {
                        mapUpdated = true;
                    }

                }

            }
            // All rule changes are written back in one operation, and only when something changed.
            // Preview mode runs every rule but never writes.
            if (!preview && mapUpdated) {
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
            Debug.leave(dbg, new String[] { simpleName, mnm, Boolean.toString(mapUpdated) });
        }
        return;
    }

    /**
     * @param fmr Metadata Rule: match, name, rename, value
     * @return boolean Flag to state if the rule matched the file
     */
    protected boolean matchMetadataRule(File file, GlobalFolderMetadataRule fmr) {

        final String mnm = (dbg.isOn() ? new Mnm() {
        }.get() : null);
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        boolean result = false;
        Regexp ruleExp = null;
        String toMatch = null;

        // A rule with no project name applies to every project. Otherwise the name must equal the
        // task's projectName, ignoring case.
        if (fmr.getProjectName() != null && !fmr.getProjectName().equalsIgnoreCase(projectName)) {
            if (dbg.isFlow()) {
                Debug.leave(dbg, new String[] { simpleName, mnm, notProject });
            }
            return result;
        }

        // The rule pattern and the path it is tested against must come from the same mode. zOSsrc
        // pairs the z/OS source forms, and otherwise both are taken relative to projectName.
        if (zOSsrc) {
            // The single regexp field is re-pointed at each rule's pattern before use, so every
            // call compiles its own rule and nothing is kept between rules.
            regexp.setPattern(FileUtil.getZOSsrcPattern(fmr.getMatch()));
            ruleExp = regexp.getRegexp(getProject());
            toMatch = FileUtil.getZOSsrcPath(file);
        } else {
            regexp.setPattern(FileUtil.getProjectPattern(fmr.getMatch(), projectName));
            ruleExp = regexp.getRegexp(getProject());
            toMatch = FileUtil.getProjectPath(file, projectName);
        }

        /*
         * Ignore file that does not begin with the project name.
         */
        if (toMatch == null) {
            if (dbg.isFlow()) {
                Debug.leave(dbg, new String[] { simpleName, mnm, notMatched });
            }
            return result;
        }

        // A match also stores the rule's name and value in the task fields as a side effect.
        // Rename is copied only for the rename task, so other tasks keep whatever propertyRename
        // already held.
        if (ruleExp.matches(toMatch)) {
            setPropertyName(fmr.getName());
            setPropertyValue(fmr.getValue());
            if (this instanceof GlobalFolderMetadataRenameTask) {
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
     * Validate the metadata rules, recording an error text for each problem found.
     * 
     * @return true to continue processing and false to stop processing.
     */
    protected boolean validateMetadataRule() {

        final String mnm = (dbg.isOn() ? new Mnm() {
        }.get() : null);
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        boolean result = true;

        // Every rule is checked and every problem is recorded through setErrorText(), instead of
        // stopping at the first one. doProcess() then reports the total count.
        for (GlobalFolderMetadataRule fmr : fileMetadataRule) {

            /*
             * Valid that match is not blank
             */
            String match = fmr.getMatch();
            // A blank match fails the rule, but the name and rename checks below still run and may
            // add further errors for the same rule.
            if (!Verification.isNonBlank(match)) {
                setErrorText(Messages.AGM_FOLDER_INVALID_NOMATCH);
                result = false;
            }

            /*
             * Name is not required for delete with clean.
             */
            if (this instanceof GlobalFolderMetadataDeleteTask
                    && fmr.getName() == null
                    && ((GlobalFolderMetadataDeleteTask) this).getClean()) {
                // No Op
            }

            /*
             * Name is not required for export.
             */
            else if (this instanceof GlobalFolderMetadataExportTask && fmr.getName() == null) {
                // No Op
            }

            /*
             * Name is not required for report.
             */
            else if (this instanceof GlobalFolderMetadataReportTask && fmr.getName() == null) {
                // No Op
            }

            else {
                /*
                 * Valid that name is not blank
                 */
                String name = fmr.getName();
                // When this fails for a null name, the two checks after it add no second error,
                // because a null name passes the prefix test and is matched against an empty
                // string.
                if (!Verification.isNonBlank(name)) {
                    setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_NONAME, fmr.getMatch()));
                    result = false;
                }

                /*
                 * Validate that the name is not a parameterization of parameterization.
                 */
                if (name != null && (name.startsWith("${") || name.startsWith("$${"))) {
                    setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_NAME, fmr.getMatch(), name));
                    result = false;
                }

                /*
                 * Validate that the name does not contain white space.
                 */
                Pattern p = Pattern.compile("\\s");
                Matcher m = p.matcher(name == null ? "" : name);
                if (m.find()) {
                    setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_NAMEWS, fmr.getMatch(), name));
                    result = false;
                }
            }

            /*
             * Rename specific logic
             */
            if (this instanceof GlobalFolderMetadataRenameTask) {

                /*
                 * Valid that rename is not blank for rename
                 */
                String rename = fmr.getRename();
                if (!Verification.isNonBlank(rename)) {
                    setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_NORENAME, fmr.getMatch()));
                    result = false;
                }

                /*
                 * Validate that the rename is not a parameterization of parameterization.
                 */
                if (rename != null && (rename.startsWith("${") || rename.startsWith("$${"))) {
                    setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_RENAME, fmr.getMatch(), rename));
                    result = false;
                }

                /*
                 * Validate that the rename does not contain white space.
                 */
                Pattern p1 = Pattern.compile("\\s");
                Matcher m1 = p1.matcher(rename == null ? "" : rename);
                if (m1.find()) {
                    setErrorText(NLS.bind(Messages.AGM_FOLDER_INVALID_RENAMEWS, fmr.getMatch(), rename));
                    result = false;
                }
            }

            /*
             * Non-rename logic should not have a rename.
             */
            else if (fmr.getRename() != null) {
                setErrorText(Messages.AGM_FOLDER_NOTALLOWED_RENAME);
                result = false;
            }
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm, Boolean.toString(result) });
        }
        return result;
    }

    /**
     * Builds the component list and the component handle list. These items will be used throughout the class.
     * 
     * @throws TeamRepositoryException
     */
    protected void setComponentList() throws TeamRepositoryException {

        final String mnm = (dbg.isOn() ? new Mnm() {
        }.get() : null);
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        /*
         * Acquire the list of relevant IComponents and their associated handles. First apply the exclude list to the returned list of components,
         * followed by the include list. The component list and component handle list are parallel lists, so that each component
         * has its matching component handle at the same index.
         */
        List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>(SCMComponent.getComponentByWorkspace(repo, wsConnection, dbg));
        List<IComponent> componentList = new ArrayList<IComponent>(SCMComponent.getComponentList(repo, comHandleList, dbg));

        // Exclude runs first and include then filters what is left. A component named in both
        // lists is dropped, and an empty include list keeps everything that exclude left.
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
            comHandleList = tempComHandleList;
        }

        /*
         * Log the selected components and store both lists in the fields.
         */
        for (IComponent component : componentList) {
            if (dbg.isItems()) {
                Debug.items(dbg, new String[] { simpleName, mnm, "Component", component.getName() });
            }
        }
        // The locals above shadow the fields, so the fields change only here, after both filters
        // have finished.
        this.componentList = componentList;
        this.comHandleList = comHandleList;

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm });
        }
        return;
    }

    /*
     * Getters and Setters for private and protected variables.
     */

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

    protected void setErrorText(String errorText) {
        // Each error adds one to the count and appends a new line indented by two tabs. For
        // example, two errors give two indented lines and a count of 2.
        errorCounter++;
        errorMessage.append(ISystemDefinitionConstants.FORMAT_NEWLINE).append("\t\t").append(errorText);

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(errorCounter) });
        }
    }

    protected void setPropertyName(String propertyName) {
        this.propertyName = propertyName;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(this.propertyName) });
        }
    }

    protected void setPropertyRename(String propertyRename) {
        this.propertyRename = propertyRename;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(this.propertyRename) });
        }
    }

    protected void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(this.propertyValue) });
        }
    }

    /*
     * Getters and Setters for publicly visible properties.
     */

    public final ArrayList<String> getExclude() {
        return exclude;
    }

    public final void setExclude(String exclude) {
        // The value is split on commas with no trimming, so "A, B" gives "A" and " B". A name must
        // then match a component name exactly, including any spaces.
        this.exclude = new ArrayList<String>(Arrays.asList(exclude.split(",")));

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(this.exclude) });
        }
    }

    public final boolean getImportAsis() {
        return importAsis;
    }

    public final void setImportAsis(boolean importAsis) {
        this.importAsis = importAsis;
        
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(importAsis) });
        }
    }

    public final ArrayList<String> getInclude() {
        return include;
    }

    public final void setInclude(String include) {
        // The value is split on commas with no trimming, like exclude. An empty string gives a
        // one-element list holding an empty name, so the include filter is still applied.
        this.include = new ArrayList<String>(Arrays.asList(include.split(",")));

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(this.include) });
        }
    }

    public final boolean getPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(preview) });
        }
    }

    public final String getProjectArea() {
        return projectArea;
    }

    public final void setProjectArea(String projectArea) {
        this.projectArea = projectArea;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(projectArea) });
        }
    }

    public final String getWorkspaceName() {
        return workspaceName;
    }

    public final void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(workspaceName) });
        }
    }

    public final String getWorkspaceUUID() {
        return workspaceUUID;
    }

    public final void setWorkspaceUUID(String workspaceUUID) {
        this.workspaceUUID = workspaceUUID;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(workspaceUUID) });
        }
    }

    public final boolean getZOSsrc() {
        return zOSsrc;
    }

    public void setZOSsrc(boolean zOSsrc) {
        this.zOSsrc = zOSsrc;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(zOSsrc) });
        }
    }

    public void add(GlobalFolderMetadataRule fmr) {
        // The rule gets this task's debugger before it is stored. Rules are applied in the order
        // they are added.
        fmr.setDebugger(dbg);
        fileMetadataRule.add(fmr);
    }

}
