/*
 * Runs as an Ant task that gathers its settings from task attributes or from Ant project
 * properties, checks that the required ones are present and connects to the team repository,
 * workspace and process area. A subclass's doGetContent then fills the shared lists and maps,
 * which GenerateBuildFiles and GenerateBuildFilesReport receive through the task itself and read
 * or fill through the IBuildFilesTask getters. After the build files are generated, it can
 * optionally write a build report, a work item report and an HTML work item report, publish the
 * work item ids as an Ant property, and link the work items to the build result. The order is
 * fixed: the connection fields must be set before doGetContent, and the content must be in place
 * before generation starts.
 */
package com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task;

import com.ibm.team.build.extensions.client.util.BuildWorkItems;
import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.client.util.SCMProperties;
import com.ibm.team.build.extensions.client.util.SCMWorkspace;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.enterprise.build.extensions.common.IBuildFileItem;
import com.ibm.team.enterprise.build.extensions.common.IBuildFileItemContentItem;
import com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask;
import com.ibm.team.enterprise.build.extensions.toolkit.internal.build.util.GenerateBuildFiles;
import com.ibm.team.enterprise.build.extensions.toolkit.internal.build.util.GenerateBuildFilesReport;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Abstract class, extended by other build file tasks
 *  
 */
public abstract class AbstractBuildFilesTask extends AbstractExtensionsTeamTask implements IBuildFilesTask {


	/* Keyword Strings for searching build files */

	public static String attributeBuildFile              = "buildFile";
	/**
	 * The build prefix, file, folder, load file and load folder names are bound into the
	 * required-attribute messages in doProcess, so the message names the attribute that is
	 * missing.
	 */
	public static String attributeBuildFolder            = "buildFolder";
	public static String attributeBuildLoadFile          = "buildLoadFile";
	public static String attributeBuildLoadFolder        = "buildLoadFolder";
	public static String attributeBuildPrefix            = "buildPrefix";
	public static String attributeBFBindXml              = "buildableFilesBindXml";
	public static String attributeBFBindXmlFolder        = "buildableFilesBindXmlFolder";
	public static String attributeBFUuidXml              = "buildableFilesUuidXml";
	public static String attributeBFUuidXmlFolder        = "buildableFilesUuidXmlFolder";
	public static String attributeBuildFileName          = "fileName";

	/**
	 * These component keys hold the same strings as the file keys below, so choosing one constant
	 * over the other does not change the string produced.
	 */
	public static String attributeComponentId            = "id";
	public static String attributeComponentName          = "name";
	public static String attributeComponentUuid          = "uuid";

	public static String attributeFileId                 = "id";
	public static String attributeFileName               = "name";
	public static String attributeFileUuid               = "uuid";

	public static String attributeBindId                 = "id";

	/**
	 * The build reason codes are kept as strings running from "-1" to "6", so they can only be
	 * compared as text and not as numbers.
	 */
	public static String buildReasonFullBuild            = "-1" ;
	public static String buildReasonNotNeeded            = "0" ;
	public static String buildReasonSelfChanged          = "1" ;
	public static String buildReasonDpndChanged          = "2" ;
	public static String buildReasonOthrChanged          = "3" ;
	public static String buildReasonNoBuildMap           = "4" ;
	public static String buildReasonDefinitionChg        = "5" ;
	public static String buildReasonOutputChanged        = "6" ;
	
	/**
	 * These are the element names that go with the attribute keys above.
	 */
	public static String elementBind                     = "bind";
	public static String elementBuildableFiles           = "buildableFiles";
	public static String elementComponent                = "component";
	public static String elementFile                     = "file";

	public static String literalTextComponent            = "Component";
	public static String literalWorkItemId               = "workItemId";
	public static String literalWorkItemIds              = "workItemIds";

	/**
	 * This is null until doProcess fetches the client library from the repository, and
	 * getSystemDefinitionClient returns it as it stands.
	 */
	protected ISystemDefinitionModelClient sdClient;

	/**
	 * The repository, workspace connection and workspace manager are assigned in doProcess before
	 * doGetContent runs, so subclasses can rely on them only from doGetContent onward.
	 */
	protected ITeamRepository repository;
	protected IWorkspaceConnection wsConnection;
	protected IWorkspaceManager wsManager;

	/**
	 * The process area is looked up by processAreaName, and the project area handle is read from
	 * it before content is retrieved.
	 */
	protected IProcessArea processArea;
	protected IProjectAreaHandle projectAreaHandle;

	/* Task options */
	private boolean optionBuildOutputs = false;
	/**
	 * These options are read by the generator through the is... getters; doProcess switches
	 * optionFindWorkItem on by itself whenever any work item output is requested.
	 */
	private boolean optionFileLoadFile = true;
	private boolean optionFindWorkItem = false;
	private boolean optionSetVariables = true;
	
	
	/* Task attributes */
	
	private boolean checkContent;
	/**
	 * The task attributes are filled by Ant through the setters below, before doProcess runs.
	 */
	private boolean createFolders;
	private boolean fetchWorkspace;
	private boolean linkWorkItems;
	private boolean personalBuild;
	private boolean reportCondensed;

	/**
	 * These flags record that a boolean setter was called. Because a primitive false cannot mean
	 * "unset", doProcess uses them to decide whether to fall back to the project property; an
	 * explicit createFolders="false" keeps false even when the property says true.
	 */
	private boolean setCreateFolders;
	private boolean setFetchWorkspace;
	private boolean setPersonalBuild;
	
	/**
	 * When buildPrefix, buildResultUUID, fetchDestination or workspaceUUID is still null,
	 * doProcess takes it from a project property. An empty string set as an attribute is not null,
	 * so it skips the fallback and then fails validation.
	 */
	private String buildFile;
	private String buildFolder;
	private String buildLoadFile;
	private String buildLoadFolder;
	private String buildPrefix;
	private String buildResultUUID;
	private String fetchDestination;
	private String processAreaName;
	private String reportFile;
	private String reportFolder;
	private String workItemProperty;
	private String workItemReportFile;
	private String workItemReportFolder;
	private String workItemReportHtmlFile;
	private String workItemReportHtmlFolder;
	private String workItemReportHtmlTitle;
	private String workspaceUUID;

	/**
	 * Each call to setExclude or setInclude appends its comma-split values, so the lists only grow
	 * during a run.
	 */
	private final ArrayList<String> exclude = new ArrayList<String>();
	private final ArrayList<String> include = new ArrayList<String>();
	
	/* Save processed information */
	
	private List<IBuildFileItem> buildFileItemList;
	/**
	 * This list must line up index for index with componentList, because toIComponent looks up a
	 * handle here and reads the component at the same position.
	 */
	private List<IComponentHandle> comHandleList;
	private List<IComponent> componentList;
	/**
	 * This map, like the lists above, is null until a setter stores a reference; the getters
	 * return that same reference.
	 */
	private Map<String, Set<String>> componentProjectMap;
	private List<IBuildFileItemContentItem> contentList;
	/**
	 * These maps are created once and handed out by reference through the getters, so the content
	 * step and the generators fill and read the same instances.
	 */
	private final Map<String, String> filePathMap = new HashMap<String, String>();
	private final Map<String, IFolder> folderMap = new HashMap<String, IFolder>();
	private final Map<String, ILanguageDefinition> languageDefinitionMap = new HashMap<String, ILanguageDefinition>();
	private final Map<String, List<IResourceDefinition>> languageDefinitionOutputMap = new HashMap<String, List<IResourceDefinition>>();
	private final Map<String, IDataSetDefinition> resourceDefinitionMap = new HashMap<String, IDataSetDefinition>();
	private final Map<String, ITranslator> translatorMap = new HashMap<String, ITranslator>();
	/**
	 * A TreeMap keyed by the decimal work item id orders the ids as text, not as numbers; ids 9,
	 * 10 and 42 come out as "10", "42", "9".
	 */
	private final Map<String, IWorkItem> workItemMap = new TreeMap<String, IWorkItem>();
	/**
	 * The HashSet drops a work item that is added twice before setWorkItemMap turns the set into
	 * workItemMap.
	 */
	private final Set<IWorkItem> workItemSet = new HashSet<IWorkItem>();
	
	/**
	 * doProcess calls this once, after the repository, workspace, system definition client and
	 * process area fields are set and before GenerateBuildFiles is built. An implementation can
	 * therefore use those fields and fill the lists and maps that the generator reads through the
	 * getters.
	 */
	abstract void doGetContent() throws TeamRepositoryException;
	
	/**
	 * Main program
	 */
	protected final void doProcess() throws TeamRepositoryException {

		if (dbg.isTrace())  Debug.enter(dbg, simpleName, new MethodName(){}.getName());

		/* Set properties */
		if (buildPrefix == null) {
			// An explicitly set attribute always wins; the project property is read only when the
			// field is still null.
			buildPrefix = getProject().getProperty(SCMProperties.SCM_RESOURCEPREFIX_STRING);
		}
		if (buildResultUUID == null) {
			buildResultUUID = getProject().getProperty(SCMProperties.SCM_BUILDRESULT_UUID);
		}
		if (!setCreateFolders) {
			// The boolean is taken from the converted property value only when setCreateFolders
			// was never called, as the setCreateFolders flag shows.
			createFolders = Verification.toBooleanTrueFalse( getProject().getProperty(SCMProperties.SCM_CREATEFOLDERS_BOOLEAN_EE));
		}
		if (fetchDestination == null) {
			fetchDestination = getProject().getProperty(SCMProperties.SCM_FETCHDESTINATION_STRING_EE);
		}
		if (!setFetchWorkspace) {
			fetchWorkspace = Verification.toBooleanTrueFalse( getProject().getProperty(SCMProperties.SCM_FETCHWORKSPACE_BOOLEAN));
		}
		if (!setPersonalBuild) {
			personalBuild = Verification.toBooleanTrueFalse( getProject().getProperty(SCMProperties.SCM_PERSONALBUILD_BOOLEAN));
		}
		if (workspaceUUID == null) {
			workspaceUUID = getProject().getProperty(SCMProperties.SCM_WORKSPACE_UUID);
		}

		/* Attribute check */
		
		if (!Verification.isNonBlank(buildPrefix))                                      throw new TeamRepositoryException(NLS.bind(Common.COMMON_REQUIRED_ATTRIBUTE, attributeBuildPrefix));
		// The checks run in order and the first failure throws, so with both buildPrefix and
		// buildFile blank, only the buildPrefix message is reported.
		if (!Verification.isNonBlank(buildResultUUID))                                  throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDRESULTUUID);
		if (!Verification.isNonBlank(buildFile))                                        throw new TeamRepositoryException(NLS.bind(Common.COMMON_REQUIRED_ATTRIBUTE, attributeBuildFile));
		if (!Verification.isNonBlank(buildFolder))                                      throw new TeamRepositoryException(NLS.bind(Common.COMMON_REQUIRED_ATTRIBUTE, attributeBuildFolder));
		if (!Verification.isNonBlank(buildLoadFile))                                    throw new TeamRepositoryException(NLS.bind(Common.COMMON_REQUIRED_ATTRIBUTE, attributeBuildLoadFile));
		if (!Verification.isNonBlank(buildLoadFolder))                                  throw new TeamRepositoryException(NLS.bind(Common.COMMON_REQUIRED_ATTRIBUTE, attributeBuildLoadFolder));
		if (!Verification.isNonBlank(fetchDestination))                                 throw new TeamRepositoryException(Common.COMMON_REQUIRED_FETCHDESTINATION);
		// processAreaName and the attributes checked before it, apart from the four with
		// fallbacks, have no property fallback and must be set on the task.
		if (!Verification.isNonBlank(processAreaName))                                  throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROCESSAREANAME);
		if (!Verification.isNonBlank(workspaceUUID))                                    throw new TeamRepositoryException(Common.COMMON_REQUIRED_WORKSPACEUUID);
		
		/* Set property if any of the work item attributes are found */

		if (Verification.isNonBlank(workItemProperty) ||
				(Verification.isNonBlank(workItemReportFile) && Verification.isNonBlank(workItemReportFolder)) ||
				(Verification.isNonBlank(workItemReportHtmlFile) && Verification.isNonBlank(workItemReportHtmlFolder)) ||
				isLinkWorkItems()) {
			
			// Any one trigger is enough: a work item property, a complete file and folder pair for
			// either report, or linkWorkItems. A report file without its folder does not count.
			// The option is only ever switched on here, never cleared.
			setOptionFindWorkItem(true);
		}
		
		// This logs a timing mark; the marks that follow split the run into initialization,
		// generation, reports and termination.
		Statistics.logTiming("[Master] Initialization", dbg);
		
		/* Get the workspace connection */
		
		repository = getTeamRepository();
		// The workspace connection is resolved from workspaceUUID, which was either set as an
		// attribute or taken from the project property above.
		wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(repository, workspaceUUID, monitor, dbg);

		/* Get the workspace manager */
		
		wsManager = SCMPlatform.getWorkspaceManager(repository);
		
		/* Get the team repository system definition client */

		sdClient = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);
		
		/* Get the process area based on attribute name */

		processArea = CCMProcessArea.getProcessArea(repository, processAreaName, monitor, dbg);
		// A process area name that matches nothing stops the run here, before any content is
		// retrieved or any file is written.
		if (processArea == null)                                                        throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_PROCESSAREA, processAreaName));
		
		/* Get the project area handle */

		projectAreaHandle = processArea.getProjectArea();

		/* Retrieve selected content */

		doGetContent();
		
		/* Drive generation of build files */

		GenerateBuildFiles generateBuildFiles = null;
		GenerateBuildFilesReport generateBuildFilesReport = null;
		
		/* Perform flow */

		try {

			// This try runs only after doGetContent returns, so the generator sees the content the
			// subclass stored.
			Statistics.logTiming("[Master] Create build files", dbg);
			
			// The generator receives this task and works from its state through the getters. An
			// IOException is wrapped with the I/O message; any other exception, including a
			// TeamRepositoryException thrown inside, is wrapped with the general message, and
			// either one stops the run before any report is made.
			generateBuildFiles = new GenerateBuildFiles(this, dbg);
			generateBuildFiles.generateBuildFile();
		
		} catch (IOException e) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_IO, simpleName), e);
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_GENERAL, simpleName), e);
		}
		
		/* If a report is requested, generate */
			
		if (Verification.isNonBlank(reportFile) && Verification.isNonBlank(reportFolder)) {
			// The build report is written only when both reportFile and reportFolder are
			// non-blank.
			try {
	
				Statistics.logTiming("[Master] Create build report", dbg);
				
				// The report object is created only when first needed, and the two work item
				// reports below reuse it when it already exists.
				generateBuildFilesReport = new GenerateBuildFilesReport(this, repository, monitor, dbg);
				// reportCondensed selects the condensed report; otherwise the full report is
				// written.
				if (reportCondensed) {
					generateBuildFilesReport.createCondensedBuildReport();
				} else {
					generateBuildFilesReport.createFullBuildReport();
				}
				
			} catch (IOException e) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_IO, simpleName), e);
			} catch (Exception e) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_GENERAL, simpleName), e);
			}
		}
			
		/* Are we generating the work items report? */

		if (Verification.isNonBlank(workItemReportFile) && Verification.isNonBlank(workItemReportFolder)) {
			// The plain work item report needs both its file and its folder set, and it does not
			// depend on the build report.
			try {
	
				Statistics.logTiming("[Master] Create work item report", dbg);
				
				// If the build report was skipped, no report object exists yet, so one is created
				// here.
				if (generateBuildFilesReport == null) {
					generateBuildFilesReport = new GenerateBuildFilesReport(this, repository, monitor, dbg);
				}
				generateBuildFilesReport.createWorkItemReport();
				
			} catch (IOException e) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_IO, simpleName), e);
			} catch (Exception e) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_GENERAL, simpleName), e);
			}
		}
			
		/* Are we generating the work items report.htm? */

		if (Verification.isNonBlank(workItemReportHtmlFile) && Verification.isNonBlank(workItemReportHtmlFolder)) {
			// The HTML report has its own file and folder pair, separate from the plain work item
			// report.
			try {
	
				Statistics.logTiming("[Master] Create work item report HTM", dbg);
				
				// As above, this reuses an existing report object or creates one.
				if (generateBuildFilesReport == null) {
					generateBuildFilesReport = new GenerateBuildFilesReport(this, repository, monitor, dbg);
				}
				generateBuildFilesReport.createWorkItemReportHtml();
				
			} catch (IOException e) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_IO, simpleName), e);
			} catch (Exception e) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_GENERAL, simpleName), e);
			}
		}
					
		/* If we have work item information and the property */
			
		if (Verification.isNonBlank(workItemProperty)) {
			// This publishes the keys of workItemMap. doProcess does not fill that map itself, so
			// it holds only what setWorkItemMap or other users of getWorkItemMap put into it.
			setWorkItemProperty();
		}
				
		/* Link the work items to the build result if requested */
			
		if (isLinkWorkItems()) {
			// Every work item in workItemMap is linked to the build result named by
			// buildResultUUID.
			BuildWorkItems.setWorkItems(repository, buildResultUUID, workItemMap, monitor, dbg);
		}
		Statistics.logTiming("[Master] Termination", dbg);
		
		// The leave trace is reached only when no step above has thrown.
		if (dbg.isTrace())  Debug.leave(dbg, simpleName, new MethodName(){}.getName());

	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getBuildFileItemList()
	 */
	@Override
	public final List<IBuildFileItem> getBuildFileItemList() {
		// This returns the stored reference, which is null until setBuildFileItemList is called.
		return buildFileItemList;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getComponentList()
	 */
	@Override
	public final List<IComponent> getComponentList() {
		return componentList;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getComponentProjectMap()
	 */
	@Override
	public final Map<String, Set<String>> getComponentProjectMap() {
		return componentProjectMap;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getContentList()
	 */
	@Override
	public final List<IBuildFileItemContentItem> getContentList() {
		return contentList;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getFilePathMap()
	 */
	@Override
	public final Map<String, String> getFilePathMap() {
		// The live map is returned, so changes made by a caller are seen by every later reader in
		// the run.
		return filePathMap;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getFolderMap()
	 */
	@Override
	public final Map<String, IFolder> getFolderMap() {
		return folderMap;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getLanguageDefinitionMap()
	 */
	@Override
	public final Map<String, ILanguageDefinition> getLanguageDefinitionMap() {
		return languageDefinitionMap;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getLanguageDefinitionOutputMap()
	 */
	@Override
	public final Map<String, List<IResourceDefinition>> getLanguageDefinitionOutputMap() {
		return languageDefinitionOutputMap;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getProjectAreaHandle()
	 */
	@Override
	public final IProjectAreaHandle getProjectAreaHandle() {
		return projectAreaHandle;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getResourceDefinitionMap()
	 */
	@Override
	public final Map<String, IDataSetDefinition> getResourceDefinitionMap() {
		return resourceDefinitionMap;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getSystemDefinitionClient()
	 */
	@Override
	public final ISystemDefinitionModelClient getSystemDefinitionClient() {
		return sdClient;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getTranslatorMap()
	 */
	@Override
	public final Map<String, ITranslator> getTranslatorMap() {
		return translatorMap;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getWorkItemMap()
	 */
	@Override
	public final Map<String, IWorkItem> getWorkItemMap() {
		return workItemMap;
	}

	/**
	 * Callers add work items to this live set; setWorkItemMap later copies them into workItemMap
	 * keyed by id.
	 */
	public final Set<IWorkItem> getWorkItemSet() {
		return workItemSet;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getWSConnection()
	 */
	@Override
	public final IWorkspaceConnection getWSConnection() {
		return wsConnection;
	}

	/**
	 * This is true once at least one exclude value has been added by setExclude.
	 */
	protected final boolean hasExclude() {
		return Verification.isNonEmpty(exclude);
	}

	/**
	 * This is true once at least one include value has been added by setInclude.
	 */
	protected final boolean hasInclude() {
		return Verification.isNonEmpty(include);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#isOptionBuildOutputs()
	 */
	@Override
	public final boolean isOptionBuildOutputs() {
		return optionBuildOutputs;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#isOptionFileLoadFile()
	 */
	@Override
	public final boolean isOptionFileLoadFile() {
		return optionFileLoadFile;
	}

	/**
	 * It also reports true when doProcess switched the option on because a work item output was
	 * requested.
	 */
	public final boolean isOptionFindWorkItem() {
		return optionFindWorkItem;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#isOptionSetVariables()
	 */
	@Override
	public final boolean isOptionSetVariables() {
		return optionSetVariables;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#setBuildFileItemList(java.util.List)
	 */
	@Override
	public final void setBuildFileItemList(List<IBuildFileItem> buildFileItemList) {
		// The list reference is stored as given, and the getter returns the same reference.
		this.buildFileItemList = buildFileItemList;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.buildFileItemList));
	}

	/**
	 * This list and the one passed to setComponentList must be in the same order and of the same
	 * length for toIComponent to pair them correctly.
	 */
	public final void setComHandleList(List<IComponentHandle> comHandleList) {
		this.comHandleList = comHandleList;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.comHandleList));
	}

	public final void setComponentList(List<IComponent> componentList) {
		this.componentList = componentList;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.componentList));
	}

	public final void setComponentProjectMap(Map<String, Set<String>> componentProjectMap) {
		this.componentProjectMap = componentProjectMap;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.componentProjectMap));
	}

	public final void setContentList(List<IBuildFileItemContentItem> contentList) {
		this.contentList = contentList;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.contentList));
	}

	public final void setOptionBuildOutputs(boolean optionBuildOutputs) {
		this.optionBuildOutputs = optionBuildOutputs;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.optionBuildOutputs));
	}

	public final void setOptionFileLoadFile(boolean optionFileLoadFile) {
		this.optionFileLoadFile = optionFileLoadFile;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.optionFileLoadFile));
	}

	/**
	 * doProcess calls this with true; an explicit false set beforehand is overridden when a work
	 * item output is requested.
	 */
	public final void setOptionFindWorkItem(boolean optionFindWorkItem) {
		this.optionFindWorkItem = optionFindWorkItem;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.optionFindWorkItem));
	}

	public final void setOptionSetVariables(boolean optionSetVariables) {
		this.optionSetVariables = optionSetVariables;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.optionSetVariables));
	}

	/**
	 * Convert working item set to map to allow for set of working
	 * items from build files
	 * 
	 */
	
	protected final void setWorkItemMap() throws TeamRepositoryException {

		// Each id becomes its decimal string, so id 42 maps to "42". A work item with the same id
		// as an existing entry replaces it, and entries already in the map are kept rather than
		// cleared.
		for (IWorkItem workItem : workItemSet) {
			workItemMap.put(Integer.toString(workItem.getId()), workItem);
		}
		
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(workItemMap));

	}

	/**
	 * Update the property to hold the list of work items
	 * 
	 */
	
	private final void setWorkItemProperty() throws TeamRepositoryException {

		// The key set prints as "[10, 42, 9]", and stripping the brackets leaves "10, 42, 9", with
		// a comma and a space between ids in text order. An empty map gives an empty string.
		// Setting it as an Ant user property makes it visible to later targets.
		getProject().setUserProperty(workItemProperty, workItemMap.keySet().toString().replace("[", "").replace("]", ""));
		
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(getProject().getUserProperty(workItemProperty)));

	}

	/**
	 * Map a component handle to its resolved component
	 */
	public final IComponent toIComponent(IComponentHandle iComponentHandle) {
		// indexOf compares handles with equals. A handle at index 2 returns componentList.get(2),
		// and a handle that is not in the list returns null.
		int index = comHandleList.indexOf(iComponentHandle);
		return (index > -1) ? componentList.get(index) : null;
	}

	/* Following methods take care of setting and getting all the attribute values for this task */

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getBuildFile()
	 */
	@Override
	public final String getBuildFile() {
		return buildFile;
	}
	public final void setBuildFile(String buildFile) {
		this.buildFile = buildFile;
		// Like most setters here, this stores the value and traces it only when tracing is
		// enabled.
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.buildFile));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getBuildFolder()
	 */
	@Override
	public final String getBuildFolder() {
		return buildFolder;
	}
	public final void setBuildFolder(String buildFolder) {
		this.buildFolder = buildFolder;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.buildFolder));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getBuildLoadFile()
	 */
	@Override
	public final String getBuildLoadFile() {
		return buildLoadFile;
	}
	public final void setBuildLoadFile(String buildLoadFile) {
		this.buildLoadFile = buildLoadFile;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.buildLoadFile));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getBuildLoadFolder()
	 */
	@Override
	public final String getBuildLoadFolder() {
		return buildLoadFolder;
	}
	public final void setBuildLoadFolder(String buildLoadFolder) {
		this.buildLoadFolder = buildLoadFolder;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.buildLoadFolder));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getBuildPrefix()
	 */
	@Override
	public final String getBuildPrefix() {
		return buildPrefix;
	}
	public final void setBuildPrefix(String buildPrefix) {
		this.buildPrefix = buildPrefix;
		// A value set here keeps doProcess from reading the resource prefix property.
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.buildPrefix));
	}
	
	/**
	 * @return the buildResultUUID
	 */
	public final String getBuildResultUUID() {
		return buildResultUUID;
	}
	/**
	 * @param buildResultUUID the buildResultUUID to set
	 */
	public final void setBuildResultUUID(String buildResultUUID) {
		this.buildResultUUID = buildResultUUID;
		// A value set here keeps doProcess from reading the build result property; linking work
		// items uses this value.
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.buildResultUUID));
	}

	/**
	 * @return checkContent
	 */
	public final boolean getCheckContent() {
		return checkContent;
	}
	/**
	 * @return checkContent
	 */
	public final boolean isCheckContent() {
		// This returns the same field as getCheckContent.
		return checkContent;
	}
	/**
	 * @param checkContent the checkContent to set
	 */
	public final void setCheckContent(boolean checkContent) {
		this.checkContent = checkContent;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.checkContent));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getCreateFolders()
	 */
	@Override
	public final boolean getCreateFolders() {
		return createFolders;
	}
	/**
	 * @return createFolders
	 */
	public final boolean isCreateFolders() {
		return createFolders;
	}
	public final void setCreateFolders(boolean createFolders) {
		this.createFolders = createFolders;
		// Setting the flag makes doProcess keep this value even when it is false.
		setCreateFolders = true;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.createFolders));
	}

	/**
	 * @return exclude
	 */
	public final List<String> getExclude() {
		return exclude;
	}
	/**
	 * @param exclude the exclude to set
	 */
	public final void setExclude(String exclude) {
		if (Verification.isNonBlank(exclude)) {
			// The split is on bare commas with no trimming, so "a, b" adds "a" and " b". A blank
			// argument adds nothing but is still traced.
			this.exclude.addAll(new ArrayList<String>(Arrays.asList(exclude.split(","))));
		}
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.exclude));
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getFetchDestination()
	 */
	@Override
	public final String getFetchDestination() {
		return fetchDestination;
	}
	/**
	 * @param fetchDestination the fetchDestination to set
	 */
	public final void setFetchDestination(String fetchDestination) {
		// A non-null value here skips the fetch destination property; blank is still rejected in
		// doProcess.
		this.fetchDestination = fetchDestination;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fetchDestination));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getFetchWorkspace()
	 */
	@Override
	public final boolean getFetchWorkspace() {
		return fetchWorkspace;
	}
	/**
	 * @return fetchWorkspace
	 */
	public final boolean isFetchWorkspace() {
		return fetchWorkspace;
	}
	/**
	 * @param fetchWorkspace the fetchWorkspace to set
	 */
	public final void setFetchWorkspace(boolean fetchWorkspace) {
		this.fetchWorkspace = fetchWorkspace;
		// The flag stops doProcess from replacing this value with the fetch workspace property.
		setFetchWorkspace = true;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fetchWorkspace));
	}
	
	/**
	 * @return include
	 */
	public final List<String> getInclude() {
		return include;
	}
	/**
	 * @param include the include to set
	 */
	public final void setInclude(String include) {
		if (Verification.isNonBlank(include)) {
			// The same splitting rules as setExclude apply: no trimming, and values are appended
			// across calls.
			this.include.addAll(new ArrayList<String>(Arrays.asList(include.split(","))));
		}
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.include));
	}

	/**
	 * @return linkWorkItems
	 */
	public final boolean getLinkWorkItems() {
		return linkWorkItems;
	}
	/**
	 * @return linkWorkItems
	 */
	public final boolean isLinkWorkItems() {
		return linkWorkItems;
	}
	/**
	 * @param linkWorkItems the linkWorkItems to set
	 */
	public final void setLinkWorkItems(boolean linkWorkItems) {
		// When true, this both forces the work item search on and links the found work items to
		// the build result at the end of doProcess.
		this.linkWorkItems = linkWorkItems;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.linkWorkItems));
	}

	/**
	 * @return personalBuild
	 */
	public final boolean getPersonalBuild() {
		return personalBuild;
	}
	/**
	 * @return personalBuild
	 */
	public final boolean isPersonalBuild() {
		return personalBuild;
	}
	/**
	 * @param personalBuild the personalBuild to set
	 */
	public final void setPersonalBuild(boolean personalBuild) {
		this.personalBuild = personalBuild;
		// The flag stops doProcess from replacing this value with the personal build property.
		setPersonalBuild = true;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.personalBuild));
	}
	
	/**
	 * @return processAreaName
	 */
	public final String getProcessAreaName() {
		return processAreaName;
	}
	/**
	 * @param processAreaName the processAreaName to set
	 */
	public final void setProcessAreaName(String processAreaName) {
		// This name is required and is used to look up the process area; a name that is not found
		// fails the run.
		this.processAreaName = processAreaName;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.processAreaName));
	}
	
	/**
	 * @return reportCondensed
	 */
	public final boolean getReportCondensed() {
		return reportCondensed;
	}
	/**
	 * @return reportCondensed
	 */
	public final boolean isReportCondensed() {
		return reportCondensed;
	}
	/**
	 * @param reportCondensed the reportCondensed to set
	 */
	public final void setReportCondensed(boolean reportCondensed) {
		// This only matters when reportFile and reportFolder are both set.
		this.reportCondensed = reportCondensed;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.reportCondensed));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getReportFile()
	 */
	@Override
	public final String getReportFile() {
		return reportFile;
	}
	public final void setReportFile(String reportFile) {
		// The build report is written only when this and reportFolder are both non-blank.
		this.reportFile = reportFile;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.reportFile));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getReportFolder()
	 */
	@Override
	public final String getReportFolder() {
		return reportFolder;
	}
	public final void setReportFolder(String reportFolder) {
		this.reportFolder = reportFolder;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.reportFolder));
	}
		
	/**
	 * @return workItemProperty
	 */
	public final String getWorkItemProperty() {
		return workItemProperty;
	}
	public final void setWorkItemProperty(String workItemProperty) {
		// A non-blank name turns on the work item search and names the user property that receives
		// the comma-separated ids.
		this.workItemProperty = workItemProperty;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.workItemProperty));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getWorkItemReportFile()
	 */
	@Override
	public final String getWorkItemReportFile() {
		return workItemReportFile;
	}
	public final void setWorkItemReportFile(String workItemReportFile) {
		// This needs workItemReportFolder as well before the report is written or the work item
		// search is triggered.
		this.workItemReportFile = workItemReportFile;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.workItemReportFile));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getWorkItemReportFolder()
	 */
	@Override
	public final String getWorkItemReportFolder() {
		return workItemReportFolder;
	}
	public final void setWorkItemReportFolder(String workItemReportFolder) {
		this.workItemReportFolder = workItemReportFolder;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.workItemReportFolder));
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getWorkItemReportHtmlFile()
	 */
	@Override
	public final String getWorkItemReportHtmlFile() {
		return workItemReportHtmlFile;
	}
	public final void setWorkItemReportHtmlFile(String workItemReportHTMLFile) {
		// This pairs with workItemReportHtmlFolder; either one alone triggers nothing.
		this.workItemReportHtmlFile = workItemReportHTMLFile;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.workItemReportHtmlFile));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getWorkItemReportHtmlFolder()
	 */
	@Override
	public final String getWorkItemReportHtmlFolder() {
		return workItemReportHtmlFolder;
	}
	public final void setWorkItemReportHtmlFolder(String workItemReportHTMLFolder) {
		this.workItemReportHtmlFolder = workItemReportHTMLFolder;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.workItemReportHtmlFolder));
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getWorkItemReportHtmlTitle()
	 */
	@Override
	public final String getWorkItemReportHtmlTitle() {
		return workItemReportHtmlTitle;
	}
	public final void setWorkItemReportHtmlTitle(String workItemReportHTMLTitle) {
		// doProcess does not check the title; it is read through the getter.
		this.workItemReportHtmlTitle = workItemReportHTMLTitle;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.workItemReportHtmlTitle));
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask#getWorkspaceUUID()
	 */
	@Override
	public final String getWorkspaceUUID() {
		return workspaceUUID;
	}
	public final void setWorkspaceUUID(String workspaceUUID) {
		// A null value here makes doProcess read the workspace property; the result must be
		// non-blank.
		this.workspaceUUID = workspaceUUID;
		if (dbg.isTrace())  Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.workspaceUUID));
	}

}
