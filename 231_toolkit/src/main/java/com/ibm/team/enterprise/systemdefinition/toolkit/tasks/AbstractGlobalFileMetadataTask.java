/*
 * Runs a rule-driven update of file metadata properties over the files of a repository workspace,
 * as the shared base of several Ant tasks. doProcess resolves the workspace and project area,
 * primes the shared property resolvers once per project area, validates every rule, and filters
 * the workspace components through the include and exclude lists. It then fills contentList with
 * each component's files and hands control to the subclass's doContentList. processRules handles
 * one file: each matching rule records its name, value and rename in shared fields, which
 * doProcessItem then reads. The changed properties are written back unless preview is set, and
 * rule errors accumulate through setErrorText.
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
 * This class is the abstract class for file metadata tasks
 */
public abstract class AbstractGlobalFileMetadataTask extends AbstractExtensionsTeamTask {
	
	// Constants
    private static final String notMatched = "^matched"; //$NON-NLS-N$
    /**
     * Both markers serve only as the trace result when matchMetadataRule returns false early: one
     * for a project-name mismatch, the other for a file with no path to match.
     */
    private static final String notProject = "^project"; //$NON-NLS-N$

    // parameters
    protected ITeamRepository repo;
    /**
     * Set in doProcess from the resolved workspaceUUID; used for the flow table lookups and for
     * listing the components and files of the workspace.
     */
    protected IWorkspaceConnection wsConnection;
    /**
     * Used by processRules to map a file's canonical path back to an Eclipse resource, so the
     * resource can be adapted to IShareable.
     */
    protected IWorkspaceRoot wsRoot;
    protected boolean importAsis = false;
    /**
     * When true, processRules still matches rules and runs doProcessItem on its copy of the
     * properties, but skips the change-properties operation, so nothing is written.
     */
    protected boolean preview = false;
    /**
     * Default true: matchMetadataRule builds its pattern and path with the FileUtil z/OS source
     * helpers; false switches it to the project-relative helpers, which take projectName.
     */
    protected boolean zOSsrc = true;
    protected String workspaceName;
    /**
     * If both this and workspaceName are unset, doProcess reads the UUID from the Ant project
     * property; if only the name is set, the UUID is looked up by that name.
     */
    protected String workspaceUUID;

    // Data
    protected String componentName;
    protected String projectArea;
    /**
     * Compared case-insensitively with each rule's project name, and used to build the
     * project-relative pattern and path when zOSsrc is false.
     */
    protected String projectName;
    
    /**
     * Counts the messages passed to setErrorText; doProcess reports this total when rule
     * validation fails.
     */
    private Integer errorCounter = 0;
    /**
     * Each message is appended on a new line with two tabs of indent, so one exception can carry
     * every validation error.
     */
    private final StringBuilder errorMessage = new StringBuilder();

    // FileMetadataTask attributes
    protected String propertyName;
    /**
     * propertyName, propertyRename and propertyValue are overwritten by each matching rule, so
     * doProcessItem always sees the values of the rule just matched.
     */
    protected String propertyRename;
    protected String propertyValue;
    
    // FileMetadataLoadTask attributes
    protected Map<String, IPropertyResolver> resolverMap;
    
    // attributes
    protected ArrayList<String> exclude = new ArrayList<String>();
    /**
     * include and exclude hold exact component names taken from the comma-separated Ant
     * attributes.
     */
    protected ArrayList<String> include = new ArrayList<String>();
    /**
     * One shared instance; matchMetadataRule resets its pattern before every match, so the pattern
     * of an earlier rule never carries over.
     */
    protected RegularExpression regexp = new RegularExpression();

    // Data
    protected Map<IComponent, Map<IVersionable, List<File>>> contentList = 
    	new HashMap<IComponent, Map<IVersionable, List<File>>>();
    /**
     * componentList and comHandleList are kept index-aligned by setComponentList: entry i of each
     * describes the same component.
     */
    protected List<IComponent> componentList = new ArrayList<IComponent>();
    protected List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>();
    
    // elements
    protected List<GlobalFileMetadataRule> fileMetadataRule = new ArrayList<GlobalFileMetadataRule>();
    
    /**
     * Called by doProcess only after contentList holds the files of every component in scope.
     */
    abstract void doContentList() throws TeamRepositoryException;
    /**
     * Returns true when it changed propertyMap; processRules uses that to decide whether a write
     * is needed.
     */
    abstract boolean doProcessItem(File file, Map<String, String> propertyMap) throws TeamRepositoryException;

    /**
     * Default null leaves the line delimiter unchanged; a non-null result from an override is
     * parsed with FileLineDelimiter.fromString and applied.
     */
    protected String doProcessLine(IShareable share, GlobalFileMetadataRule fmr) throws TeamRepositoryException {
    	return null;
    }
    
    /**
     * Default null leaves the content type unchanged; only the first non-null result for a file is
     * applied.
     */
    protected String doProcessType(IShareable share, GlobalFileMetadataRule fmr) throws TeamRepositoryException {
    	return null;
    }
    
	/**
	 * A ServiceConfigurationError from loading the resolvers is rethrown as a BuildException, so
	 * Ant fails the task at init rather than later in doProcess.
	 */
	@Override
	public void init() {
		super.init();
		
		// get the property resolver classloader instance.
		try {
			PropertyResolverItems propertyResolverItemsInstance= PropertyResolverItems.getInstance();
			resolverMap= propertyResolverItemsInstance.getElementMap();
		} catch(ServiceConfigurationError serviceError) {
			throw new BuildException(NLS.bind(Messages.AGM_FILE_LOADER_FAILED, LogString.valueOf(serviceError.getMessage())), serviceError);
		}
	}

	/**
	 * The steps run in a fixed order. The workspace must be resolved before the project area,
	 * whose fallback reads its flow table. Resolvers must be configured and rules validated before
	 * any file is touched. contentList must be filled before doContentList.
	 */
	protected void doProcess() throws TeamRepositoryException {
		final String mnm = (dbg.isOn() ? new Mnm() {/**/}.get() : null);
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, mnm);
		}
		
		repo = getTeamRepository();
		
		// Validate input parameters
		// - workspace name/uuid
        if (workspaceUUID == null && workspaceName == null) {
            // Fallback for when neither attribute was given on the task.
            workspaceUUID = getProject().getProperty(SCMProperties.SCM_WORKSPACE_UUID);
        }

        // If no workspace has this name, the UUID stays null and the blank check below throws.
        if (workspaceUUID == null && workspaceName != null) {
            IWorkspaceHandle workspaceHandle = SCMWorkspace.findWorkspaceHandleByName(repo, workspaceName, monitor, dbg);
            if (workspaceHandle != null) {
                workspaceUUID = workspaceHandle.getItemId().getUuidValue();
            }
        }

        if (!Verification.isNonBlank(workspaceUUID)) {
        	throw new TeamRepositoryException(Messages.AGM_FILE_REQUIRED_WORKSPACEUUID);
        }
        
        // A task with no nested rule elements has nothing to apply, so it fails here instead of
        // scanning every file.
        if (fileMetadataRule.size() == 0) {
        	throw new TeamRepositoryException(Messages.AGM_FILE_REQUIRED_FILEMETADATA);
        }

        if (dbg.isTimerOn()) {
        	Statistics.logTiming(Statistics.getInit(null), dbg);
        }

        // get workspace connection
        wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(repo, workspaceUUID, dbg);
        // Fetched once and reused for every file in processRules.
        wsRoot = EclipseWorkspace.getWorkspaceRoot();
        
        // determine project area
        IProjectAreaHandle projectAreaHandle;
        // An explicit projectArea attribute skips the flow-based search below entirely.
        if (projectArea != null) {
        	// projectArea override
            projectAreaHandle = CCMProcessArea.getProjectArea(repo, projectArea, monitor, dbg);
        } else {
            // projectArea properties
            IProcessAreaHandle processAreaHandle = null;
            
            // UES support, point to default accept stream
            if (processAreaHandle == null) {
                // Four sources are tried in order: default accept flow, current accept flow,
                // default deliver flow, current deliver flow. Any exception in a step is
                // swallowed, and the next step is tried while the handle is still null.
                try {
                	IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable()
                			.getDefaultAcceptFlow().getFlowNode();
                	IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(
                			repo, streamHandle, dbg);
                	processAreaHandle = (IProcessAreaHandle) streamConnection.getProcessArea(monitor);
                } catch (Exception e) {
                	/**/
                }
            }
            
            // UES support, point to current accept stream
            if (processAreaHandle == null) {
                try {
                	IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable()
                			.getCurrentAcceptFlow().getFlowNode();
                	IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(
                			repo, streamHandle, dbg);
                	processAreaHandle = (IProcessAreaHandle) streamConnection.getProcessArea(monitor);
                } catch (Exception e) {
                	/**/
                }
            }

            // UES support, point to default deliver stream
            if (processAreaHandle == null) {
                try {
                	IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable()
							.getDefaultDeliverFlow().getFlowNode();
                	IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(
                			repo, streamHandle, dbg);
                	processAreaHandle = (IProcessAreaHandle) streamConnection.getProcessArea(monitor);
                } catch (Exception e) {
                	/**/
                }
            }
            
            // UES support, point to current deliver stream
            if (processAreaHandle == null) {
            	try {
                	IWorkspaceHandle streamHandle = (IWorkspaceHandle) wsConnection.getFlowTable()
							.getCurrentDeliverFlow().getFlowNode();
                	IWorkspaceConnection streamConnection = SCMWorkspace.getWorkspaceConnection(
                			repo, streamHandle, dbg);
                	processAreaHandle = (IProcessAreaHandle) streamConnection.getProcessArea(monitor);
                } catch (Exception e) {
                	/**/
                }
            }
            // Reached only when all four flow lookups failed or gave no process area.
            if (processAreaHandle == null) {
            	// must provide project area to continue
            	throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
            }
            IProcessArea processArea = CCMProcessArea.getProcessArea(repo, processAreaHandle, monitor, dbg);
            // The process area found from a stream may be a team area, so its owning project area
            // is taken.
            projectAreaHandle = (IProjectAreaHandle) processArea.getProjectArea();
        }
        
        // Confirm project area to continue
        if (projectAreaHandle == null) {
        	// Covers the override path, whose lookup result is not checked above.
        	throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROJECTAREA);
        }
        
        List<IFunctionDefinition> functions;
        List<ILanguageDefinition> languages;
        List<IResourceDefinition> resources; 

        // Configure the property resolvers for this project area if not done yet
        if (!PropertyResolverItems.getInstance().isConfigured(projectAreaHandle)) {

        	// Resolvers live in a singleton keyed by project area, so the definitions are loaded
        	// only on the first run for that area.
        	AbstractInitTask initInstance = null;
        	// Any failure to get the init task instance is treated the same as having none.
        	try {
        		initInstance = AbstractInitTask.getInstance();	
        	} catch (Exception e) {
        	    /**/
        	}
        	
        	// Copies the definitions the init task already holds, which avoids loading the build
        	// caches.
        	if (initInstance != null) {
        		// Running with InitTask instance
        		functions = new ArrayList<IFunctionDefinition>(initInstance.getFunctionDefinitions().size());
        		functions.addAll(initInstance.getFunctionDefinitions());

            	languages = new ArrayList<ILanguageDefinition>(initInstance.getLanguageDefinitions().size());
            	languages.addAll(initInstance.getLanguageDefinitions());

            	resources = new ArrayList<IResourceDefinition>(initInstance.getResourceDefinitions().size());
            	resources.addAll(initInstance.getResourceDefinitions());
				
			} else {
				// Running without InitTask instance
				        
        	// load dataset, info, function and language definitions
			BuildCacheFactoryEE.createDataset(getTeamRepository(), projectAreaHandle, dbg);
			// The dataset is loaded twice, with 0 and then 1 as the fourth argument, before the
			// language and function definitions are loaded.
			BuildCacheFactoryEE.loadDataset(getTeamRepository(), projectAreaHandle, 
					ISystemDefinition.Platform.zos, 0, dbg);
			BuildCacheFactoryEE.loadDataset(getTeamRepository(), projectAreaHandle, 
					ISystemDefinition.Platform.zos, 1, dbg);
			BuildCacheFactoryEE.loadLanguage(getTeamRepository(), projectAreaHandle, 
					ISystemDefinition.Platform.zos, dbg);
			BuildCacheFactoryEE.loadFunction(getTeamRepository(), projectAreaHandle, 
					ISystemDefinition.Platform.zos, dbg);
        	// Clears the cache's loading state once all four loads are done, before the lists are
        	// read back.
        	BuildCacheLoad buildCacheLoad = BuildCacheLoad.getInstance();
			if (buildCacheLoad.isLoading()) {
				buildCacheLoad.loaded();
			}

			// The three caches are read back as lists and copied into typed lists for the
			// resolvers.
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
            
        	// Initialize the property resolvers
        	PropertyResolverItems.getInstance().setFunctions(functions);
        	// Functions, languages and resources are set before the project area handle, which the
        	// isConfigured check above tests on later runs.
        	PropertyResolverItems.getInstance().setLanguages(languages);
        	PropertyResolverItems.getInstance().setResources(resources);
            PropertyResolverItems.getInstance().setProjectAreaHandle(projectAreaHandle);
        }
        
    	if (dbg.isTimerOn()) {
    		Statistics.logTiming(Statistics.getStep(null, "Validate metadata rules"), dbg); //$NON-NLS-N$
    	}

    	// Validate the metadata rules if any error exit
    	boolean result = validateMetadataRule();
    	// Validation checks every rule before this point, so the exception lists all errors with
    	// their count, for example three bad rules give a total of 3.
    	if (!result) {
    		setErrorText(NLS.bind(Messages.AGM_FILE_INVALID_TOTAL, errorCounter));
    		throw new TeamRepositoryException(getErrorText());
    	}
    		
    	if (dbg.isTimerOn()) {
    		Statistics.logTiming(Statistics.getStep(null, "Set the component lists"), dbg); //$NON-NLS-N$
    	}

    	// Set the include/exclude list filtering on the member names
    	setComponentList();
    	
    	if (dbg.isTimerOn()) {
    		Statistics.logTiming(Statistics.getStep(null, "Get component file list"), dbg); //$NON-NLS-N$
    	}

     	// Build the content list for each component
    	for (IComponent component : componentList) {

			// structure of contentList map is Component->Map(<Versionable,List<File>>)
			this.contentList.put(component,
					SCMComponent.getComponentFilesByProjectAsFiles(repo, wsConnection,
                        (IComponentHandle) component.getItemHandle(), dbg));
    	}
    	
    	// contentList now maps each component to its versionables and their local files.
    	// doContentList decides how those files reach processRules.
    	if (dbg.isTimerOn()) {
    		Statistics.logTiming(Statistics.getStep(null, "Content list processing"), dbg); //$NON-NLS-N$
    	}

    	// Process the content list
    	doContentList();

    	if (dbg.isTimerOn()) {
    		Statistics.logTiming(Statistics.getTerm(null), dbg); //$NON-NLS-N$
    	}
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, mnm);
		}
	}
	    
    // Apply the matching rules to the metadata properties of the file
    protected void processRules(final File file) throws TeamRepositoryException, IOException {
    	final String mnm = (dbg.isOn() ? new Mnm() {/**/}.get() : null);
    	if (dbg.isTrace()) {
    		Debug.enter(dbg, simpleName, mnm);
    	}

    	// The canonical path gives getFileForLocation an absolute, normalized location to map to a
    	// workspace resource.
    	String path = file.getCanonicalPath();
		IPath sourceFilePath = new Path(path);
		IResource eclipseResource = wsRoot.getFileForLocation(sourceFilePath);
		// The IShareable gives access to the file's versioned metadata and is the target of the
		// change operation.
		IShareable sourceShareable = (IShareable) eclipseResource.getAdapter(IShareable.class);
		
		Map<String, String> propertyMap = null;
		Map<String, String> newPropertyMap = null;

    	// mapCreated guards the one-time property read. mapUpdated stays true once any rule's
    	// doProcessItem reports a change.
    	boolean mapCreated = false;
    	boolean mapProcess = false;
		boolean mapUpdated = false;
		String lineDelimit = null;
		String contentType = null;
		
		try {
			// Every rule is tried in declaration order, so several rules can act on the same file,
			// each in turn.
			for (GlobalFileMetadataRule fmr : fileMetadataRule) {
				if (matchMetadataRule(file, fmr)) {
					
					// Properties are read only on the first match, so a file that no rule matches
					// costs no metadata fetch.
					if (!mapCreated) {
						// Always get the properties (not the section properties)
						IMetadataProperties versionableProperties = sourceShareable.getMetadataProperties(monitor);
						propertyMap = (Map<String, String>) versionableProperties.getCurrentProperties();
						newPropertyMap = new HashMap<String, String>();
						// doProcessItem edits this copy; the whole copy is written back later, so
						// properties no rule touches are preserved.
						newPropertyMap.putAll(propertyMap);
						mapCreated = true;
					}
					
					// doProcessItem sees the name, value and rename that matchMetadataRule just
					// recorded for this rule.
					mapProcess = doProcessItem(file, newPropertyMap);
					if ((!mapUpdated) && mapProcess) {
						mapUpdated = true;
					}
					
					// Only take first
					if (lineDelimit == null) {
						// The first matching rule that yields a delimiter wins; later rules are
						// not asked for one.
						lineDelimit = doProcessLine(sourceShareable, fmr);
					}
					
					// Only take first
					if (contentType == null) {
						contentType = doProcessType(sourceShareable, fmr);
					}
				}
			}
			
			// A write happens only outside preview and only when something changed. For example,
			// two matching rules whose doProcessItem both return false, with no delimiter or type,
			// write nothing.
			if (!preview && (mapUpdated || lineDelimit != null || contentType != null)) {
			    ChangePropertiesDilemmaHandler cpdh = new ChangePropertiesDilemmaHandler();
				IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(cpdh);

				// The full property map is set, not just the changed keys.
				operation.setProperties(sourceShareable, newPropertyMap);

				if (lineDelimit != null) {
						operation.setLineDelimiter(sourceShareable, FileLineDelimiter.fromString(lineDelimit));
				}
				if (contentType != null) {
					operation.setContentType(sourceShareable, contentType);
				}

				// One operation per file applies the properties, delimiter and content type
				// together.
				operation.run(monitor);
			}
		} catch (FileSystemException e) {
			// Both file-system and repository failures leave as TeamRepositoryException, the type
			// the method declares besides IOException.
			throw new TeamRepositoryException(e);
		} catch (TeamRepositoryException e) {
			throw new TeamRepositoryException(e);
		}
		
    	if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, mnm, mapUpdated);
		}
	}

	// check for the file match with the supplied rule pattern
    protected boolean matchMetadataRule(final File file, final GlobalFileMetadataRule fmr) {
    	final String mnm = (dbg.isOn() ? new Mnm() {/**/}.get() : null);
    	if (dbg.isTrace()) {
    		Debug.enter(dbg, simpleName, mnm);
    	}

    	// result stays false on both early returns: a project-name mismatch and a file for which
    	// no path can be built. A rule with no project name applies to every project.
    	boolean result = false;
    	Regexp ruleExp= null;
    	String toMatch = null;
    	
    	// Check project first
		if ( fmr.getProjectName() != null  && (!fmr.getProjectName().equalsIgnoreCase(projectName))) {
			// If the project name exists and filter is different to expected then bypass
			if (dbg.isTrace()) {
				Debug.leave(dbg, simpleName, mnm, notProject);
			}
			return result;
		}

		if(zOSsrc) {
			// The shared regexp gets this rule's pattern on every call before getRegexp builds the
			// matcher.
			regexp.setPattern(FileUtil.getZOSsrcPattern(fmr.getMatch()));
			ruleExp= regexp.getRegexp(getProject());
			toMatch = FileUtil.getZOSsrcPath(file);
		}
		else {
			// In project mode both the pattern and the path are built relative to projectName.
			regexp.setPattern(FileUtil.getProjectPattern(fmr.getMatch(), projectName));
			ruleExp= regexp.getRegexp(getProject());
			toMatch = FileUtil.getProjectPath(file, projectName);
		}
		
    	// The helper may give no path for this file; the rule is then treated as not matching.
    	if (toMatch == null) {
    		if (dbg.isTrace()) {
    			Debug.leave(dbg, simpleName, mnm, notMatched);
    		}
    		return result;
    	}
		
		// Check the rule against the file
		boolean matched = ruleExp.matches(toMatch);
		// Only a match updates the shared property fields, so a non-matching rule leaves the
		// previous rule's values in place.
		if (matched) {
			// Record the property of the matched rule, with the rename for the rename task
			setPropertyName(fmr.getName());
			setPropertyValue(fmr.getValue());
			// Only the rename task carries a rename through; other tasks keep whatever
			// propertyRename already holds.
			if (this instanceof GlobalFileMetadataRenameTask) {
				setPropertyRename(fmr.getRename());
			}
			
			result = true;
		}
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, mnm, result);
		}
		
		return result;
	}
    
    // validate the task configuration
    protected boolean validateMetadataRule() {
    	final String mnm = (dbg.isOn() ? new Mnm() {/**/}.get() : null);
    	if (dbg.isTrace()) {
    		Debug.enter(dbg, simpleName, mnm);
    	}

    	// Errors do not stop the loop, so one run reports every bad rule at once.
    	boolean result = true;
    	
    	for (GlobalFileMetadataRule fmr : fileMetadataRule) {
			// Validate the match attribute for each rule
			String match = fmr.getMatch();
			// A rule without a non-blank match pattern is always invalid, whatever the task type.
			if (!Verification.isNonBlank(match)) {
				setErrorText(Messages.AGM_FILE_INVALID_NOMATCH);
				result = false;
			}

			// check the rule name
			// if the Delete Task and the name is null and clean is true then bypass
			// if the Export or Report Task and the name is null - then bypass
			if (((this instanceof GlobalFileMetadataDeleteTask) && (fmr.getName() == null) && (((GlobalFileMetadataDeleteTask)this).getClean())) ||
				((this instanceof GlobalFileMetadataExportTask) && (fmr.getName() == null)) ||
				((this instanceof GlobalFileMetadataReportTask) && (fmr.getName() == null))) {
				/* no name to validate */
			}
			else {
				// Validate the name attribute for each rule
				String name = fmr.getName();
				// Reached unless the name is null and the task is a delete task with clean set, an
				// export task or a report task. Otherwise the name must be non-blank.
				if (!Verification.isNonBlank(name)) {
					setErrorText(NLS.bind(Messages.AGM_FILE_INVALID_NONAME, fmr.getMatch()));
					result = false;
				}
				// A name starting with "${" or "$${", the Ant property reference syntax, is
				// rejected.
				if (name != null && (name.startsWith("${") || name.startsWith("$${"))) { //$NON-NLS-N$
					setErrorText(NLS.bind(Messages.AGM_FILE_INVALID_NAME, fmr.getMatch(), name));
					result = false;
				}
				// Any whitespace inside the name is rejected; for example, "my prop" fails.
				Pattern p = Pattern.compile("\\s");  //$NON-NLS-N$
				if (name != null) {
					Matcher m = p.matcher(name);
					if (m.find()) {
						setErrorText(NLS.bind(Messages.AGM_FILE_INVALID_NAMEWS, fmr.getMatch(), name));
						result = false;
					}
				}
			}
			
			// A rename is required and checked like a name for the rename task, and forbidden on
			// every other task.
			if (this instanceof GlobalFileMetadataRenameTask) {
				// Validate the rename attribute for each rule
				String rename = fmr.getRename();
				if (!Verification.isNonBlank(rename)) {
					setErrorText(NLS.bind(Messages.AGM_FILE_INVALID_NORENAME, fmr.getMatch()));
					result = false;
				}
				if (rename != null && (rename.startsWith("${") || rename.startsWith("$${"))) {
					setErrorText(NLS.bind(Messages.AGM_FILE_INVALID_RENAME, fmr.getMatch(), rename));
					result = false;
				}
				Pattern p = Pattern.compile("\\s");
				if (rename != null) {
					Matcher m = p.matcher(rename);
					if (m.find()) {
						setErrorText(NLS.bind(Messages.AGM_FILE_INVALID_RENAMEWS, fmr.getMatch(), rename));
						result = false;
					}
				}
			} else if (fmr.getRename() != null) {
				setErrorText(Messages.AGM_FILE_NOTALLOWED_RENAME);
				result = false;
			}
		}
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, mnm, result);
		}
		
		return result;
	}
	
	// Get the component list based on the SCM parameters
	protected void setComponentList() throws TeamRepositoryException {
		final String mnm = (dbg.isOn() ? new Mnm() {/**/}.get() : null);
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, mnm);
		}
		
		// Component handle and name list
		List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>(
				SCMComponent.getComponentByWorkspace(repo, wsConnection, dbg));
		// Built from the handle list, so index i of both lists is taken to refer to the same
		// component.
		List<IComponent> componentList = new ArrayList<IComponent>(
				SCMComponent.getComponentList(repo, comHandleList, dbg));
		
		// Apply exclude list
		if (exclude.size() > 0) {
			// Keep only the components not in the exclude list
			List<IComponent> tempComponentList = new ArrayList<IComponent>();
			List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();
			
			// Exclusion runs first, then inclusion, both by exact, case-sensitive name. For
			// example, include "A,B" with exclude "B" leaves only A.
			for (int i=0; i < componentList.size(); i++) {

				if (!exclude.contains(componentList.get(i).getName())) {
					tempComponentList.add(componentList.get(i));
					tempComHandleList.add(comHandleList.get(i));
				}
			}
			componentList = tempComponentList;
			comHandleList = tempComHandleList;
		}
		
		// Apply include list
		if (include.size() > 0) {
			// An empty include list keeps everything that survived the exclude step.
			List<IComponent> tempComponentList = new ArrayList<IComponent>();
			List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();
			
			for (int i=0; i < componentList.size(); i++) {
				// If the include list does contain item, add to the list
				if (include.contains(componentList.get(i).getName())) {
					tempComponentList.add(componentList.get(i));
					tempComHandleList.add(comHandleList.get(i));
				}
			}
			componentList = tempComponentList;
			comHandleList = tempComHandleList;
		}
		
		// Log the components in scope
		for (IComponent component : componentList) {
			// Logs each component left in scope.
			if (dbg.isItems()) {
				Debug.items(dbg, simpleName, mnm, "Component", component.getName());
			}
		}

		// Update the return variables
		this.componentList = componentList;
		// Both fields are replaced together, so they stay index-aligned for later use.
		this.comHandleList = comHandleList;
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, mnm);
		}
	}
	
    // get error message text
	public String getErrorText() {
		return errorMessage.toString();
	}

    // get the property name
    protected String getPropertyName() {
    	return this.propertyName;
    }
    
    // get the property rename
    protected String getPropertyRename() {
    	return this.propertyRename;
    }
    
    // get the property value
    protected String getPropertyValue() {
    	return this.propertyValue;
    }
    
    // set error text (concatenate multiple messages)
    protected void setErrorText(String errorText) {
    	// Every call counts one error, whether it reports a bad rule or the final total.
    	errorCounter += 1;
    	errorMessage.append(ISystemDefinitionConstants.FORMAT_NEWLINE).append("\t\t").append(errorText);
    	if (dbg.isTrace()) {
    		Debug.inout(dbg, simpleName, new Mnm() {/**/}.get(), LogString.valueOf(errorCounter));
    	}
    }
    
    // set the property name
    protected void setPropertyName(String propertyName) {
    	this.propertyName = propertyName;
    	if (dbg.isTrace()) {
    		Debug.inout(dbg, simpleName, new Mnm() {/**/}.get(), LogString.valueOf(this.propertyName));
    	}
    }
    
    // set the property rename
    protected void setPropertyRename(String propertyRename) {
    	this.propertyRename = propertyRename;
    	if (dbg.isTrace()) {
    		Debug.inout(dbg, simpleName, new Mnm() {/**/}.get(), LogString.valueOf(this.propertyRename));
    	}
    }
    
    // set the property value
    protected void setPropertyValue(String propertyValue) {
    	this.propertyValue = propertyValue;
    	if (dbg.isTrace()) {
    		Debug.inout(dbg, simpleName, new Mnm() {/**/}.get(), LogString.valueOf(this.propertyValue));
    	}
    }
    
	public final ArrayList<String> getExclude() {
		return this.exclude;
	}
	
	public final void setExclude(String exclude) {
		// The value is split on commas with no trimming, so "A, B" yields " B", which no component
		// named "B" matches.
		this.exclude = new ArrayList<String>(Arrays.asList(exclude.split(",")));
		if (dbg.isTrace()) {
			Debug.inout(dbg, simpleName, new Mnm() {/**/}.get(), LogString.valueOf(this.exclude));
		}
	}
	
	public final boolean getImportAsis() {
		return this.importAsis;
	}

	public final void setImportAsis(boolean importAsis) {
		this.importAsis = importAsis;
		if (dbg.isTrace()) {
			Debug.inout(dbg, simpleName, new Mnm() {/**/}.get(), LogString.valueOf(importAsis));
		}
	}

	public final ArrayList<String> getInclude() {
		return this.include;
	}

	public final void setInclude(String include) {
		// Split like the exclude list: commas only, spaces kept as part of the names.
		this.include = new ArrayList<String>(Arrays.asList(include.split(",")));
		if (dbg.isTrace()) {
			Debug.inout(dbg, simpleName, new Mnm() {/**/}.get(), LogString.valueOf(this.include));
		}
	}

	public final boolean getPreview() {
		return this.preview;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
		if (dbg.isTrace()) {
			Debug.inout(dbg, simpleName, new Mnm() {/**/}.get(), LogString.valueOf(preview));
		}
	}

	public final String getProjectArea() {
		return this.projectArea;
	}

	public final void setProjectArea(String projectArea) {
		this.projectArea = projectArea;
		if (dbg.isTrace()) {
			Debug.inout(dbg, simpleName, new Mnm() {/**/}.get(), LogString.valueOf(projectArea));
		}
	}
	
	public final String getWorkspaceName() {
		return this.workspaceName;
	}

	public final void setWorkspaceName(String workspaceName) {
		this.workspaceName = workspaceName;
		if (dbg.isTrace()) {
			Debug.inout(dbg, simpleName, new Mnm() {/**/}.get(), LogString.valueOf(workspaceName));
		}
	}

	public final String getWorkspaceUUID() {
		return this.workspaceUUID;
	}

	public final void setWorkspaceUUID(String workspaceUUID) {
		this.workspaceUUID = workspaceUUID;
		if (dbg.isTrace()) {
			Debug.inout(dbg, simpleName, new Mnm() {/**/}.get(), LogString.valueOf(workspaceUUID));
		}
	}

	public final boolean getZOSsrc() {
		return this.zOSsrc;
	}

	public void setZOSsrc(boolean zOSsrc) {
		this.zOSsrc = zOSsrc;
		if (dbg.isTrace()) {
			Debug.inout(dbg, simpleName, new Mnm() {/**/}.get(), LogString.valueOf(zOSsrc));
		}
	}

	// Create the fileMetadataRule sub-element
	public void add(GlobalFileMetadataRule fmr) {
        // Ant calls this add method for each nested rule element; the rule gets the task's
        // debugger before it is stored.
        fmr.setDebugger(dbg);
        fileMetadataRule.add(fmr);
    }

}
