/*
 * Runs a rule-driven pass over folder metadata in a repository workspace: each rule pairs a path
 * pattern with a property name, a value and, for the rename task, a new name. doProcess resolves
 * the workspace and its project area, makes sure the shared property resolver holds function,
 * language and resource definitions, validates every rule, filters the workspace components, and
 * loads a folder map for each one into contentList. Subclasses then walk that map in doContentList
 * and hand each folder to processRules. processRules tests the rules with matchMetadataRule, runs
 * the subclass's doProcessItem on one working copy, and commits through a change set that persists
 * across calls.
 */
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

import team.ant.type.RemoteFolderMetadataRule;

/**
 * Base for the Ant tasks that apply folder metadata rules; subclasses supply how contentList is
 * traversed and how a matched folder is changed.
 */
public abstract class AbstractRemoteFolderMetadataTask extends
        AbstractExtensionsTeamTask {
    /**
     * Tag passed to the debug leave call when the folder's path cannot be converted into a string
     * to match against.
     */
    private static final String notMatched = "^matched" ; 
    /**
     * Tag passed to the debug leave call when the rule names a project other than projectName.
     */
    private static final String notProject = "^project" ; 
    protected ITeamRepository repo;
    protected IWorkspaceConnection wsConnection;
    protected boolean importAsis = false ;
    protected boolean preview = false;
    protected boolean zOSsrc = true ;
    protected String workspaceName;
    protected String workspaceUUID;
    protected String commentDate;
    protected String commentText;
    protected String componentName;
    protected String projectArea;
    protected String projectName;
    /**
     * Counts every setErrorText call, so it is incremented once per rule error found during
     * validation.
     */
    private Integer errorCounter = 0;
    /**
     * Gathers all error texts, each on a new line indented by two tabs; getErrorText returns the
     * whole buffer.
     */
    private final StringBuilder errorMessage = new StringBuilder() ;
    /**
     * propertyName, propertyRename and propertyValue hold the values of the rule that matched most
     * recently; matchMetadataRule sets them just before processRules calls doProcessItem.
     */
    protected String propertyName;
    protected String propertyRename;
    protected String propertyValue;
    /**
     * Set lazily by the first commit in processRules and reused by every later commit, so all
     * saved folders go into one change set.
     */
    protected IChangeSetHandle changeSetHandle;
    protected IComponentHandle componentHandle;
    protected Map<String, IPropertyResolver> resolverMap;
    /**
     * Component names to drop (exclude) or keep (include), filled by the comma-splitting setters
     * and applied in setComponentList.
     */
    protected ArrayList<String> exclude = new ArrayList<String>();
    protected ArrayList<String> include = new ArrayList<String>();
    /**
     * One Ant RegularExpression reused for every match; matchMetadataRule resets its pattern
     * before each use.
     */
    protected RegularExpression regexp = new RegularExpression() ;
    /**
     * Per component, the map returned by getComponentFoldersByProject; it is filled in doProcess
     * before doContentList runs.
     */
    protected Map<IComponent, Map<IVersionable, List<IVersionable>>> contentList = new HashMap<IComponent, Map<IVersionable, List<IVersionable>>>();
    /**
     * componentList and comHandleList are index-aligned: entry i of one belongs to entry i of the
     * other.
     */
    protected List<IComponent> componentList = new ArrayList<IComponent>();
    protected List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>();
    /**
     * Rules in the order add() received them; processRules tests them in that order.
     */
    protected List<RemoteFolderMetadataRule> fileMetadataRule = new ArrayList<RemoteFolderMetadataRule>();

    /**
     * Called once by doProcess after contentList is loaded; implementations traverse it and call
     * processRules per folder.
     */
    abstract void doContentList() throws TeamRepositoryException;

    /**
     * Called by processRules for every rule that matches, always with the shared working copy;
     * returning true marks the copy as changed so it is committed.
     */
    abstract boolean doProcessItem(IFolder parent, IVersionable versionable) throws TeamRepositoryException;

    @Override
    public void init() {
        // Fetches the resolver element map from the PropertyResolverItems singleton; a
        // ServiceConfigurationError while doing so becomes a BuildException, so Ant fails the task
        // with a readable message.
        super.init();
        try {
            PropertyResolverItems propertyResolverItemsInstance = PropertyResolverItems.getInstance();
            resolverMap = propertyResolverItemsInstance.getElementMap();
        } catch (ServiceConfigurationError serviceError) {
            throw new BuildException(NLS.bind(Messages.AGM_FILE_LOADER_FAILED, LogString.valueOf(serviceError.getMessage())), serviceError);
        }
    }

    protected void doProcess() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow())
            Debug.enter(dbg, simpleName, mnm);
        repo = getTeamRepository();
        // Workspace lookup order: an explicit UUID wins; with neither UUID nor name, the Ant
        // project property SCM_WORKSPACE_UUID is used; with only a name, the UUID comes from the
        // workspace found by that name.
        if(workspaceUUID == null && workspaceName == null) {
            workspaceUUID = getProject().getProperty(SCMProperties.SCM_WORKSPACE_UUID);
        }
        if(workspaceUUID == null && workspaceName != null ) {
            IWorkspaceHandle workspaceHandle = SCMWorkspace.findWorkspaceHandleByName(repo, workspaceName, monitor, dbg);
            if(workspaceHandle != null) {
                workspaceUUID = workspaceHandle.getItemId().getUuidValue();
            }
        }
        // Every route can leave the UUID null, for example a name that finds no workspace, and
        // this check stops the run there.
        if(!Verification.isNonBlank(workspaceUUID)) {
            throw new TeamRepositoryException(Messages.ARM_FOLDER_REQUIRED_WORKSPACEUUID);
        } 
        // At least one nested rule is required; an empty rule list would make the whole pass do
        // nothing.
        if(fileMetadataRule.size() == 0) {
            throw new TeamRepositoryException(Messages.ARM_FOLDER_REQUIRED_FOLDERMETADATA);
        }
        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getInit(null), dbg);
        }
        wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(repo, workspaceUUID, dbg);
        IProjectAreaHandle projectAreaHandle = null;
        // An explicit projectArea name is looked up directly; otherwise the project area is
        // derived from the process area of a stream the workspace flows with.
        if(projectArea != null) {
            projectAreaHandle = CCMProcessArea.getProjectArea(repo, projectArea, monitor, dbg);
        } else {
            // Take the process area from the first flow target that yields one
            IProcessAreaHandle processAreaHandle = null;
            // Tried in order: default accept, current accept, default deliver, current deliver;
            // any exception in an attempt, such as a flow that is not set, is discarded so the
            // next one is tried.
            try {
                IWorkspaceHandle streamHandle = (IWorkspaceHandle)wsConnection.getFlowTable().getDefaultAcceptFlow().getFlowNode();
                IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                processAreaHandle = streamConnection.getProcessArea(monitor);
            } catch (Exception e) {}

            if(processAreaHandle == null) {
                try {
                    IWorkspaceHandle streamHandle = (IWorkspaceHandle)wsConnection.getFlowTable().getCurrentAcceptFlow().getFlowNode();
                    IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                    processAreaHandle = streamConnection.getProcessArea(monitor);
                } catch (Exception e) {}
            }

            if(processAreaHandle == null) {
                try {
                    IWorkspaceHandle streamHandle = (IWorkspaceHandle)wsConnection.getFlowTable().getDefaultDeliverFlow().getFlowNode();
                    IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                    processAreaHandle = streamConnection.getProcessArea(monitor);
                } catch (Exception e) {}
            }

            if(processAreaHandle == null) {
                try {
                    IWorkspaceHandle streamHandle = (IWorkspaceHandle)wsConnection.getFlowTable().getCurrentDeliverFlow().getFlowNode();
                    IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(repo, streamHandle, dbg);
                    processAreaHandle = streamConnection.getProcessArea(monitor);
                } catch (Exception e) {}
            }

            // None of the four flows gave a process area, so there is nothing to derive the
            // project area from.
            if(processAreaHandle == null) {
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
            }
            // The process area found may be a team area, so its owning project area is what the
            // rest of the run uses.
            IProcessArea processArea = CCMProcessArea.getProcessArea(repo, processAreaHandle, monitor, dbg);
            projectAreaHandle = processArea.getProjectArea();
        }
        if(projectAreaHandle == null) {
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
        }
        // The resolver singleton is filled only once per project area; a second task in the same
        // build for the same area skips this whole block.
        if(!PropertyResolverItems.getInstance().isConfigured(projectAreaHandle)) {
            List<IFunctionDefinition> functions ;
            List<ILanguageDefinition> languages;
            List<IResourceDefinition> resources;
            AbstractInitTask initInstance = null;
            // Any failure obtaining the init task instance is discarded and treated as no
            // instance, which selects the build cache route below.
            try {
                initInstance = AbstractInitTask.getInstance();
            } catch (Exception e) {} 
            if (initInstance != null) {
                // Definitions from the init task instance are copied into new lists before being
                // handed to the resolver.
                functions = new ArrayList<IFunctionDefinition>(initInstance.getFunctionDefinitions().size());
                functions.addAll(initInstance.getFunctionDefinitions());
                languages = new ArrayList<ILanguageDefinition>(initInstance.getLanguageDefinitions().size());
                languages.addAll(initInstance.getLanguageDefinitions());
                resources = new ArrayList<IResourceDefinition>(initInstance.getResourceDefinitions().size());
                resources.addAll(initInstance.getResourceDefinitions());
            } else {
                // Without an init task, the definitions are loaded into the build cache for this
                // project area: datasets with the arguments 0 and 1, then languages, then
                // functions.
                BuildCacheFactoryEE.createDataset(getTeamRepository(), projectAreaHandle, dbg);
                BuildCacheFactoryEE.loadDataset(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 0, dbg);
                BuildCacheFactoryEE.loadDataset(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, 1, dbg);
                BuildCacheFactoryEE.loadLanguage(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg); 
                BuildCacheFactoryEE.loadFunction(getTeamRepository(), projectAreaHandle, ISystemDefinition.Platform.zos, dbg);
                BuildCacheLoad buildCacheLoad = BuildCacheLoad.getInstance();
                // Marks the cache load as finished if a load is still flagged as running, before
                // the cached lists are read back.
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
            // Function, language and resource lists and the project area handle are stored
            // together on the singleton, after which isConfigured reports this area as set up.
            PropertyResolverItems.getInstance().setFunctions(functions);
            PropertyResolverItems.getInstance().setLanguages(languages);
            PropertyResolverItems.getInstance().setResources(resources);
            PropertyResolverItems.getInstance().setProjectAreaHandle(projectAreaHandle);
        }
        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getStep(null, "Validate metadata rules"), dbg);
        }
        // Validation records every failing rule before this point; for example two bad rules leave
        // errorCounter at 2, the total message is bound with 2, and that setErrorText call then
        // raises the counter to 3.
        if(!validateMetadataRule()) {
            setErrorText(NLS.bind(Messages.ARM_FOLDER_INVALID_TOTAL, errorCounter));
            throw new TeamRepositoryException(getErrorText()) ;
        }
        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getStep(null, "Set the component lists"), dbg);
        }
        // Must run before the loop below, which reads the componentList it sets.
        setComponentList();
        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getStep(null, "Get component file list"), dbg);
        }
        // Loads the folder map for every component that survived the include and exclude filters.
        for (IComponent component : componentList) {
            contentList.put(component, SCMComponent.getComponentFoldersByProject(repo, wsConnection, (IComponentHandle)component.getItemHandle(), dbg));
        }
        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getStep(null, "Content list processing"), dbg);
        }
        doContentList();
        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getTerm(null), dbg);
        }        
        if (dbg.isFlow())
            Debug.leave(dbg, simpleName, mnm);
    }

    protected void processRules(IFolder parent, IVersionable versionable) throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow())
            Debug.enter(dbg, simpleName, mnm);
        // One working copy is taken per folder, on the first rule that matches, and shared by all
        // later matching rules, so their changes build up in a single save.
        IVersionable workingCopy = null;
        Boolean mapCreated = false; 
        Boolean mapProcess = false;
        Boolean mapUpdated = false;
        try {
            for (RemoteFolderMetadataRule fmr: fileMetadataRule) {
                if( matchMetadataRule(parent, versionable, fmr) ) {
                    if(mapCreated == false) {
                        workingCopy = (IVersionable) versionable.getWorkingCopy();
                        mapCreated = true;
                    }
                    // mapProcess holds only the last rule's answer; mapUpdated stays true once any
                    // rule reported a change. Example: rules A and B both match, A returns true, B
                    // false, and the folder is still committed once.
                    mapProcess = doProcessItem(parent, workingCopy);
                    if(mapUpdated == false && mapProcess == true) {
                        mapUpdated = true;
                    }
                }
            }
            // In preview mode doProcessItem still runs on the working copy, but nothing is
            // committed.
            if(preview == false && mapUpdated == true) {
                // Relies on componentHandle referring to the folder's component; the workspace's
                // current change set for it is reused, and a new one with commentText is created
                // only when none exists.
                if(changeSetHandle == null) {
                    changeSetHandle = wsConnection.getCurrentChangeSet(componentHandle);
                    if(changeSetHandle == null) {
                        changeSetHandle = wsConnection.createChangeSet(componentHandle, commentText, true, monitor);
                    }
                }
                wsConnection.commit(changeSetHandle, Collections.singletonList(wsConnection.configurationOpFactory().save(workingCopy)), monitor);
            }
        } catch (FileSystemException e) {
            throw new TeamRepositoryException(e);
        } catch (TeamRepositoryException e) {
            throw new TeamRepositoryException(e);
        }
        if (dbg.isFlow())
            Debug.leave(dbg, simpleName, mnm, Boolean.toString(mapUpdated));     
    }

    protected boolean matchMetadataRule(IFolder parent, IVersionable versionable, RemoteFolderMetadataRule fmr) throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow())
            Debug.enter(dbg, simpleName, mnm);
        boolean result = false ;
        Regexp ruleExp = null;
        String toMatch = null;
        // The folder's ancestor path is fetched on every call, even when the project filter below
        // rejects the rule.
        String path = SCMFileUtils.getFileAncestors(wsConnection, componentHandle, versionable, false, monitor, dbg);
        // A rule with no projectName applies to every project; otherwise it must equal the task's
        // projectName, ignoring case.
        if(fmr.getProjectName() == null || fmr.getProjectName().equalsIgnoreCase(projectName)) {
            // zOSsrc chooses which FileUtil helpers turn the rule's match and the folder path into
            // the pattern and string to compare; the other mode also passes projectName to both.
            if(zOSsrc) {
                regexp.setPattern(FileUtil.getZOSsrcPattern(fmr.getMatch()));
                ruleExp = regexp.getRegexp(getProject());
                toMatch = FileUtil.getZOSsrcPath(path);
            } else {
                regexp.setPattern(FileUtil.getProjectPattern(fmr.getMatch(), projectName));
                ruleExp = regexp.getRegexp(getProject());
                toMatch = FileUtil.getProjectPath(path, projectName);
            }
            // A null converted path means the folder is outside what this mode can match, so the
            // rule fails without touching the regexp.
            if(toMatch == null) {
                if (dbg.isFlow())
                    Debug.leave(dbg, simpleName, mnm, notMatched);  
                return result; 
            }
            // On a match the rule's name and value are stored for doProcessItem; the rename is
            // stored only for the rename task, leaving any previous rename in place otherwise.
            if (ruleExp.matches(toMatch)) {
                setPropertyName(fmr.getName());
                setPropertyValue(fmr.getValue());
                if(this instanceof RemoteFolderMetadataRenameTask) {
                    setPropertyRename(fmr.getRename());
                }
                result = true;
            } 
        } else {
            if (dbg.isFlow())
                Debug.leave(dbg, simpleName, mnm, notProject);  
            return result;             
        }
        if (dbg.isFlow())
            Debug.leave(dbg, simpleName, mnm, Boolean.toString(result));     
        return result;                  
    }

    protected boolean validateMetadataRule() {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow())
            Debug.enter(dbg, simpleName, mnm);
        boolean result = true ;
        String match;
        String name;
        String rename;
        // Every rule is checked and every problem recorded, so one run reports all bad rules, not
        // just the first.
        for (RemoteFolderMetadataRule fmr: fileMetadataRule) {
            match = fmr.getMatch();
            // The match attribute is required for every task type.
            if(!Verification.isNonBlank(match) ) {
                setErrorText(Messages.ARM_FOLDER_INVALID_NOMATCH);
                result = false;  
            }
            // The delete task with clean set, the export task and the report task may leave name
            // out; an empty but non-null name still goes through the checks below.
            if ((this instanceof RemoteFolderMetadataDeleteTask && fmr.getName() == null && ((RemoteFolderMetadataDeleteTask)this).getClean()) ||
                (this instanceof RemoteFolderMetadataExportTask && fmr.getName() == null) ||
                (this instanceof RemoteFolderMetadataReportTask && fmr.getName() == null)) {
                //Don't complain if not set
            } else {
                name = fmr.getName();
                if(!Verification.isNonBlank(name) ) {
                    setErrorText(NLS.bind(Messages.ARM_FOLDER_INVALID_NONAME, fmr.getMatch()));
                    result = false;  
                }
                if(name != null) {
                    // A name starting with ${ or $${ is rejected: these are the forms of an Ant
                    // property reference and its escape.
                    if(name.startsWith("${") || name.startsWith("$${")) {
                        setErrorText(NLS.bind(Messages.ARM_FOLDER_INVALID_NAME, fmr.getMatch(), name));
                        result = false;  
                    }
                    // Any whitespace character anywhere in the name fails the rule; for example a
                    // name of two words separated by a space.
                    Pattern p = Pattern.compile("\\s");  
                    Matcher m = p.matcher(name);  
                    if(m.find()) {
                        setErrorText(NLS.bind(Messages.ARM_FOLDER_INVALID_NAMEWS, fmr.getMatch(), name));
                        result = false;  
                    }
                }
            }
            // The rename task needs a rename on every rule, checked with the same three tests as
            // the name.
            if (this instanceof RemoteFolderMetadataRenameTask) {
                rename = fmr.getRename();
                if(!Verification.isNonBlank(rename) ) {
                    setErrorText(NLS.bind(Messages.ARM_FOLDER_INVALID_NORENAME, fmr.getMatch()));
                    result = false;  
                }
                if(rename != null) {
                    if(rename.startsWith("${") || rename.startsWith("$${")) {
                        setErrorText(NLS.bind(Messages.ARM_FOLDER_INVALID_RENAME, fmr.getMatch(), rename));
                        result = false;  
                    }
                    Pattern p = Pattern.compile("\\s");  
                    Matcher m = p.matcher(rename);  
                    if(m.find()) {
                        setErrorText(NLS.bind(Messages.ARM_FOLDER_INVALID_RENAMEWS, fmr.getMatch(), rename));
                        result = false;  
                    }
                }
            } else {
                // Any other task rejects a rule that carries a rename attribute at all.
                if(fmr.getRename() != null) {
                    setErrorText(Messages.ARM_FOLDER_NOTALLOWED_RENAME);
                    result = false;  
                }
            }
        }
        if (dbg.isFlow())
            Debug.leave(dbg, simpleName, mnm, Boolean.toString(result));      
        return result;                  
    }

    protected void setComponentList() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow())
            Debug.enter(dbg, simpleName, mnm);
        // Each handle at index i is expected to match the component at index i of the resolved
        // list, since the filters below copy both lists by the same index.
        List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>(SCMComponent.getComponentByWorkspace(repo, wsConnection, dbg));
        List<IComponent> componentList = new ArrayList<IComponent>(SCMComponent.getComponentList(repo, comHandleList, dbg));
        // Exclude runs before include, so a name in both lists is dropped. Example: components A,
        // B, C with exclude B and include B,C leaves only C.
        if (exclude.size() > 0) {
            List<IComponent> tempComponentList = new ArrayList<IComponent>();
            List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();
            for (int i=0; i<componentList.size(); i++){
                if(!exclude.contains(componentList.get(i).getName())) {
                    tempComponentList.add(componentList.get(i));
                    tempComHandleList.add(comHandleList.get(i));
                }
            }
            componentList = tempComponentList;
            comHandleList = tempComHandleList;
        }
        // A non-empty include list keeps only the components it names; an empty one keeps all that
        // survived the exclude step.
        if (include.size() > 0) {
            List<IComponent> tempComponentList = new ArrayList<IComponent>();
            List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();
            for (int i=0; i<componentList.size(); i++){
                if(include.contains(componentList.get(i).getName())) { 
                    tempComponentList.add(componentList.get(i));
                    tempComHandleList.add(comHandleList.get(i));
                }
            }
            componentList = tempComponentList;
            comHandleList = tempComHandleList;
        }
        for (IComponent component : componentList) {
            if(dbg.isItems()) {
                Debug.items(dbg, simpleName, mnm, "Component", component.getName());
            }
        }
        // Both fields are replaced together only at the end, keeping them aligned for later
        // readers.
        this.componentList = componentList;
        this.comHandleList = comHandleList;
        if (dbg.isFlow())
            Debug.leave(dbg, simpleName, mnm);
    }

    @SuppressWarnings("static-access")
    public String getErrorText() {
        return this.errorMessage.toString(); 
    }

    @SuppressWarnings("static-access")
    protected String getPropertyName() {
        return this.propertyName; 
    } 

    @SuppressWarnings("static-access")
    protected String getPropertyRename() {
        return this.propertyRename; 
    }

    @SuppressWarnings("static-access")
    protected String getPropertyValue() {
        return this.propertyValue; 
    }

    @SuppressWarnings("static-access")
    protected void setErrorText(String errorText) {
        this.errorCounter++; //Keep count of errors
        // Each error starts on its own line with two tabs, so the accumulated text reads as an
        // indented list beneath the total message.
        errorMessage.append(ISystemDefinitionConstants.FORMAT_NEWLINE).append("\t\t").append(errorText);
        if(dbg.isFlow()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(this.errorCounter));
        }
    }

    protected void setPropertyName(String propertyName) {
       this.propertyName = propertyName;
       if(dbg.isFlow()) {
           Debug.inout(dbg, simpleName, new Mnm() {
           }.get(), LogString.valueOf(this.propertyName));
       }
    }

    protected void setPropertyRename(String propertyRename) {
       this.propertyRename = propertyRename;
       if(dbg.isFlow()) {
           Debug.inout(dbg, simpleName, new Mnm() {
           }.get(), LogString.valueOf(this.propertyRename));
       }
    }

    protected void setPropertyValue(String propertyValue) {
       this.propertyValue = propertyValue;
       if(dbg.isFlow()) {
           Debug.inout(dbg, simpleName, new Mnm() {
           }.get(), LogString.valueOf(this.propertyValue));
       }
    }

    /**
     * @return the exclude
     */
    public final ArrayList<String> getExclude() {
        return this.exclude;
    }

    /**
     * @param exclude the exclude to set
     */
    public final void setExclude(String exclude) {
        // Splits on commas without trimming, so the names must match component names exactly; a
        // call replaces, not extends, the earlier list.
        this.exclude = new ArrayList<String>((Arrays.asList(exclude.split(","))));
        if(dbg.isFlow()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(this.exclude));
        }
    }

    /**
     * @return the importAsis
     */
    public final boolean getImportAsis() {
        return this.importAsis;
    }

    /**
     * @param importAsis the importAsis to set
     */
    public final void setImportAsis(boolean importAsis) { 
        this.importAsis = importAsis; 
        if(dbg.isFlow()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(importAsis));
        } 
    }

    /**
     * @return the include
     */
    public final ArrayList<String> getInclude() {
        return this.include;
    }

    /**
     * @param include the include to set
     */
    public final void setInclude(String include) {
        // Same splitting as setExclude; a non-empty list turns on include filtering in
        // setComponentList.
        this.include = new ArrayList<String>((Arrays.asList(include.split(","))));
        if(dbg.isFlow()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(this.include));
        } 
    }

    /**
     * @return the preview
     */
    public final boolean getPreview() {
        return this.preview;
    }
    /**
     * @param preview the preview to set
     */
    public void setPreview(boolean preview) {
        this.preview = preview;
        if(dbg.isFlow()) {
            Debug.inout(dbg, simpleName, new Mnm() { }.get(), LogString.valueOf(preview));
        }
    }

    /**
     * @return the projectArea
     */
    public final String getProjectArea() {
        return this.projectArea;
    }

    /**
     * @param projectArea the projectArea to set
     */
    public final void setProjectArea(String projectArea) {
        this.projectArea = projectArea;
        if(dbg.isFlow()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(projectArea));
        }
    }

    /**
     * @return the workspaceName
     */
    public final String getWorkspaceName() {
        return this.workspaceName;
    }

    /**
     * @param workspaceName the workspaceName to set
     */
    public final void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
        if(dbg.isFlow()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(workspaceName));
        }
    }

    /**
     * @return the workspaceUUID
     */
    public final String getWorkspaceUUID() {
        return this.workspaceUUID;
    }

    /**
     * @param workspaceUUID the workspaceUUID to set
     */
    public final void setWorkspaceUUID(String workspaceUUID) {
        this.workspaceUUID = workspaceUUID;
        if(dbg.isFlow()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(workspaceUUID));
        }
    }

    /**
     * @return the zOSsrc
     */
    public final boolean getZOSsrc() {
        return this.zOSsrc;
    }

    /**
     * @param zOSsrc the zOSsrc to set
     */
    public void setZOSsrc(boolean zOSsrc) {
        this.zOSsrc = zOSsrc;
        if(dbg.isFlow()) {
            Debug.inout(dbg, simpleName, new Mnm() {
            }.get(), LogString.valueOf(zOSsrc));
        }
    }

    /**
     * Add metadata rule.
     * 
     * @param fmr 
     */
    public void add(RemoteFolderMetadataRule fmr) {
        // Gives the rule this task's debugger before storing it, so rules and task log through the
        // same settings.
        fmr.setDebugger(dbg);
        fileMetadataRule.add(fmr);
    }
}
