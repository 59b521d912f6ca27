/*
 * Base Ant task that applies nested metadata rules to the files of an SCM workspace. doExecute
 * takes the workspace UUID from the attribute or from a project property and requires at least one
 * rule. It then connects, validates every rule while collecting error text, and builds the
 * component list by applying exclude and then include. Next it loads the files of each component
 * into contentList and hands control to the subclass's doContentList. processRules works on one
 * file: each rule that matches copies its name, value and rename into shared fields, which
 * doProcessItem reads. The resulting property map is written back at most once.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.ant.task.AbstractTeamBuildTask;
import com.ibm.team.build.extensions.client.util.EclipseWorkspace;
import com.ibm.team.build.extensions.client.util.SCMComponent;
import com.ibm.team.build.extensions.client.util.SCMProperties;
import com.ibm.team.build.extensions.client.util.SCMWorkspace;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.GlobalFileMetadataRule;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.types.RegularExpression;
import org.apache.tools.ant.util.regexp.Regexp;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public abstract class AbstractGlobalFileMetadataTask extends AbstractTeamBuildTask implements IDebugAnt {
    
    /**
     * A cached connection; getTeamRepository replaces it when it is null or logged out.
     */
    private ITeamRepository repo;
    protected IWorkspaceConnection wsConnection;
    protected IWorkspaceRoot wsRoot;
    protected NullProgressMonitor monitor;
    protected DebuggerAnt dbg;
    protected String simpleName;
    /**
     * When true, processRules starts the new map empty, so any property that doProcessItem does
     * not put back is dropped when the map is written.
     */
    protected boolean clean;
    protected String workspaceUUID;
    protected String componentName;
    /**
     * matchMetadataRule compares this value, ignoring case, against a rule's project name; if this
     * value is null, no rule that names a project can match.
     */
    protected String projectName;
    /**
     * setErrorText increments this counter once per message; it is bound into the total message
     * when validation fails.
     */
    private Integer errorCounter = 0;
    private final StringBuilder errorMessage = new StringBuilder();
    /**
     * matchMetadataRule overwrites these three fields on every match, so they always hold the
     * values of the most recently matched rule while doProcessItem runs.
     */
    protected String propertyName;
    protected String propertyRename;
    protected String propertyValue;
    /**
     * Component names come from splitting the attribute on commas; an empty list means no
     * filtering.
     */
    protected ArrayList<String> exclude = new ArrayList<String>();
    protected ArrayList<String> include = new ArrayList<String>();
    /**
     * A single Ant RegularExpression is shared, and its pattern is replaced for each rule tested.
     */
    protected RegularExpression regexp = new RegularExpression();
    /**
     * Maps each component to its versionables and their local files; doExecute fills it before
     * doContentList runs.
     */
    protected Map<IComponent, Map<IVersionable, List<File>>> contentList = new HashMap<IComponent, Map<IVersionable, List<File>>>();
    /**
     * These two lists are kept parallel, so index i of each refers to the same component after
     * setComponentList.
     */
    protected List<IComponent> componentList = new ArrayList<IComponent>();
    protected List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>();
    protected List<GlobalFileMetadataRule> fileMetadataRule = new ArrayList<GlobalFileMetadataRule>();
    
    

    /* ---------------------------------------------------------
     * 
     * init
     * 
     * ---------------------------------------------------------
     */
    
    @Override
    public void init() {
        super.init();
    }
        
    /* ---------------------------------------------------------
     * 
     * collectAntAttributes
     * 
     * ---------------------------------------------------------
     */
    protected void collectAntAttributes(List attributes) {
        
        
        
    }

    
    /* ---------------------------------------------------------
     * 
     * abstract methods
     * 
     * ---------------------------------------------------------
     */

    abstract  void doContentList() throws TeamRepositoryException;
    /**
     * It receives the current properties and the mutable new map; a true result makes processRules
     * write the new map back.
     */
    abstract boolean doProcessItem(File file, Map<String, String> propertyMap, Map<String, String> newPropertyMap) throws TeamRepositoryException;
    
    
    
    /* =========================================================
     * 
     * 
     *             Task execute methods
     * 
     * 
     * =========================================================
     */

    
    
    /* ---------------------------------------------------------
     * 
     * doExecute
     * 
     * ---------------------------------------------------------
     */
    protected void doExecute() throws TeamRepositoryException {

        Debug.enter(dbg, simpleName);
        
        // An explicit attribute takes precedence over the SCM workspace UUID project property.
        if (workspaceUUID == null) {
            workspaceUUID = getProject().getProperty(SCMProperties.SCM_WORKSPACE_UUID);
        }
        if (!Verification.isNonBlank(workspaceUUID)) {
            throw new TeamRepositoryException(Messages.AGM_FILE_REQUIRED_WORKSPACEUUID);
        }
        // An empty rule list fails before any connection is made.
        if (fileMetadataRule.size() == 0) {
            throw new TeamRepositoryException(Messages.AGM_FILE_REQUIRED_FILEMETADATA);
        }

        // The workspace root is needed later by processRules to turn file paths into Eclipse
        // resources.
        wsRoot = EclipseWorkspace.getWorkspaceRoot();

        // nullProgressMonitor
        monitor = new NullProgressMonitor();

        // initialize the workspace connection
        wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(getTeamRepository(),workspaceUUID,dbg);        

        // Validation checks every rule before returning, so the thrown text lists every problem;
        // for example, three bad rules give a total bound with 3 and three indented lines.
        if (!validateMetadataRule()) {
            setErrorText(NLS.bind(Messages.AGM_FILE_INVALID_TOTAL, errorCounter)); // $NON-NLS-0$
            throw new TeamRepositoryException(getErrorText());
        }
        
        // Components are filtered first, so files of excluded components are never fetched.
        setComponentList();
        
        for (IComponent component: componentList) {
            // Files are fetched per component using its item handle, and the result is keyed by
            // that component.
            contentList.put(component, SCMComponent.getComponentFilesByProjectAsFiles(getTeamRepository(), wsConnection, (IComponentHandle)component.getItemHandle(), dbg));
        }

        // The subclass walks contentList from here.
        doContentList();

        Debug.leave(dbg, simpleName);
    }

    
    
    /* ---------------------------------------------------------
     * 
     * getTeamRepository (falls back to the init task's repository)
     * 
     * ---------------------------------------------------------
     */
    @Override
    protected ITeamRepository getTeamRepository() throws TeamRepositoryException {
        // A cached repository is reused only while it is logged in. Clearing it first means that
        // if the superclass lookup throws (the exception is swallowed), the stale value is not
        // kept and the init task's repository is used instead.
        if (repo == null || !repo.loggedIn()) {
            repo = null;
            try {
                repo = super.getTeamRepository();
            } catch (Exception e) {}
            if (repo == null) {
                repo = AbstractInitTask.getInstance().getTeamRepository();
            }
        }
        return repo;
    }

    
    
    /* ---------------------------------------------------------
     * 
     * processRules (process every file to check for rules)
     * 
     * ---------------------------------------------------------
     */
    protected void processRules(File file) throws TeamRepositoryException, IOException {
        String methodName = new MethodName(){}.getName();

        Debug.enter(dbg, simpleName, methodName);
        
        // The canonical path is mapped to an Eclipse workspace file; its IShareable adapter is
        // what gives read and write access to SCM metadata properties.
        String path = file.getCanonicalPath();
        IPath sourceFilePath = new Path(path);
        IResource eclipseResource = wsRoot.getFileForLocation(sourceFilePath);
        IShareable sourceShareable = (IShareable)eclipseResource.getAdapter(IShareable.class);
        
        Map<String, String> propertyMap = null;
        Map<String, String> newPropertyMap = null;
        // These flags make sure properties are fetched at most once per file even when several
        // rules match, and that the write happens only if some rule changed something.
        Boolean mapCreated = false;
        Boolean mapProcess = false;
        Boolean mapUpdated = false;
        
        try {
            // Every rule is tried in order. doProcessItem runs once per match on the same pair of
            // maps, so the changes from successive matches add up.
            for (GlobalFileMetadataRule fmr: fileMetadataRule) {
                if (matchMetadataRule(file, fmr)) {
                    
                    if (!mapCreated) {
                        // get the metadata properties
                        IMetadataProperties versionableProperties = sourceShareable.getMetadataProperties(monitor);
                        // create a property map and get the current properties
                        propertyMap = versionableProperties.getCurrentProperties();
                        // if not replace this map, set the new property map with current
                        newPropertyMap = new HashMap<String,String>();
                        // Without clean, existing properties carry over; for example, a file with
                        // {a=1} whose matching rule sets b=2 ends up with {a=1, b=2}.
                        if (!clean) {
                            newPropertyMap.putAll(propertyMap);
                        }
                        mapCreated = true;
                    }

                    mapProcess = doProcessItem(file, propertyMap, newPropertyMap);
                    // Once set, this flag stays true; for example, if rule A returns true and rule
                    // B returns false, the map is still written.
                    if (!mapUpdated && mapProcess) {
                        mapUpdated = true;
                    }
                    
                }
            }

            // if there's properties to process
            if (mapUpdated) {
                // create Change Properties Dilemma Handler
                ChangePropertiesDilemmaHandler cpdh = new ChangePropertiesDilemmaHandler();
                // create operation
                IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(cpdh);
                // set all properties
                operation.setProperties(sourceShareable, newPropertyMap);
                // run
                operation.run(monitor);
            }

        } catch (FileSystemException e) {
            // Both failure types are rethrown wrapped in a new TeamRepositoryException.
            throw new TeamRepositoryException(e);
        } catch (TeamRepositoryException e) {
            throw new TeamRepositoryException(e);
        }

        Debug.leave(dbg, simpleName, methodName, mapUpdated);
        
    }

    
    
    /* ---------------------------------------------------------
     * 
     * matchMetadataRule (process every file to check for rules)
     * 
     * ---------------------------------------------------------
     */
    protected boolean matchMetadataRule(File file, GlobalFileMetadataRule fmr) {
        String methodName = new MethodName(){}.getName();

        Debug.enter(dbg, dbg.debugLevel, simpleName, methodName);
        
        boolean result = false;
        
        // A rule that names a project applies only to the matching project, ignoring case; a rule
        // with no project name applies everywhere.
        if (fmr.getProjectName() != null) {
            if (!fmr.getProjectName().equalsIgnoreCase(projectName)) {
                return result;
            }
        }

        // The shared expression is reset before each test, so the pattern belongs to the rule
        // being checked.
        regexp.setPattern(fmr.getMatch());
        Regexp ruleExp = regexp.getRegexp(getProject());
        // Only the immediate folder and the file name are matched; for example, /ws/proj/src/a.cbl
        // is tested as "src/a.cbl".
        String toMatch = file.getParentFile().getName() + '/' + file.getName();
        if (ruleExp.matches(toMatch)) {
            // Storing the rule's values here is how doProcessItem learns what to apply for this
            // match.
            setPropertyName(fmr.getName());
            setPropertyValue(fmr.getValue());
            // Only the rename task carries the rename value forward.
            if (this instanceof GlobalFileMetadataRenameTask) {
                setPropertyRename(fmr.getRename());
            }
            result = true;
        }
        
        Debug.leave(dbg, dbg.debugLevel, simpleName, methodName,result);
        
        return result;
        
    }
    
    
    /* ---------------------------------------------------------
     * 
     * validateMetadataRule
     * 
     * ---------------------------------------------------------
     */
    protected boolean validateMetadataRule() {
        String methodName = new MethodName(){}.getName();

        Debug.enter(dbg, simpleName, methodName);
        
        boolean result = true;
        
        // No check exits early; each failure appends its own message, and any single failure makes
        // the result false.
        for (GlobalFileMetadataRule fmr: fileMetadataRule) {

            String match = fmr.getMatch();
            // Every task type, including the report task, needs a non-blank match pattern.
            if (!Verification.isNonBlank(match)) {
                setErrorText(Messages.AGM_FILE_INVALID_NOMATCH);
                result = false;
            }

            // The report task skips all of the name checks below.
            if (!(this instanceof GlobalFileMetadataReportTask)) {

                String name = fmr.getName();
                if (!Verification.isNonBlank(name)) {
                    setErrorText(NLS.bind(Messages.AGM_FILE_INVALID_NONAME, fmr.getMatch())); // $NON-NLS-0$
                    result = false;
                }
                
                // If they are variable properties
                if (name != null && (name.startsWith("${") || name.startsWith("$${"))) { // $NON-NLS-0$ $NON-NLS-1$ $NON-NLS-2$
                    setErrorText(NLS.bind(Messages.AGM_FILE_INVALID_NAME, fmr.getMatch(), name)); // $NON-NLS-0$
                    result = false;
                }
                
                // check whitespace in property name
                Pattern p = Pattern.compile("\\s"); // $NON-NLS-0$
                // Any whitespace character anywhere fails the rule; for example, "my prop" is
                // rejected.
                if (name != null) {
                    Matcher m = p.matcher(name);
                    if (m.find()) {
                        setErrorText(NLS.bind(Messages.AGM_FILE_INVALID_NAMEWS, fmr.getMatch(), name)); // $NON-NLS-0$
                        result = false;
                    }
                }
                
            }
                
            // The rename task applies the same blank, prefix and whitespace checks to the rename
            // value.
            if (this instanceof GlobalFileMetadataRenameTask) {
                
                String rename = fmr.getRename();
                if (!Verification.isNonBlank(rename)) {
                    setErrorText(NLS.bind(Messages.AGM_FILE_INVALID_NORENAME, fmr.getMatch())); // $NON-NLS-0$
                    result = false;
                }
                
                // If they are variable properties
                if (rename != null && (rename.startsWith("${") || rename.startsWith("$${"))) { // $NON-NLS-0$ $NON-NLS-1$ $NON-NLS-2$
                    setErrorText(NLS.bind(Messages.AGM_FILE_INVALID_RENAME, fmr.getMatch(), rename)); // $NON-NLS-0$
                    result = false;
                }
                
                // check whitespace in property rename
                Pattern p = Pattern.compile("\\s"); // $NON-NLS-0$
                if (rename != null) {
                    Matcher m = p.matcher(rename);
                    if (m.find()) {
                        setErrorText(NLS.bind(Messages.AGM_FILE_INVALID_RENAMEWS, fmr.getMatch(), rename)); // $NON-NLS-0$
                        result = false;
                    }
                }

                
            } else {
            
                // Other tasks reject any non-null rename, even an empty one.
                if (fmr.getRename() != null) {
                    setErrorText(Messages.AGM_FILE_NOTALLOWED_RENAME);
                    result = false;
                }
                
            }
            
        }
        
        Debug.leave(dbg, simpleName, methodName, result);
        return result;
    }

    
    
    /* ---------------------------------------------------------
     * 
     * setComponentList (sets a list of Components in the workspace)
     * 
     * ---------------------------------------------------------
     */
    protected void setComponentList() throws TeamRepositoryException {
        String methodName = new MethodName(){}.getName();

        Debug.enter(dbg, simpleName, methodName);
        
        // These locals shadow the fields, which are replaced only at the end. The index-based
        // filtering below pairs element i of each list, so both lists must be in the same order.
        List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>(SCMComponent.getComponentByWorkspace(getTeamRepository(), wsConnection, dbg));
        List<IComponent> componentList = new ArrayList<IComponent>(SCMComponent.getComponentList(getTeamRepository(), comHandleList, dbg));
        
        // Exclude runs before include, so a name in both lists is dropped; for example, exclude
        // "A" with include "A,B" keeps only B. Names are compared exactly.
        if (exclude.size() > 0) {
            List<IComponent> tempComponentList = new ArrayList<IComponent>();
            List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();
            for (int i=0; i < componentList.size(); i++) {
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
            for (int i=0; i < componentList.size(); i++) {
                if (include.contains(componentList.get(i).getName())) {
                    tempComponentList.add(componentList.get(i));
                    tempComHandleList.add(comHandleList.get(i));
                }
            }
            componentList = tempComponentList;
            comHandleList = tempComHandleList;
        }
        
        for (IComponent component: componentList) {
            Debug.items(dbg, simpleName, methodName, "Component", component.getName());
        }
        
        // The fields are replaced only after both filters have run.
        this.componentList = componentList;
        this.comHandleList = comHandleList;
        
        Debug.lvmth(dbg, simpleName, methodName);
        
    }

    
    
    /* =========================================================
     * 
     * 
     *             Getter and Setter methods
     * 
     * 
     * =========================================================
     */

    
    
    /* ---------------------------------------------------------
     * 
     * getErrorText
     * 
     * ---------------------------------------------------------
     */
    public String getErrorText(){
        // Each message is on its own line with two leading tabs, in the order the messages were
        // added.
        return this.errorMessage.toString();
    }

    
    /* ---------------------------------------------------------
     * 
     * getPropertyName
     * 
     * ---------------------------------------------------------
     */
    protected String getPropertyName(){
        return this.propertyName;
    }

    
    /* ---------------------------------------------------------
     * 
     * getPropertyRename
     * 
     * ---------------------------------------------------------
     */
    protected String getPropertyRename(){
        return this.propertyRename;
    }
    
    
    /* ---------------------------------------------------------
     * 
     * getPropertyValue
     * 
     * ---------------------------------------------------------
     */
    protected String getPropertyValue(){
        return this.propertyValue;
    }
    
    
    /* ---------------------------------------------------------
     * 
     * setErrorText
     * 
     * ---------------------------------------------------------
     */
    protected void setErrorText(String errorText) {
        // Besides appending the message, each call adds one to the error count used in the total
        // message.
        errorCounter ++;
        errorMessage.append(ISystemDefinitionConstants.FORMAT_NEWLINE).append("\t\t").append(errorText); // $NON-NLS-0$ $NON-NLS-2$
        Debug.inout(dbg, simpleName, new MethodName(){}.getName(), errorCounter.intValue());
    }

    
    /* ---------------------------------------------------------
     * 
     * setPropertyName
     * 
     * ---------------------------------------------------------
     */
    protected void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
        Debug.inout(dbg, dbg.debugLevel, simpleName, new MethodName(){}.getName(), this.propertyName);
    }

    
    /* ---------------------------------------------------------
     * 
     * setPropertyRename
     * 
     * ---------------------------------------------------------
     */
    protected void setPropertyRename(String propertyRename) {
        this.propertyRename = propertyRename;
        Debug.inout(dbg, dbg.debugLevel, simpleName, new MethodName(){}.getName(), this.propertyRename);
    }

    
    /* ---------------------------------------------------------
     * 
     * setPropertyValue
     * 
     * ---------------------------------------------------------
     */
    protected void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
        Debug.inout(dbg, dbg.debugLevel, simpleName, new MethodName(){}.getName(), this.propertyValue);
    }

    
    /* ---------------------------------------------------------
     * 
     * add (create Rule from Nested Element GlobalFileMetadataRule)
     * 
     * ---------------------------------------------------------
     */
    public void add(GlobalFileMetadataRule fmr) {
        // The rule is given the task's debugger when it is added, so dbg must already be set by
        // then.
        fmr.setDebugger(dbg);
        this.fileMetadataRule.add(fmr);
    }
    
    
    /* =========================================================
     * 
     * 
     *             IDebugAnt methods
     * 
     * 
     * =========================================================
     */

    
        
    /* ---------------------------------------------------------
     * 
     * IDebugAnt setDebugOn
     * 
     * ---------------------------------------------------------
     */
    public final void setDebugOn(Boolean debugOn) {
        // These IDebugAnt accessors read and write dbg directly, so dbg must be assigned before
        // Ant applies any debug attribute.
        dbg.debugOn = debugOn;
    }
    
    
    /* ---------------------------------------------------------
     * 
     * IDebugAnt setTimerOn
     * 
     * ---------------------------------------------------------
     */
    public final void setTimerOn(Boolean timerOn) {
        dbg.timerOn = timerOn;
    }
    
    
    /* ---------------------------------------------------------
     * 
     * IDebugAnt setDebug
     * 
     * ---------------------------------------------------------
     */
    public final void setDebug(Boolean debug) {
        dbg.debug = debug;
    }
    
    
    /* ---------------------------------------------------------
     * 
     * IDebugAnt setItems
     * 
     * ---------------------------------------------------------
     */
    public final void setItems(Boolean items) {
        dbg.items = items;
    }
    
    
    /* ---------------------------------------------------------
     * 
     * IDebugAnt setTimer
     * 
     * ---------------------------------------------------------
     */
    public final void setTimer(Boolean timer) {
        dbg.timer = timer;
    }
    
    
    /* ---------------------------------------------------------
     * 
     * IDebugAnt setTrace
     * 
     * ---------------------------------------------------------
     */
    public final void setTrace(Boolean trace) {
        dbg.trace = trace;
    }
    
    
    /* ---------------------------------------------------------
     * 
     * IDebugAnt isDebugOn
     * 
     * ---------------------------------------------------------
     */
    public final Boolean isDebugOn() {
        return dbg.debugOn;
    }
    
    
    /* ---------------------------------------------------------
     * 
     * IDebugAnt isTimerOn
     * 
     * ---------------------------------------------------------
     */
    public final Boolean isTimerOn() {
        return dbg.timerOn;
    }
    
    
    /* ---------------------------------------------------------
     * 
     * IDebugAnt isDebug
     * 
     * ---------------------------------------------------------
     */
    public final Boolean isDebug() {
        return dbg.debug;
    }
    
    
    /* ---------------------------------------------------------
     * 
     * IDebugAnt isItems
     * 
     * ---------------------------------------------------------
     */
    public final Boolean isItems() {
        return dbg.items;
    }
    
    
    /* ---------------------------------------------------------
     * 
     * IDebugAnt isTimer
     * 
     * ---------------------------------------------------------
     */
    public final Boolean isTimer() {
        return dbg.timer;
    }
    
    
    /* ---------------------------------------------------------
     * 
     * IDebugAnt isTrace
     * 
     * ---------------------------------------------------------
     */
    public final Boolean isTrace() {
        return dbg.trace;
    }

    
    /* =========================================================
     * 
     * 
     *             Scope methods
     * 
     * 
     * =========================================================
     */

        
    /* ---------------------------------------------------------
     * 
     * getExclude
     * 
     * ---------------------------------------------------------
     */
    protected final ArrayList<String> getExclude() {
        return exclude;
    }
    
    
    /* ---------------------------------------------------------
     * 
     * setExclude
     * 
     * ---------------------------------------------------------
     */
    public final void setExclude(String exclude) {
        // The whole list is replaced; the value is split on commas without trimming, so "A, B"
        // gives "A" and " B".
        this.exclude = new ArrayList<String>(Arrays.asList(exclude.split(","))); // $NON-NLS-0$
        Debug.inout(dbg, simpleName, new MethodName(){}.getName(), this.exclude.toString());
    }
    
    
    /* ---------------------------------------------------------
     * 
     * getInclude
     * 
     * ---------------------------------------------------------
     */
    protected final ArrayList<String> getInclude() {
        return include;
    }
    
    
    /* ---------------------------------------------------------
     * 
     * setInclude
     * 
     * ---------------------------------------------------------
     */
    public final void setInclude(String include) {
        // The list is parsed the same way as exclude; a non-empty list keeps only the components
        // named in it.
        this.include = new ArrayList<String>(Arrays.asList(include.split(","))); // $NON-NLS-0$
        Debug.inout(dbg, simpleName, new MethodName(){}.getName(), this.include.toString());
    }
    
    
    /* ---------------------------------------------------------
     * 
     * getWorkspaceUUID
     * 
     * ---------------------------------------------------------
     */
    protected final String getWorkspaceUUID() {
        return this.workspaceUUID;
    }
    
    
    /* ---------------------------------------------------------
     * 
     * setWorkspaceUUID
     * 
     * ---------------------------------------------------------
     */
    public final void setWorkspaceUUID(String workspaceUUID) {
        this.workspaceUUID = workspaceUUID;
        Debug.inout(dbg, simpleName, new MethodName(){}.getName(), this.workspaceUUID);
    }

    

    
}
