package team.ant.task;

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

import team.ant.type.RemoteFileMetadataRule;

public abstract class AbstractRemoteFileMetadataTask extends AbstractExtensionsTeamTask {
    /**
     * Tag written to the debug trace when a rule is skipped because the file's path did not
     * resolve for matching.
     */
    private static final String notMatched = "^matched"; //$NON-NLS-1$
    /**
     * Tag written to the debug trace when a rule is skipped because it belongs to another project.
     */
    private static final String notProject = "^project"; //$NON-NLS-1$
    protected ITeamRepository repo;
    protected IWorkspaceConnection wsConnection;
    protected boolean importAsis = false;

    protected boolean preview = false;

    protected boolean zOSsrc = true;

    protected String workspaceName;
    protected String workspaceUUID;

    protected String commentDate;    // Date format
    protected String commentText;    // Comment text for changeset

    protected String componentName;  // Only process this component name
    protected String projectArea;    // Project area name
    protected String projectName;    // Current project name being processed
    protected boolean projectMapped; // Map rules to the project area name
    /**
     * Raised by every setErrorText call and reported in the total when rule validation fails.
     */
    protected Integer errorCounter = 0;  // Number of error message
    /**
     * Counts the rules that carry a project name. It is filled during validateMetadataRule, and
     * doProcess compares it with the rule count to decide whether to map rules by project.
     */
    protected Integer projectCounter = 0;  // Number of project rule entries
    protected final StringBuilder errorMessage = new StringBuilder();

    // Current processing values used by the subclasses
    protected String propertyName;
    protected String propertyRename;
    protected String propertyValue;

    /**
     * Shared by every file the task commits, so all changes of a run go into one change set. It
     * stays null while nothing has been committed.
     */
    protected IChangeSetHandle changeSetHandle;
    /**
     * Both path lookup and change set creation use this handle, so subclasses must set it,
     * together with projectName, before calling processRules.
     */
    protected IComponentHandle componentHandle;

    protected Map<String, IPropertyResolver> resolverMap;

    /* ========================================================================================
     * ArrayLists are used for include/exclude component list
     * ======================================================================================== */
    protected ArrayList<String> exclude = new ArrayList<String>();
    protected ArrayList<String> include = new ArrayList<String>();

    /**
     * One instance is reused, and its pattern is replaced for every rule tested.
     */
    protected RegularExpression regexp = new RegularExpression();

    /**
     * Caches each file's ancestor path so that testing many rules against one file asks the
     * repository only once.
     */
    protected Map<IVersionable, String> pathMap = new HashMap<IVersionable, String>();

    protected Map<IComponent, Map<IVersionable, List<IVersionable>>> contentList = new HashMap<IComponent, Map<IVersionable,List<IVersionable>>>();

    protected List<IComponent>  componentList = new ArrayList<IComponent>();
    protected List<IComponentHandle>  comHandleList = new ArrayList<IComponentHandle>();
    protected List<RemoteFileMetadataRule> fileMetadataRule = new ArrayList<RemoteFileMetadataRule>();
    /**
     * Stays null unless mapProjectRules has run; processRules reads it only when projectMapped is
     * true.
     */
    protected Map<String, List<RemoteFileMetadataRule>> projectMappedRules; // Map containing list of rules for project

    /* ========================================================================================
     * abstract method that must define by each subclasses for specific processing
     * ======================================================================================== */
    /**
     * Process the entire content list to locate matching files
     * @throws TeamRepositoryException when fails
     */
    abstract void doContentList() throws TeamRepositoryException;

    /**
     * Process the team repository item performing actions on file when match and rule
     * @param parent is the top level project folder
     * @param versionable is the team repository item
     * @return true if modified, otherwise false
     * @throws TeamRepositoryException when fails
     */
    abstract boolean doProcessItem(IFolder parent, IVersionable versionable) throws TeamRepositoryException;

    @Override
    public void init() {
        super.init();

        try {
            // Instantiate the property resolvers being supplied with this component.
            PropertyResolverItems propertyResolverItemsInstance = PropertyResolverItems.getInstance();
            // A ServiceConfigurationError means a resolver was missing or found more than once; it
            // is turned into a BuildException so Ant stops the build.
            resolverMap = propertyResolverItemsInstance.getElementMap();
        } catch (ServiceConfigurationError serviceError) {
            // one or more of the property resolvers was not found or found multiple times.
            // Catch the exception and throw a build exception to cause ANT to cleanly stop processing.
            throw new BuildException(
                    NLS.bind(Messages.AGM_FILE_LOADER_FAILED, LogString.valueOf(serviceError.getMessage())),
                    serviceError
            );
        } // end catch
    }

    /**
     * Process builds list and the content list of files for each component and if a rule
     * matches the project structure will process the file (unless preview is true)
     * for matching rule for the file.
     * @throws TeamRepositoryException when fails
     */
    protected void doProcess() throws TeamRepositoryException {

        String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, new String[] { simpleName, mnm });

        // Workspace selection order: an explicit UUID, then a lookup by name, then the Ant project
        // property. The property is read only when neither UUID nor name was given.
        repo = getTeamRepository();

        if (workspaceUUID==null && workspaceName==null)
            workspaceUUID = getProject().getProperty(SCMProperties.SCM_WORKSPACE_UUID);


        // A name that finds no workspace leaves the UUID null, and the check below then fails.
        if (workspaceUUID==null && workspaceName!=null) {
            IWorkspaceHandle workspaceHandle = SCMWorkspace.findWorkspaceHandleByName(repo, workspaceName, monitor, dbg);
            if (workspaceHandle!=null)
                workspaceUUID = workspaceHandle.getItemId().getUuidValue();
        }

        // Blank counts as missing here, just like null.
        if (Verification.isNonBlank(workspaceUUID)==false)
            throw new TeamRepositoryException(Messages.ARM_FILE_REQUIRED_WORKSPACEUUID);

        // At least one rule is required. Without one there is nothing to match.
        if (fileMetadataRule.size()==0)
            throw new TeamRepositoryException(Messages.ARM_FILE_REQUIRED_FILEMETADATA);

        if (dbg.isTimerOn())
            Statistics.logTiming(Statistics.getInit(null), dbg);

        // Get the workspace given the UUID
        wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(repo, workspaceUUID, dbg);

        // Lookup the repository for the current project area
        IProjectAreaHandle projectAreaHandle;
        // An explicit project area name takes precedence over deriving it from the workspace's
        // flow targets.
        if (projectArea != null) {
            projectAreaHandle = CCMProcessArea.getProjectArea(repo, projectArea, monitor, dbg);
        } else {

            // The flow table will be used to determine the project area responsible for the current workspace stream
            IProcessAreaHandle processAreaHandle = null;

            // Flow targets are tried in a fixed order: default accept, current accept, default
            // deliver, then current deliver. The first stream that yields a process area wins, and
            // any exception, such as a missing flow, just moves on to the next.
            try {
                // Use the accept flow destination
                IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getDefaultAcceptFlow().getFlowNode();
                IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                processAreaHandle = streamConnection.getProcessArea(monitor);
            } catch (Exception e) {
                // Ignore if flow does not exist
            }

            // Use the accept current destination
            if (processAreaHandle == null) {
                try {
                    IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getCurrentAcceptFlow().getFlowNode();
                    IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                    processAreaHandle = streamConnection.getProcessArea(monitor);
                } catch (Exception e) {
                    // Ignore if flow does not exist
                }
            }

            // Use the default deliver destination
            if (processAreaHandle == null) {
                try {
                    IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getDefaultDeliverFlow().getFlowNode();
                    IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                    processAreaHandle = streamConnection.getProcessArea(monitor);
                } catch (Exception e) {
                    // Ignore if flow does not exist
                }
            }

            // Use the current deliver destination
            if (processAreaHandle == null) {
                try {
                    IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable().getCurrentDeliverFlow().getFlowNode();
                    IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                    processAreaHandle = streamConnection.getProcessArea(monitor);
                } catch (Exception e) {
                    // Ignore if flow does not exist
                }
            }

            // A process area is needed to continue
            if (processAreaHandle == null)
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);

            // The handle may belong to a team area, so the owning project area is taken from the
            // resolved process area.
            IProcessArea processArea = CCMProcessArea.getProcessArea(repo, processAreaHandle, monitor, dbg);
            projectAreaHandle = processArea.getProjectArea();
        }

        if (projectAreaHandle==null)
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);

        // The definitions are loaded only if PropertyResolverItems is not configured for this project area
        if (! PropertyResolverItems.getInstance().isConfigured(projectAreaHandle)) {

            // Attempt loading from the AbstractInitTask if it was available
            AbstractInitTask initInstance = null;
            // This block runs only when the resolvers are not yet configured for this project
            // area. Definitions already held by an AbstractInitTask are reused if it can be
            // obtained; otherwise they come from the build cache.
            try {
                initInstance = AbstractInitTask.getInstance();
            } catch (Exception e) {
                // Ignore missing AbstractInitTask
            }

            // The enterprise task was not loaded previously
            List<IFunctionDefinition> functions;
            List<ILanguageDefinition> languages;
            List<IResourceDefinition> resources;
            if (initInstance != null) {
                // The definitions are copied into new lists before they are handed to the resolver
                // items.
                functions = new ArrayList<IFunctionDefinition>(initInstance.getFunctionDefinitions().size());
                functions.addAll(initInstance.getFunctionDefinitions());
                languages = new ArrayList<ILanguageDefinition>(initInstance.getLanguageDefinitions().size());
                languages.addAll(initInstance.getLanguageDefinitions());
                resources = new ArrayList<IResourceDefinition>(initInstance.getResourceDefinitions().size());
                resources.addAll(initInstance.getResourceDefinitions());
            } else {

                // Load the systems definitions from the current process area
                BuildCacheFactoryEE.createDataset(this.getTeamRepository(), projectAreaHandle, dbg);
                // Everything is loaded for the z/OS platform only.
                BuildCacheFactoryEE.loadDataset(this.getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 0, dbg);
                BuildCacheFactoryEE.loadDataset(this.getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 1, dbg);
                BuildCacheFactoryEE.loadLanguage(this.getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);
                BuildCacheFactoryEE.loadFunction(this.getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);
                BuildCacheLoad buildCacheLoad = BuildCacheLoad.getInstance();
                // Ends the loading state so that the cache items read below can be served.
                if (buildCacheLoad.isLoading()) buildCacheLoad.loaded();

                // Load the system definition cache item from the process area
                IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheFunction =
                        BuildCacheFactoryEE.getFunction(this.getTeamRepository(), projectAreaHandle);
                IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheLanguage =
                        BuildCacheFactoryEE.getLanguage(this.getTeamRepository(), projectAreaHandle);
                IBuildCacheItem<com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition> buildCacheResource =
                        BuildCacheFactoryEE.getDataset(this.getTeamRepository(), projectAreaHandle);
                functions = new ArrayList<IFunctionDefinition>(buildCacheFunction.getList().size());
                functions.addAll(buildCacheFunction.getList());
                languages = new ArrayList<ILanguageDefinition>(buildCacheLanguage.getList().size());
                languages.addAll(buildCacheLanguage.getList());
                resources = new ArrayList<IResourceDefinition>(buildCacheResource.getList().size());
                resources.addAll(buildCacheResource.getList());
            }

            // Initialize the property resolver items for this build
            PropertyResolverItems.getInstance().setFunctions(functions);
            PropertyResolverItems.getInstance().setLanguages(languages);
            PropertyResolverItems.getInstance().setResources(resources);
            // The resolver items take the functions, languages, resources and the project area
            // that owns them.
            PropertyResolverItems.getInstance().setProjectAreaHandle(projectAreaHandle);
        }

        if (dbg.isTimerOn())
            Statistics.logTiming(Statistics.getStep(null, "Validate metadata rules"), dbg);

        // Validate the defined rules for success processing
        if (! validateMetadataRule()) {
            setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_TOTAL, errorCounter));
            throw new TeamRepositoryException(getErrorText());
        }

        // Need to identify the project mapped rules
        if (fileMetadataRule.size()>64 && fileMetadataRule.size()==projectCounter)
            { mapProjectRules(); projectMapped = true; }

        if (dbg.isTimerOn())
            Statistics.logTiming(Statistics.getStep(null, "Set the component lists"), dbg);

        setComponentList();

        if (dbg.isTimerOn())
            Statistics.logTiming(Statistics.getStep(null, "Get component file list"), dbg);

        /* ===============================================================
         * Process each component in the current workspace
         * =============================================================== */
        for (IComponent component : componentList) {
            // Every selected component's content is loaded before doContentList runs, so
            // subclasses can walk contentList without further lookups.
            contentList.put(component, SCMComponent.getComponentContentByProject(repo, wsConnection, (IComponentHandle)component.getItemHandle(), dbg));
        }

        if (dbg.isTimerOn())
            Statistics.logTiming(Statistics.getStep(null, "Content list processing"), dbg);

        // This is the method for each subclass to perform the action
        doContentList();

        if (dbg.isTimerOn())
            Statistics.logTiming(Statistics.getTerm(null), dbg);

        if (dbg.isFlow()) Debug.leave(dbg, new String[] { simpleName, mnm });
    }

    /**
     * Return the line delimiter from this rule (default is null)
     * @param versionable is the team repository item
     * @param fmr is the selected rule for this processing
     * @return line delimiter from this rule
     * @throws TeamRepositoryException when fails
     */
    protected String doProcessLine(IVersionable versionable, RemoteFileMetadataRule fmr) throws TeamRepositoryException {
        // Null means the line delimiter is left as it is. Subclasses override this to request a
        // delimiter for a matched rule.
        return null;
    }

    /**
     * Return the file content type from this rule (default is null)
     * @param versionable is the team repository item
     * @param fmr is the selected rule for this processing
     * @return file content type from this rule
     * @throws TeamRepositoryException when fails
     */
    protected String doProcessType(IVersionable versionable, RemoteFileMetadataRule fmr) throws TeamRepositoryException {
        // Null means the content type is left as it is. Subclasses override this to request a
        // content type for a matched rule.
        return null;
    }

    /**
     * This method checks for a matching {@link RemoteFileMetadataRule file metadata rule} and
     * if found will call {@link #doProcessItem} to perform the rule action on
     * the file item. For some cases the line delimiter will be processed and updated.
     * @param parent is the parent folder for this project
     * @param versionable is the team repository item
     * @throws TeamRepositoryException when fails
     */
    protected void processRules(IFolder parent, IVersionable versionable) throws TeamRepositoryException {
        String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, new String[] { simpleName, mnm });

        IVersionable workingCopy = null;

        boolean mapCreated = false;
        boolean mapProcess = false;
        boolean mapUpdated = false;

        // The following variables are used for multiple rule matches to define if
        // the process should perform the line delimiter update or content type update.
        // This is done only once.
        String lineDelimit = null;
        String contentType = null;

        // List of rules for this file
        List<RemoteFileMetadataRule> rules = fileMetadataRule;

        // Map directly to project rules
        if (projectMapped) {
            // Project mapping is used only with more than 64 rules, all of them carrying a project
            // name. In that case only the current project's list is tried, and a project with no
            // rules gets an empty list, so nothing matches. The lookup uses the project name
            // exactly as written in the rule.
            if (projectMappedRules.containsKey(projectName))
                rules = projectMappedRules.get(projectName);
            else rules = Collections.emptyList();
        }

        try {
            // Rules are tried in list order, and every matching rule gets applied. The line
            // delimiter and the content type come from the first matching rule that returns a
            // non-null value; later matches never override them.
            for (RemoteFileMetadataRule fmr : rules) {
                if (matchMetadataRule(parent, versionable, fmr)) {

                    // Create this working copy if a rule is matched
                    if (! mapCreated) {
                        // The working copy is created once, on the first match, so every matching
                        // rule edits the same copy and the file is committed once.
                        workingCopy = (IVersionable)versionable.getWorkingCopy();
                        mapCreated = true;
                    }

                    // Perform the process that is defined in the extension for working copy
                    mapProcess = doProcessItem(parent, workingCopy);

                    // doProcessItem's result is overwritten for each rule, but this flag stays
                    // true once any rule reports a change.
                    if (! mapUpdated && mapProcess)
                        mapUpdated = true;

                    // Process the line delimiter with first matching rule
                    lineDelimit = lineDelimit==null ? doProcessLine(workingCopy, fmr):lineDelimit;

                    // Process the content type with the first matching rule
                    contentType = contentType==null ? doProcessType(workingCopy, fmr):contentType;
                }
            }

            // Files was updated by one or more matching rules
            if (! preview && (mapUpdated || lineDelimit!=null || contentType!=null)) {

                // Created once and used for all items modified.
                // Don't create a changeset if no files are updated
                if (changeSetHandle==null) {
                    // In preview mode nothing is committed. Otherwise the component's current
                    // change set is reused if there is one, and a new one is created with
                    // commentText only when none exists.
                    changeSetHandle = wsConnection.getCurrentChangeSet(componentHandle);
                    if (changeSetHandle==null)
                        changeSetHandle = wsConnection.createChangeSet(componentHandle, commentText, true, monitor);
                }

                // The line delimiter is updated through the shareable, the content type
                // on the working copy, which is then committed for the IVersionable

                if (lineDelimit!=null) {
                    // The delimiter is set through the local shareable, not through the working
                    // copy.
                    @SuppressWarnings("unchecked")
                    List<IShareable> shareables = (List<IShareable>)SharingManager.getInstance().findShareables(versionable, monitor);
                    // Is this shareable located in only 1 sandbox
                    if (shareables.size()==1) {
                        // Changed only when the file is shared in exactly one sandbox. With zero
                        // or several, the failure is logged and processing continues.
                        IShareable shareable = shareables.get(0);
                        FileLineDelimiter fileLineDelimiter = FileLineDelimiter.fromString(lineDelimit);
                        IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());
                        operation.setLineDelimiter(shareable, fileLineDelimiter);
                        operation.run(monitor);
                    } else {
                        // The content type update and the commit still go ahead for this file.
                        log(NLS.bind(Messages.ARM_FILE_UPDATE_FAILED_LINEDELIMITER, versionable.getName()));
                    }
                }

                // Update the file item contentType from versionable
                if (contentType!=null)
                    ((IFileItem)workingCopy).setContentType(contentType);

                /* ===============================================================
                 * Commit all changes at once per file versionable
                 * =============================================================== */
                wsConnection.commit(changeSetHandle, Collections.singletonList(wsConnection.configurationOpFactory().save(workingCopy)), monitor);
            }

        } catch (FileSystemException e) {
            // File system failures are rethrown as TeamRepositoryException, the only checked
            // exception callers must handle.
            throw new TeamRepositoryException(e);
        } catch (TeamRepositoryException e) {
            throw new TeamRepositoryException(e);
        }

        if (dbg.isFlow()) Debug.leave(dbg, new String[] { simpleName, mnm, Boolean.toString(mapUpdated) });
    }

    /**
     * Check if the path from the versionable matches the rule expression
     * @param parent is the parent folder for this project
     * @param versionable is the team repository item
     * @param fmr is the process rule to match the versionable's project structure
     * @return if path for versionable matches rule expression return true otherwise false
     * @throws TeamRepositoryException when fails
     */
    protected boolean matchMetadataRule(IFolder parent, IVersionable versionable, RemoteFileMetadataRule fmr) throws TeamRepositoryException {
        String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, new String[] { simpleName, mnm });

        // Every early return leaves the result false.
        boolean result = false;
        Regexp ruleExp = null;
        String toMatch = null;
        String path;

        // Specific rule for a project
        if (fmr.getProjectName()!=null) {
            // Skip if the current project is not same as rule
            if (! fmr.getProjectName().equalsIgnoreCase(projectName)) {
                // Project names are compared ignoring case; a rule without a project name applies
                // to all projects.
                if (dbg.isFlow()) Debug.leave(dbg, new String[] { simpleName, mnm, notProject });
                return result;
            }
        }

        // Paths are computed with componentHandle, so cached entries reflect the component that
        // was current at first lookup.
        if (pathMap.containsKey(versionable)) {
            path = pathMap.get(versionable);
        } else {
            path = SCMFileUtils.getFileAncestors(wsConnection, componentHandle, versionable, false, monitor, dbg);
            pathMap.put(versionable, path);
        }

        // With zOSsrc on, the rule's pattern and the path are both converted to the z/OS source
        // form. Otherwise both are made relative to projectName.
        if (zOSsrc) {
            regexp.setPattern(FileUtil.getZOSsrcPattern(fmr.getMatch()));
            ruleExp = regexp.getRegexp(getProject());
            toMatch = FileUtil.getZOSsrcPath(path);

        } else {
            regexp.setPattern(FileUtil.getProjectPattern(fmr.getMatch(), projectName));
            ruleExp = regexp.getRegexp(getProject());
            toMatch = FileUtil.getProjectPath(path, projectName);
        }

        // A null path means the file does not fit the expected structure, so no rule can match it.
        if (toMatch==null) {
            if (dbg.isFlow()) Debug.leave(dbg, new String[] { simpleName, mnm, notMatched });
            return result;
        }

        // The pattern for this rule matches the current folder and file structure
        if (ruleExp.matches(toMatch)) {

            // Keep the name and value of the matching rule for the subclasses
            setPropertyName(fmr.getName());
            // These fields keep the values of the last matching rule; processRules calls
            // doProcessItem right after a match, and the subclass reads them there.
            setPropertyValue(fmr.getValue());

            // Define the rename value for property entries in ISPF member entries
            if (this instanceof RemoteFileMetadataRenameTask) {
                 // A rename value is taken only by the rename task; other tasks keep whatever was
                 // set earlier.
                 setPropertyRename(fmr.getRename());
            }

            result = true;
        }

        if (dbg.isFlow()) Debug.leave(dbg, new String[] { simpleName, mnm, Boolean.toString(result) });
        return result;
    }

    /**
     * Validate the file metadata rule for the selected options
     * @return true if this rule is valid otherwise false
     */
    protected boolean validateMetadataRule() {
        String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, new String[] { simpleName, mnm });

        boolean result = true;

        // Every rule is checked and all errors are collected, instead of stopping at the first, so
        // the user sees every problem in one run.
        for (RemoteFileMetadataRule fmr : fileMetadataRule) {

            String match = fmr.getMatch();
            // A blank match pattern is rejected for every task type.
            if (Verification.isNonBlank(match)==false) {
                setErrorText(Messages.ARM_FILE_INVALID_NOMATCH);
                result = false;
            }

            // Not required for RemoteFileMetadataDeleteTask when cleaning
            if ((this instanceof RemoteFileMetadataDeleteTask) && fmr.getName()==null && ((RemoteFileMetadataDeleteTask)this).getClean()) {

            // Not required for RemoteFileMetadataExportTask
            } else if ((this instanceof RemoteFileMetadataExportTask) && fmr.getName()==null) {

            // Not required for RemoteFileMetadataReportTask
            } else if ((this instanceof RemoteFileMetadataReportTask) && fmr.getName()==null) {

            } else {

                // Reached by tasks that always need a name, and by the delete task when not
                // cleaning. The export and report tasks, and the delete task when cleaning, come
                // here too whenever a name is given, and such a name is checked the same way.
                String name = fmr.getName();
                if (Verification.isNonBlank(name)==false) {
                    setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_NONAME, fmr.getMatch()));
                    result = false;
                }

                // A name beginning with Ant's property syntax is rejected, whether "${" or the
                // escaped "$${".
                if (name != null && (name.startsWith("${") || name.startsWith("$${"))) {
                    setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_NAME, fmr.getMatch(), name));
                    result = false;
                }

                // Is the name containing whitespace character
                Pattern p = Pattern.compile("\\s"); //$NON-NLS-1$
                // Any whitespace anywhere in the name is rejected, for example "my prop".
                if (name != null) {
                    Matcher m = p.matcher(name);
                    if (m.find()) {
                        setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_NAMEWS, fmr.getMatch(), name));
                        result = false;
                    }
                }
            }

            // Only allowed for the rename task
            if (this instanceof RemoteFileMetadataRenameTask) {
                // The rename task requires a rename value, under the same blank, property syntax
                // and whitespace rules as the name.
                String rename = fmr.getRename();
                if (Verification.isNonBlank(rename)==false) {
                    setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_NORENAME, fmr.getMatch()));
                    result = false;
                }

                if (rename != null && (rename.startsWith("${") || rename.startsWith("$${"))) {
                    setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_RENAME, fmr.getMatch(), rename));
                    result = false;
                }

                // Does the rename containing whitespace character
                Pattern p1 = Pattern.compile("\\s"); //$NON-NLS-1$
                if (rename != null) {
                    Matcher m1 = p1.matcher(rename);
                    if (m1.find()) {
                        setErrorText(NLS.bind(Messages.ARM_FILE_INVALID_RENAMEWS, fmr.getMatch(), rename));
                        result = false;
                    }
                }
            } else if (fmr.getRename()!=null) {
                // Any other task rejects a rule that carries a rename value.
                setErrorText(Messages.ARM_FILE_NOTALLOWED_RENAME);
                result = false;
            }

            // Count the number entries for the project name
            if (fmr.hasProjectName())
                projectCounter = projectCounter + 1;
        }

        if (dbg.isFlow()) Debug.leave(dbg, new String[] { simpleName, mnm, Boolean.toString(result) });
        return result;
    }

    /**
     * When rules are project specific this method maps the lists to their
     * {@link team.ant.type.RemoteFileMetadataRule#getProjectName project name}
     * to optimize lookup performance per project.
     */
    protected void mapProjectRules() {
        String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, new String[] { simpleName, mnm });

        // Rules are grouped by their exact project name, and each group keeps the original rule
        // order, which processRules relies on for first-match precedence.
        projectMappedRules = new HashMap<String, List<RemoteFileMetadataRule>>();

        for (RemoteFileMetadataRule fmr : fileMetadataRule) {
            if (! projectMappedRules.containsKey(fmr.getProjectName()))
                projectMappedRules.put(fmr.getProjectName(), new ArrayList<RemoteFileMetadataRule>());

            projectMappedRules.get(fmr.getProjectName()).add(fmr);
        }

        if (dbg.isFlow()) Debug.leave(dbg, new String[] { simpleName, mnm, LogString.valueOf(projectMappedRules) });
    }

    /**
     * Set the component lists based on workspace and component exclude and include list
     * @throws TeamRepositoryException when fails
     */
    protected void setComponentList() throws TeamRepositoryException {
        String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, new String[] { simpleName, mnm });

        // The handle list and the component list are paired by index, so both filters below keep
        // or drop the same positions in each.
        List<IComponentHandle>  _comHandleList = new ArrayList<IComponentHandle>(
                SCMComponent.getComponentByWorkspace(repo, wsConnection, dbg));

        List<IComponent> _componentList = new ArrayList<IComponent>(
                SCMComponent.getComponentList(repo, _comHandleList, dbg));

        // Exclusion is applied first, then inclusion, both by exact component name. For example,
        // workspace components A, B and C with exclude "B" and include "A,B" leave only A.
        if (exclude.size()>0) {
            // Only want the components that do not contain the exclude list
            List<IComponent> tempComponentList = new ArrayList<IComponent>();
            List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();

            for (int i=0; i<_componentList.size(); i++)
                if (! exclude.contains(_componentList.get(i).getName())) {
                    tempComponentList.add(_componentList.get(i));
                    tempComHandleList.add(_comHandleList.get(i));
                }

            _componentList = tempComponentList;
            _comHandleList = tempComHandleList;
        }
        if (include.size()>0) {
            // Only want the components that also exist in the include list
            List<IComponent> tempComponentList = new ArrayList<IComponent>();
            List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();

            for (int i=0; i<_componentList.size(); i++)
                if (include.contains(_componentList.get(i).getName())) {
                    tempComponentList.add(_componentList.get(i));
                    tempComHandleList.add(_comHandleList.get(i));
                }

            _componentList = tempComponentList;
            _comHandleList = tempComHandleList;
        }

        // Write debug components list for this workspace
        for (IComponent component : _componentList) {
            if (dbg.isItems())
                Debug.items(dbg, new String[] { simpleName, mnm, "Component", component.getName() });
        }

        // Both lists are replaced together so they stay the same length and order.
        componentList = _componentList;
        comHandleList = _comHandleList;

        if (dbg.isFlow()) Debug.leave(dbg, new String[] { simpleName, mnm });
    }

    /**
     * When errors detected it returns a formatted list of errors than can be used by the subclasses for any extra details
     * @return a formatted list of errors
     */
    public String getErrorText() {
        return errorMessage.toString();
    }

    /**
     * Return the metadata property name
     * @return the metadata property name
     */
    protected String getPropertyName() {
        return propertyName;
    }

    /**
     * Return the metadata property rename
     * @return the metadata property rename
     */
    protected String getPropertyRename() {
        return propertyRename;
    }

    /**
     * Return the metadata property value
     * @return the metadata property value
     */
    protected String getPropertyValue() {
        return propertyValue;
    }

    /**
     * This method is used by the rule validation to increment the error counter and add errorText to errorMessage
     * @param errorText is the message being added to the list of errors
     */
    protected void setErrorText(String errorText) {
        // Each error starts on a new line with two tabs of indent, and the counter feeds the total
        // in the failure message.
        errorCounter = errorCounter + 1;
        errorMessage.append(ISystemDefinitionConstants.FORMAT_NEWLINE).append("\t\t").append(errorText); //$NON-NLS-1$
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(errorCounter) });
    }

    /**
     * Set the metadata property name
     * @param propertyName is the metadata for the property key
     */
    protected void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(this.propertyName) });
    }

    /**
     * Set the metadata property rename
     * @param propertyRename is the metadata for the rename value
     */
    protected void setPropertyRename(String propertyRename) {
        this.propertyRename = propertyRename;
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(this.propertyRename) });
    }

    /**
     * Set the metadata property value
     * @param propertyValue is the metadata for the property value
     */
    protected void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(this.propertyValue) });
    }

    /* ================================================================================================
     * Access methods
     * ================================================================================================ */
    /**
     * Returns the defined component exclude list within a project area
     * @return the defined component exclude list within a project area
     */
    public final ArrayList<String> getExclude() {
        return exclude;
    }

    /**
     * Sets the defined component exclude list within a project area
     * @param exclude is the defined component exclude list within a project area
     */
    public final void setExclude(String exclude) {
        // The list is split on commas without trimming, so "A, B" yields " B", which matches no
        // component named B. A null argument fails on split.
        this.exclude = new ArrayList<String>(Arrays.asList(exclude.split(",")));
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(this.exclude) });
    }

    /**
     * Returns the value of importAsis, true or false.
     * @return the value of importAsis
     */
    public final boolean getImportAsis() {
        return importAsis;
    }

    /**
     * Sets the value of importAsis, true or false.
     * @param importAsis is the value of importAsis
     */
    public final void setImportAsis(boolean importAsis) {
        this.importAsis = importAsis;
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(importAsis) });
    }

    /**
     * Returns the defined component include list within a project area
     * @return the defined component include list within a project area
     */
    public final ArrayList<String> getInclude() {
        return include;
    }

    /**
     * Sets the defined component include list within a project area
     * @param include is the defined component include list
     */
    public final void setInclude(String include) {
        // The list is split on commas without trimming. An empty string yields a single empty
        // entry, so only a component with an empty name would pass the include filter.
        this.include = new ArrayList<String>(Arrays.asList(include.split(",")));
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(this.include) });
    }

    /**
     * Specify if you would like to preview the changes made when processing files metadata
     * @return true if preview changes performed when processing files metadata
     */
    public final boolean getPreview() {
        return preview;
    }

    /**
     * Specify if you would like to preview the changes made when processing files metadata
     * @param preview set the preview option used when processing files metadata
     */
    public void setPreview(boolean preview) {
        this.preview = preview;
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(preview) });
    }

    /**
     * Specify the project area to be used to locate the defined process rules.
     * When no project are is defined it will be determined by the stream
     * @return the project area to be used to locating the defined process rules
     */
    public final String getProjectArea() {
        return projectArea;
    }

    /**
     * Specify the project area to be used to locate the defined process rules.
     * When no project are is defined it will be determined by the stream
     * @param projectArea is the project area to be used to locate the defined process rules
     */
    public final void setProjectArea(String projectArea) {
        this.projectArea = projectArea;
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(projectArea) });
    }

    /**
     * Specify the workspace name to be used when processing files with file metadata rules
     * @return the workspace name to be processed
     */
    public final String getWorkspaceName() {
        return workspaceName;
    }

    /**
     * Specify the workspace name to be used when processing files with file metadata rules
     * @param workspaceName is the name of the workspace to be processed
     */
    public final void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(workspaceName) });
    }

    /**
     * Specify the workspace uuid to be used when processing files with file metadata rules
     * @return the workspace uuid to be processed
     */
    public final String getWorkspaceUUID() {
        return workspaceUUID;
    }

    /**
     * Specify the workspace uuid to be used when processing files with file metadata rules
     * @param workspaceUUID is the name of the workspace to be processed using the uuid
     */
    public final void setWorkspaceUUID(String workspaceUUID) {
        this.workspaceUUID = workspaceUUID;
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(workspaceUUID) });
    }

    /**
     * Returns whether file paths are matched as zOS source filesystem paths (default is true)
     * @return true when matching zOS source paths, false when matching project paths
     */
    public final boolean getZOSsrc() {
        return zOSsrc;
    }

    /**
     * Sets whether file paths are matched as zOS source filesystem paths (default is true)
     * @param zOSsrc true to match zOS source paths, false to match project paths
     */
    public void setZOSsrc(boolean zOSsrc) {
        this.zOSsrc = zOSsrc;
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new Mnm() {}.get(), LogString.valueOf(zOSsrc) });
    }

    /**
     * Adds a rule to the file metadata rules. The rule receives the debugger of this task.
     * @param fmr is the rule defining the capabilities and conditions required to process
     */
    public void add(RemoteFileMetadataRule fmr) {
        // Rules are kept in the order added, and that order decides which match wins for line
        // delimiter and content type.
        fmr.setDebugger(dbg);
        fileMetadataRule.add(fmr);
    }
}
