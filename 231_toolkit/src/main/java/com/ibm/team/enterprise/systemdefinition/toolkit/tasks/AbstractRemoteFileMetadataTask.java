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
 * Defines the base class to interact with a user specified set of remote file
 * items that match either a project name or path or both.
 * <p>
 * <b>Optional Parameters:</b>
 * <ul>
 * <li><code>commentDate</code></li>
 * <li><code>commentText</code></li>
 * <li><code>exclude</code></li>
 * <li><code>include</code></li>
 * <li><code>preview</code></li>
 * </ul>
 * </p>
 */
public abstract class AbstractRemoteFileMetadataTask extends AbstractExtensionsTeamTask {

    /**
     * This label is traced when the item's path does not fit the z/OS source or project layout.
     */
    private static final String   notMatched     = "^matched"; //$NON-NLS-1$
    /**
     * This label is traced when a rule names a different project.
     */
    private static final String   notProject     = "^project"; //$NON-NLS-1$

    /**
     * <code>repo</code> defines the repository.
     */
    protected ITeamRepository     repo;
    /**
     * <code>wsConnection</code> defines the workspace connection. Constrains
     * the class access to extenders, i.e. only sub-classes.
     */
    protected IWorkspaceConnection wsConnection;

    protected String              commentDate;

    protected String              commentText;
    private Integer               errorCounter   = Integer.valueOf(0);
    private final StringBuilder   errorMessage   = new StringBuilder();
    protected String              propertyName;
    protected String              propertyRename;
    protected String              propertyValue;
    /**
     * The change set is shared by every commit this task makes. It is set lazily in processRules.
     */
    protected IChangeSetHandle    changeSetHandle;
    /**
     * This must be set to the component being processed before processRules runs. It is used both
     * for the path lookup and for the change set.
     */
    protected IComponentHandle    componentHandle;

    /**
     * Filled in init from the PropertyResolverItems element map.
     */
    protected Map<String, IPropertyResolver> resolverMap;

    protected String              workspaceName;
    protected String              workspaceUUID;

    /**
     * <code>projectArea</code> - name of the project area to use.
     */
    protected String              projectArea;

    /**
     * <code>projectName</code> - name of the project the rules are matched against.
     */
    protected String              projectName;
    /**
     * <code>zOSsrc</code> - match rules against z/OS source paths.
     */
    protected boolean             zOSsrc                  = true;

    protected ArrayList<String>   exclude         = new ArrayList<String>();
    protected boolean             importAsis     = false;
    protected ArrayList<String>   include         = new ArrayList<String>();
    /**
     * When set, rules are still matched and doProcessItem still runs on a working copy, but
     * nothing is committed.
     */
    protected boolean             preview         = false;
    protected RegularExpression   regexp          = new RegularExpression();

    /**
     * This is the cache of ancestor paths per item used by matchMetadataRule. It lives for the
     * whole task run.
     */
    protected Map<IVersionable, String> pathMap     = new HashMap<IVersionable,String>();

    /**
     * <code>contentList</code> defines the component level context folders to
     * update.
     */
    protected Map<IComponent, Map<IVersionable, List<IVersionable>>> contentList = new HashMap<IComponent, Map<IVersionable, List<IVersionable>>>();

    /**
     * <code>componentList</code> defines the component names to update.
     */
    protected List<IComponent>    componentList   = new ArrayList<IComponent>();
    protected List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>();

    /**
     * <code>fileMetadataRule</code> defines the file metadata rules to add/update.
     */
    protected List<RemoteFileMetadataRule> fileMetadataRule = new ArrayList<RemoteFileMetadataRule>();

    /**
     * Resolvers are looked up through a service loader. A configuration error is turned into a
     * BuildException so that Ant reports it as a build failure.
     */
    @Override
    public void init() {
        super.init();
        // Obtain the appropriate resolvers for setting remote file metadata.
        try {
            PropertyResolverItems propertyResolverItemsInstance;
            propertyResolverItemsInstance = PropertyResolverItems.getInstance();
            resolverMap = propertyResolverItemsInstance.getElementMap();
        } catch(ServiceConfigurationError serviceError) {
            // The original error is kept as the cause.
            throw new BuildException(
                    NLS.bind(Messages.AGM_FILE_LOADER_FAILED, LogString.valueOf(serviceError.getMessage())),
                    serviceError);
        }
    }

    /**
     * <code>doContentList</code> defines the abstract processing for the
     * content list.
     *
     * @throws TeamRepositoryException
     *             Thrown if the content items could not be obtained.
     *             <p>
     *             The following type of exceptions are checked by this method
     *             and its called methods and should be handled appropriately
     *             (especially in rollup logic):
     *             </p>
     *             <ul>
     *             <li><code>TeamRepositoryException</code></li>
     *             </ul>
     */
    abstract void doContentList() throws TeamRepositoryException;

    /**
     * <code>doProcessItem</code> defines the abstract processing for a single
     * item.
     * @param parent Parent containment
     * @param versionable Item to be processed
     * @return whether the item was updated
     * @throws TeamRepositoryException
     *             Thrown if there is a problem doing the processing.
     *             <p>
     *             The following type of exceptions are checked by this method
     *             and its called methods and should be handled appropriately
     *             (especially in rollup logic):
     *             </p>
     *             <ul>
     *             <li><code>TeamRepositoryException</code></li>
     *             </ul>
     */
    abstract boolean doProcessItem(IFolder parent, IVersionable versionable) throws TeamRepositoryException;

    /**
     * Resolve the workspace, project area and components, then process the
     * component contents.
     *
     * @throws TeamRepositoryException Thrown if processing fails.
     *             <p>
     *             The following type of exceptions are checked by this method
     *             and its called methods and should be handled appropriately
     *             (especially in rollup logic):
     *             </p>
     *             <ul>
     *             <li><code>TeamRepositoryException</code></li>
     *             </ul>
     */
    protected void doProcess() throws TeamRepositoryException {

        String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, mnm);
        }

        this.repo = getTeamRepository();

        // Verify workspace identifier to use.
        if (workspaceUUID == null && workspaceName == null) {
            workspaceUUID = getProject().getProperty(SCMProperties.SCM_WORKSPACE_UUID);
        }
        if (workspaceUUID == null && workspaceName != null) {
            IWorkspaceHandle workspaceHandle = SCMWorkspace.findWorkspaceHandleByName(repo, workspaceName, monitor, dbg);
            if (workspaceHandle != null) {
                workspaceUUID = workspaceHandle.getItemId().getUuidValue();
            }
        }

        // Make sure we have a workspace UUID
        if (!Verification.isNonBlank(workspaceUUID)) {
            throw new TeamRepositoryException(Messages.ARM_FILE_REQUIRED_WORKSPACEUUID);
        }

        // Verify we have at least one file metadata rule to process.
        if(fileMetadataRule.size() == 0) {
            throw new TeamRepositoryException(Messages.ARM_FILE_REQUIRED_FILEMETADATA);
        }

        if(dbg.isTimerOn()) Statistics.logTiming(Statistics.getInit(null), dbg);
        wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(repo, workspaceUUID, dbg);

        /*
         * Start process to obtain the project area.
         */
        IProjectAreaHandle projectAreaHandle = null;
        // An explicit project area name takes precedence. Without one, the flow targets are tried
        // in a fixed order: default accept, current accept, default deliver, then current deliver.
        // The first one that yields a process area wins.
        if (projectArea != null) {
            // Use project area name if provided
            projectAreaHandle = CCMProcessArea.getProjectArea(repo, projectArea, monitor, dbg);
        } else {
            // Attempt to get process area from the workspace flow targets.
            IProcessAreaHandle processAreaHandle = null;
            try {
                // Any failure here is swallowed, including a missing flow or a flow node that is
                // not a workspace, so that the next flow target can still be tried.
                IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getDefaultAcceptFlow().getFlowNode();
                IWorkspaceConnection streamConnection = null;
                streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                processAreaHandle = streamConnection.getProcessArea(monitor);
            } catch (Exception e) {
                // Flow target unavailable; try the next one
            }
            if (processAreaHandle == null) {
                try {
                    IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getCurrentAcceptFlow().getFlowNode();
                    IWorkspaceConnection streamConnection = null;
                    streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                    processAreaHandle = streamConnection.getProcessArea(monitor);
                } catch (Exception e) {
                    // Flow target unavailable; try the next one
                }
            }
            if (processAreaHandle == null) {
                try {
                    IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getDefaultDeliverFlow().getFlowNode();
                    IWorkspaceConnection streamConnection = null;
                    streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                    processAreaHandle = streamConnection.getProcessArea(monitor);
                } catch (Exception e) {
                    // Flow target unavailable; try the next one
                }
            }
            if (processAreaHandle == null) {
                try {
                    IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getCurrentDeliverFlow().getFlowNode();
                    IWorkspaceConnection streamConnection = null;
                    streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                    processAreaHandle = streamConnection.getProcessArea(monitor);
                } catch (Exception e) {
                    // Flow target unavailable
                }
            }
            if (processAreaHandle == null) {
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
            }
            IProcessArea processArea = CCMProcessArea.getProcessArea(repo, processAreaHandle, monitor, dbg);
            // The flow target may yield any process area. Its owning project area is what the
            // resolvers are keyed on.
            projectAreaHandle = processArea.getProjectArea();
        }
        if (projectAreaHandle == null) {
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
        }

        // ONLY initialized resolvers if they haven't been initialized yet.
        if (!PropertyResolverItems.getInstance().isConfigured(projectAreaHandle)) {
            AbstractInitTask initInstance = null;
            try {
                initInstance = AbstractInitTask.getInstance();
            } catch (Exception e) {
                // No init task available; load the definitions from the build cache below.
            }

            List<IFunctionDefinition> functions;
            List<ILanguageDefinition> languages;
            List<IResourceDefinition> resources;

            // Definitions already held by an init task are preferred. The build cache is read only
            // when no init task instance can be obtained.
            if (initInstance != null) {
                // Obtain function definitions from AbstractInitTask
                functions = new ArrayList<IFunctionDefinition>(initInstance.getFunctionDefinitions().size());
                functions.addAll(initInstance.getFunctionDefinitions());
                // Obtain language definitions from AbstractInitTask
                languages = new ArrayList<ILanguageDefinition>(initInstance.getLanguageDefinitions().size());
                languages.addAll(initInstance.getLanguageDefinitions());
                // Obtain resource definitions from AbstractInitTask
                resources = new ArrayList<IResourceDefinition>(initInstance.getResourceDefinitions().size());
                resources.addAll(initInstance.getResourceDefinitions());
            } else {
                // The dataset cache is created first, then both dataset loads, languages and
                // functions are loaded before the cached lists are read below.
                BuildCacheFactoryEE.createDataset(getTeamRepository(), projectAreaHandle, dbg);
                BuildCacheFactoryEE.loadDataset(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos,
                        0, dbg);
                BuildCacheFactoryEE.loadDataset(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos,
                        1, dbg);
                BuildCacheFactoryEE.loadLanguage(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);
                BuildCacheFactoryEE.loadFunction(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);
                BuildCacheLoad buildCacheLoad=BuildCacheLoad.getInstance();
                // The loading state is closed only if a load is still flagged as in progress.
                if(buildCacheLoad.isLoading())
                    buildCacheLoad.loaded();
                IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheFunction = BuildCacheFactoryEE.
                        getFunction(getTeamRepository(), projectAreaHandle);
                IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheLanguage = BuildCacheFactoryEE
                        .getLanguage(getTeamRepository(), projectAreaHandle);
                IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheResource = BuildCacheFactoryEE
                        .getDataset(getTeamRepository(), projectAreaHandle);

                // Obtain function definitions from build cache
                functions = new ArrayList<IFunctionDefinition>(buildCacheFunction.getList().size());
                functions.addAll(buildCacheFunction.getList());
                // Obtain language definitions from build cache
                languages = new ArrayList<ILanguageDefinition>(buildCacheLanguage.getList().size());
                languages.addAll(buildCacheLanguage.getList());
                // Obtain resource definitions from build cache
                resources = new ArrayList<IResourceDefinition>(buildCacheResource.getList().size());
                resources.addAll(buildCacheResource.getList());
            }

            // Each list is a new copy, so the resolver singleton does not hold the lists of the
            // init task or the build cache.
            PropertyResolverItems.getInstance().setFunctions(functions);
            PropertyResolverItems.getInstance().setLanguages(languages);
            PropertyResolverItems.getInstance().setResources(resources);
            PropertyResolverItems.getInstance().setProjectAreaHandle(projectAreaHandle);
        }
        // Validate metadata

        if(dbg.isTimerOn()) Statistics.logTiming(Statistics.getStep(null, "Validate metadata rules"), dbg);
        // Validation runs after the resolvers are configured and before any component is read.
        // Nothing in the workspace is touched when a rule is invalid.
        if (!validateMetadataRule()) {
            // errorCounter counts every setErrorText call made during validation. With two bad
            // rules each missing a name and a match, the total is 4.
            setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_TOTAL, errorCounter));
            throw new TeamRepositoryException(getErrorText());
        }

        if(dbg.isTimerOn()) Statistics.logTiming(Statistics.getStep(null, "Set the component lists"), dbg);
        // Set the component list for this workspace connection
        setComponentList();


        // Get the component contents to process.
        if(dbg.isTimerOn()) Statistics.logTiming(Statistics.getStep(null, "Get component file list"), dbg);
        // The content is fetched for every selected component before doContentList runs, so
        // subclasses see the complete map.
        for (IComponent component : componentList) {
            contentList.put(component, SCMComponent.getComponentContentByProject(repo, wsConnection, (IComponentHandle)component.getItemHandle(), dbg));
        }

        // Process the content list to be processed.
        if(dbg.isTimerOn()) Statistics.logTiming(Statistics.getStep(null, "Content list processing"), dbg);
        // Subclasses walk contentList here. They are expected to call processRules for each item.
        doContentList();

        if(dbg.isTimerOn()) Statistics.logTiming(Statistics.getTerm(null), dbg);
        if (dbg.isTrace()) {
            Debug.leave(dbg, simpleName, mnm);
        }
    }

    /**
     * Return the line delimiter to set for an item, or null to leave it unchanged.
     *
     * @param versionable Item to be processed
     * @param fmr Current metadata rule.
     *
     * @return String
     *
     * @throws TeamRepositoryException Thrown if processing fails.
     *             <p>
     *             The following type of exceptions are checked by this method
     *             and its called methods and should be handled appropriately
     *             (especially in rollup logic):
     *             </p>
     *             <ul>
     *             <li><code>TeamRepositoryException</code></li>
     *             </ul>
     */
    protected String doProcessLine(IVersionable versionable, RemoteFileMetadataRule fmr) throws TeamRepositoryException {
        return null;
    }

    /**
     * Return the content type to set for an item, or null to leave it unchanged.
     *
     * @param versionable Item to be processed
     * @param fmr Current metadata rule.
     *
     * @return String
     *
     * @throws TeamRepositoryException Thrown if processing fails.
     *             <p>
     *             The following type of exceptions are checked by this method
     *             and its called methods and should be handled appropriately
     *             (especially in rollup logic):
     *             </p>
     *             <ul>
     *             <li><code>TeamRepositoryException</code></li>
     *             </ul>
     */
    protected String doProcessType(IVersionable versionable, RemoteFileMetadataRule fmr) throws TeamRepositoryException {
        return null;
    }

    /**
     * Process all matching rules for each versionable item in the component folder structure.
     *
     * @param parent Parent containment
     *
     * @param versionable Item to be processed.
     *
     * @throws TeamRepositoryException Thrown if processing fails.
     *             <p>
     *             The following type of exceptions are checked by this method
     *             and its called methods and should be handled appropriately
     *             (especially in rollup logic):
     *             </p>
     *             <ul>
     *             <li><code>TeamRepositoryException</code></li>
     *             </ul>
     */
    protected void processRules(IFolder parent, IVersionable versionable) throws TeamRepositoryException {
        String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if(dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);
        IVersionable workingCopy = null;
        boolean mapCreated = false;
        boolean mapProcess = false;
        boolean mapUpdated = false;
        String lineDelimit = null;
        String contentType = null;

        try {
            // Every rule is tried against the item, so several rules can apply to one item. Each
            // matching rule sets the property fields before doProcessItem runs, and all of them
            // act on the same working copy.
            for (RemoteFileMetadataRule fmr : fileMetadataRule) {
                if (matchMetadataRule(parent, versionable, fmr)) {
                    // create working copy
                    if (!mapCreated) {
                        // The working copy is made only on the first matching rule. All later
                        // rules edit that same copy, so their changes go out in a single save.
                        workingCopy = (IVersionable) versionable.getWorkingCopy();
                        mapCreated = true;
                    }
                    mapProcess = doProcessItem(parent, workingCopy);
                    // Once any rule reports an update the flag stays set. A later rule that
                    // changes nothing cannot clear it.
                    if (!mapUpdated && mapProcess) {
                        mapUpdated = true;
                    }

                    // The first non-null line delimiter wins. Later matching rules are still asked
                    // but cannot override it. The content type below follows the same rule.
                    lineDelimit = (lineDelimit == null) ? doProcessLine(workingCopy, fmr) : lineDelimit;
                    contentType = (contentType == null) ? doProcessType(workingCopy, fmr) : contentType;
                }
            }

            // save map
            if (!preview && (mapUpdated || lineDelimit != null || contentType != null)) {
                // The change set is kept in a field and reused for every item saved through this
                // task. The component's current change set is used if it has one; otherwise a new
                // one is created with the comment text. In preview mode none is ever created.
                if (changeSetHandle == null) {
                    changeSetHandle = wsConnection.getCurrentChangeSet(componentHandle);
                    if (changeSetHandle == null) {
                        changeSetHandle = wsConnection.createChangeSet(componentHandle, commentText, true, monitor);
                    }
                }

                // update line delimiter
                if (lineDelimit != null) {
                    @SuppressWarnings({ "unchecked", "rawtypes" })
                    List<IShareable> shareables = (List) SharingManager.getInstance().findShareables(versionable, monitor);
                    // The line delimiter is set on the local shareable of the original item, not
                    // on the working copy. When zero or several shareables are found, only a log
                    // entry is made, and the content type and the save below still go ahead.
                    if (shareables.size() == 1) {
                        IShareable shareable = shareables.get(0);
                        FileLineDelimiter fileLineDelimiter = FileLineDelimiter.fromString(lineDelimit);
                        IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());
                        operation.setLineDelimiter(shareable, fileLineDelimiter);
                        operation.run(monitor);
                    } else {
                        log(NLS.bind(Messages.ARM_FILE_UPDATE_FAILED_LINEDELIMITER, versionable.getName()));
                    }
                }

                // update content type
                if (contentType != null) {
                    ((IFileItem) workingCopy).setContentType(contentType);
                }

                // save map
                wsConnection.commit(changeSetHandle,
                                        Collections.singletonList(wsConnection.configurationOpFactory().save(workingCopy)), monitor);
            }
        } catch (FileSystemException e) {
            // File system errors are rethrown as TeamRepositoryException so callers only handle
            // that one checked type.
            throw new TeamRepositoryException(e);
        } catch (TeamRepositoryException e) {
            throw new TeamRepositoryException(e);
        }

        if(dbg.isTrace()) Debug.leave(dbg, simpleName, mnm, mapUpdated);
    }

    /**
     * Match an item against a metadata rule.
     *
     * @param parent Parent containment
     * @param versionable Item to be matched.
     * @param fmr Current metadata rule being matched.
     *
     * @return boolean
     *
     * @throws TeamRepositoryException Thrown if processing fails.
     */
    protected boolean matchMetadataRule(IFolder parent, IVersionable versionable, RemoteFileMetadataRule fmr)
    throws TeamRepositoryException {
        String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, mnm);
        }
        boolean result = false;
        Regexp ruleExp = null;
        String toMatch = null;

        // Check to see if file belongs to the specified project.
        if (fmr.getProjectName() != null && !fmr.getProjectName().equalsIgnoreCase(projectName)) {
            if (dbg.isTrace()) {
                Debug.leave(dbg, simpleName, mnm, notProject);
            }
            return result;
        }

        String path;
        // The ancestor path is cached per item because every rule asks for it. This way the
        // repository lookup runs once per item, not once per rule. Nothing in this class clears
        // the cache.
        if (this.pathMap.containsKey(versionable)) {
            path = this.pathMap.get(versionable);
        } else {
            path = SCMFileUtils.getFileAncestors(wsConnection, componentHandle, versionable, false, monitor, dbg);
            this.pathMap.put(versionable, path);
        }

        // Check to see if the file matches metadata rule pattern.
        if (this.zOSsrc) {
            // Determine PDS by path
            this.regexp.setPattern(FileUtil.getZOSsrcPattern(fmr.getMatch()));
            ruleExp = this.regexp.getRegexp(getProject());
            toMatch = FileUtil.getZOSsrcPath(path);
        } else {
            this.regexp.setPattern(FileUtil.getProjectPattern(fmr.getMatch(), projectName));
            ruleExp = this.regexp.getRegexp(getProject());
            toMatch = FileUtil.getProjectPath(path, projectName);
        }

        // Check to see if path matches metadata rule match pattern and matches.
        if (toMatch == null) {
            if (dbg.isTrace()) {
                Debug.leave(dbg, simpleName, mnm, notMatched);
            }
            return result;
        }

        // File matches.
        if (ruleExp.matches(toMatch)) {
            // File matches the pattern
            setPropertyName(fmr.getName());
            setPropertyValue(fmr.getValue());
            if (this instanceof RemoteFileMetadataRenameTask) {
                setPropertyRename(fmr.getRename());
            }
            result = true;
        }

        if (dbg.isTrace()) {
            Debug.leave(dbg, simpleName, mnm, result);
        }
        return result;
    }

    /**
     * Validate file metadata rules.
     *
     * @return boolean
     */
    protected boolean validateMetadataRule() {
        String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, mnm);
        }
        boolean result = true;
        Matcher m = null;
        Pattern p = null;

        // All rules are checked and every problem is recorded through setErrorText, not just the
        // first one. This lets the caller report the full error count.
        for (RemoteFileMetadataRule fmr: fileMetadataRule) {
            // Check match pattern.
            String match = fmr.getMatch();
            if (!Verification.isNonBlank(match)) {
                setErrorText(Messages.ARM_FILE_INVALID_NOMATCH);
                result = false;
            }

            // Check file metadata name.
            if ((this instanceof RemoteFileMetadataDeleteTask && fmr.getName() == null && ((RemoteFileMetadataDeleteTask)this).getClean())
                    || (this instanceof RemoteFileMetadataExportTask && fmr.getName() == null)
                    || (this instanceof RemoteFileMetadataReportTask && fmr.getName() == null)) {
                // NOOP - valid
            } else {
                String name = fmr.getName();
                if (!Verification.isNonBlank(name)) {
                    setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_NONAME, fmr.getMatch()));
                    result = false;
                }
                if (name != null) {
                    // Names beginning with ${ or $${ are Ant property syntax and are rejected. So
                    // is any whitespace anywhere in the name.
                    if (name.startsWith("${") || name.startsWith("$${")) { //$NON-NLS-1$ //$NON-NLS-2$
                        setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_NAME, fmr.getMatch(), name));
                        result = false;
                    }
                    p = Pattern.compile("\\s"); //$NON-NLS-1$
                    m = p.matcher(name);
                    if(m.find()) {
                        setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_NAMEWS, fmr.getMatch(), name));
                        result = false;
                    }
                }
            }

            // Check rename value.
            if (this instanceof RemoteFileMetadataRenameTask) {
                String rename = fmr.getRename();
                if (!Verification.isNonBlank(rename)) {
                    setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_NORENAME, fmr.getMatch()));
                    result = false;
                }
                if (rename != null) {
                    if (rename.startsWith("${") || rename.startsWith("$${")) { //$NON-NLS-1$ //$NON-NLS-2$
                        setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_RENAME, fmr.getMatch(), rename));
                        result = false;
                    }
                    p = Pattern.compile("\\s"); //$NON-NLS-1$
                    m = p.matcher(rename);
                    if(m.find()) {
                        setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_RENAMEWS, fmr.getMatch(), rename));
                        result = false;
                    }
                }
            } else if (fmr.getRename() != null) {
                setErrorText(Messages.ARM_FILE_NOTALLOWED_RENAME);
                result = false;
            }
        }

        if (dbg.isTrace()) {
            Debug.leave(dbg, simpleName, mnm, result);
        }
        return result;
    }

    /**
     * Gather list of components to update.
     *
     *
     * @throws TeamRepositoryException Thrown if the component list could not be obtained.
     *             <p>
     *             The following type of exceptions are checked by this method
     *             and its called methods and should be handled appropriately
     *             (especially in rollup logic):
     *             </p>
     *             <ul>
     *             <li><code>TeamRepositoryException</code></li>
     *             </ul>
     */
    protected void setComponentList() throws TeamRepositoryException {
        String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, mnm);
        }
        // Obtain the component list from the workspace.

        List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>(SCMComponent.getComponentByWorkspace(repo, wsConnection, dbg));
        List<IComponent> componentList = new ArrayList<IComponent>(SCMComponent.getComponentList(repo, comHandleList, dbg));

        // Determine if there are components to be excluded.
        if (exclude.size() > 0) {
            List<IComponent> tempComponentList = new ArrayList<IComponent>();
            List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();

            for (int i = 0; i < componentList.size(); i ++) {
                if (!exclude.contains(componentList.get(i).getName())) {
                    tempComponentList.add(componentList.get(i));
                    tempComHandleList.add(comHandleList.get(i));
                }
            }
            // Remove all the components to exclude.
            componentList = tempComponentList;
            comHandleList = tempComHandleList;
        }

        // Determine if there are components to be included.
        if (include.size() > 0) {
            List<IComponent> tempComponentList = new ArrayList<IComponent>();
            List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();

            for (int i = 0; i < componentList.size(); i ++) {
                if (include.contains(componentList.get(i).getName())) {
                    tempComponentList.add(componentList.get(i));
                    tempComHandleList.add(comHandleList.get(i));
                }
            }
            // Keep only the components to include.
            componentList = tempComponentList;
            comHandleList = tempComHandleList;
        }

        // Debug items if enabled.
        for (IComponent component : componentList) {
            if (dbg.isItems()) {
                Debug.items(dbg, simpleName, mnm, "Component", component.getName()); //$NON-NLS-1$
            }
        }
        // The filtered locals shadow the fields. The fields are replaced only here, after both
        // filters have run.
        this.componentList = componentList;
        this.comHandleList = comHandleList;

        if (dbg.isTrace()) {
            Debug.leave(dbg, simpleName, mnm);
        }
    }

    /**
     * Return the error text text.
     *
     * @return String The error text.
     */
    public String getErrorText() {
        return errorMessage.toString();
    }

    /**
     * Return the file metadata name.
     *
     * @return String The value.
     */
    protected String getPropertyName() {
        return propertyName;
    }

    /**
     * Return the file metadata rename.
     *
     * @return String The value.
     */
    protected String getPropertyRename() {
        return propertyRename;
    }

    /**
     * Return the file metadata property value.
     *
     * @return String The value.
     */
    protected String getPropertyValue() {
        return propertyValue;
    }

    /**
     * Set the error text.
     *
     * @param errorText Text to add.
     */
    protected void setErrorText(String errorText) {
        // Each call adds one to the error total and starts a new indented line. The error text
        // accumulates for the life of the task and is never reset.
        errorCounter++;
        errorMessage.append(ISystemDefinitionConstants.FORMAT_NEWLINE).append("\t\t").append(errorText); //$NON-NLS-1$
        if (dbg.isTrace()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(errorCounter));
        }
    }

    /**
     * Set the Property Name.
     *
     * @param propertyName Property name.
     */
    protected void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
        if (dbg.isTrace()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(this.propertyName));
        }
    }

    /**
     * Set the Property Rename.
     *
     * @param propertyRename Property rename.
     */
    protected void setPropertyRename(String propertyRename) {
        this.propertyRename = propertyRename;
        if (dbg.isTrace()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(this.propertyRename));
        }
    }

    /**
     * Set the Property Value.
     *
     * @param propertyValue Property value.
     */
    protected void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
        if (dbg.isTrace()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(this.propertyValue));
        }
    }

    /**
     * Return the exclude component(s).
     * @return ArrayList defines the component names to exclude
     * from the update.
     */
    public final ArrayList<String> getExclude() {
        return exclude;
    }

    /**
     * Set the exclude component(s).
     * @param exclude defines the component names to exclude
     * from the update separated by a comma.
     */
    public final void setExclude(String exclude) {
        // Convert csv to arrayList for debug purposes.
        this.exclude = new ArrayList<String>(Arrays.asList(exclude.split(","))); //$NON-NLS-1$

        if (dbg.isTrace()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(this.exclude));
        }
    }

    /**
     * Get the importAsis flag.
     * @return boolean import as-is flag.
     */
    public final boolean getImportAsis() {
        return importAsis;
    }

    /**
     * Set the importAsis flag.
     * @param importAsis import as-is flag.
     */
    public final void setImportAsis(boolean importAsis) {

        this.importAsis = importAsis;
        if (dbg.isTrace()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(importAsis));
        }
    }

    /**
     * Return the include component(s).
     * @return ArrayList defines the component names to include
     * in the update.
     */
    public final ArrayList<String> getInclude() {
        return include;
    }

    /**
     * Set the include component(s).
     * @param include defines the component names to include
     * in the update separated by a comma.
     */
    public final void setInclude(String include) {
        // Convert csv to arrayList for debug purposes.
        this.include = new ArrayList<String>(Arrays.asList(include.split(","))); //$NON-NLS-1$

        if (dbg.isTrace()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(this.include));
        }
    }

    /**
     * Return the preview flag.
     * @return boolean preview (report as-is only) flag.
     */
    public final boolean getPreview() {
        return preview;
    }

    /**
     * Set the preview flag.
     * @param preview report as-is only flag.
     */
    public void setPreview(boolean preview) {
        this.preview = preview;
        if (dbg.isTrace()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(preview));
        }
    }

    /**
     * Return the project area name.
     * @return String defines the project area name
     * to use in the update.
     */
    public final String getProjectArea() {
        return projectArea;
    }

    /**
     * Set the project area name.
     * @param projectArea defines the project area name
     * to use in the update.
     */
    public final void setProjectArea(String projectArea) {
        this.projectArea = projectArea;
        if (dbg.isTrace()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(projectArea));
        }
    }

    /**
     * Return the workspace name.
     * @return String The workspace name.
     */
    public final String getWorkspaceName() {
        return workspaceName;
    }

    /**
     * Set the workspace name.
     * @param workspaceName Name of the workspace to process.
     */
    public final void setWorkspaceName(String workspaceName) {
        // Set the workspace name
        this.workspaceName = workspaceName;
        if (dbg.isTrace()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(workspaceName));
        }
    }

    /**
     * Return the workspace UUID.
     * @return String The workspace UUID.
     */
    public final String getWorkspaceUUID() {
        return workspaceUUID;
    }

    /**
     * Set the workspace UUID.
     * @param workspaceUUID UUID of the workspace to process.
     */
    public final void setWorkspaceUUID(String workspaceUUID) {
        // Set the workspace UUID
        this.workspaceUUID = workspaceUUID;

        if (dbg.isTrace()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(workspaceUUID));
        }
    }

    /**
     * Return the z/OS source flag.
     * @return boolean is z/OS source flag.
     */
    public final boolean getZOSsrc() {
        return zOSsrc;
    }

    /**
     * Set the z/OS source flag.
     * @param zOSsrc z/OS source flag.
     */
    public void setZOSsrc(boolean zOSsrc) {
        this.zOSsrc = zOSsrc;
        if (dbg.isTrace()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(zOSsrc));
        }
    }

    /**
     * <code>add</code> add a matched composition of name/project/match rules.
     *
     * @param fmr
     *            file metadata rule created by an Ant script.
     */
    public void add(RemoteFileMetadataRule fmr) {
        // The task's debugger is passed to the rule before the rule is stored.
        fmr.setDebugger(dbg);
        this.fileMetadataRule.add(fmr);
    }

}
