/*
 * Runs an Ant compile step over a collection of buildable resources in two phases. doExecute sets
 * up the property helper, the task attributes and a file system utility, then doLoad filters and
 * fetches the resources and doCompile runs one macro job per resource; logSummary then decides
 * whether the task fails. Subclasses supply the job through getMacroExec and may hook initialize,
 * preprocess and finalizeMacro. The counters total, updated, uptodate and failed are filled across
 * both phases and feed the summary message. The set of successfully built UUIDs and the physical
 * dependency cache are static, so they outlive one task run until staticMemoryReset clears them.
 */
package com.ibm.team.enterprise.build.ant.tasks;

import com.ibm.team.build.common.IStaticReset;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.scm.LoadComponents;
import com.ibm.team.enterprise.build.ant.EEPropertyHelper;
import com.ibm.team.enterprise.build.ant.IBuildableResource;
import com.ibm.team.enterprise.build.ant.IFileSystemUtil;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.ant.internal.utils.AbstractMacroExec;
import com.ibm.team.enterprise.build.ant.internal.utils.BuildFileUtil;
import com.ibm.team.enterprise.build.ant.internal.utils.BuildReportExtendedContributionCallable;
import com.ibm.team.enterprise.build.ant.internal.utils.FileSystemUtilFactory;
import com.ibm.team.enterprise.build.ant.internal.utils.SimulationUtil;
import com.ibm.team.enterprise.build.ant.internal.utils.VariableUtil;
import com.ibm.team.enterprise.build.ant.types.resources.BuildableResource;
import com.ibm.team.enterprise.build.ant.types.resources.BuildableResourceCollection;
import com.ibm.team.enterprise.build.ant.types.resources.FailedBuildableResourceCollection;
import com.ibm.team.enterprise.build.ant.types.resources.LangOutputsCollection;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.client.buildmap.IBuildMapClient;
import com.ibm.team.enterprise.build.client.dependencyset.ClientFactory;
import com.ibm.team.enterprise.build.client.dependencyset.IDependencySetClient;
import com.ibm.team.enterprise.build.common.buildreport.BuildFileXMLModel;
import com.ibm.team.enterprise.build.common.buildreport.ReturnCodeResource;
import com.ibm.team.enterprise.build.common.buildreport.ReturnCodeResourceCollection;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.PropertyHelper;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Base task for compiling buildable resources
 */
public abstract class AbstractCompileTask extends AbstractEETask implements IStaticReset {
    
    /**
     * Compared by exact match against the project's template id property in doExecute; matching
     * this or the IBM i template turns on dependency-based handling.
     */
    protected static final String ZOS_DEPENDENCY_BUILD_TEMPLATE = "com.ibm.team.enterprise.zos.build.dependency.template"; //$NON-NLS-N$

    protected static final String IBMI_DEPENDENCY_BUILD_TEMPLATE = "com.ibm.team.enterprise.ibmi.build.dependency.template"; //$NON-NLS-N$
    
    /**
     * Group 1 captures the digits inside the parentheses, so a message containing "CRHTC1655E The
     * return code (8)" yields the return code "8".
     */
    protected static final String RC_ERROR_MESSAGE_PATTERN = "CRHTC1655E The return code \\((\\d+)\\)"; //$NON-NLS-N$

    /**
     * Names the property holding component UUIDs; when it resolves to one or more components,
     * doLoad forces a partial fetch of HFS resources.
     */
    private static final String ENTERPRISE_SCM_LOAD_COMPONENTS = "team.enterprise.scm.loadComponents"; //$NON-NLS-N$
    
    /**
     * Names the property holding component UUIDs; when it resolves to one or more components,
     * doLoad forces a partial fetch of non-HFS resources.
     */
    private static final String ENTERPRISE_SCM_ALWAYS_LOAD_COMPONENTS = "team.enterprise.scm.alwaysLoadComponents"; //$NON-NLS-N$
    
    /**
     * File name of an empty marker created in the build temp directory on the first failure of a
     * dependency-based build that does not fail on error.
     */
    public static final String COMPILE_ERROR_OCCURRED =".compileErrorOccurred"; //$NON-NLS-N$

    protected static final String LOG_EXTENSION = ".log"; //$NON-NLS-N$
    
    /**
     * Static and public, so it is shared by every compile task in the JVM and grows across runs.
     * It holds the UUID of each resource whose job ended without an exception, and only
     * staticMemoryReset empties it.
     */
    public static final Set<String> fileUUIDsBuiltSuccessfully = new HashSet<String>();

    /**
     * Set by add; a later call to add replaces any earlier collection rather than merging with it.
     */
    protected ResourceCollection fResourceCollection;

    /**
     * When true, doLoad skips fetching and the side deck service calls, and the success and
     * summary messages switch to their preview forms.
     */
    protected boolean preview;
    
    private String userId;

    private File passwordFile;

    private String repositoryAddress;
    
    private String certificateFile;
    
    private boolean smartCard;
    
    private boolean kerberos;
    
	/**
	 * When true, doLoad replaces the static physical dependency cache on every run instead of
	 * reusing the one left by an earlier run.
	 */
	protected boolean disabledGlobalCache;

	// These data fields are the totals for the Ant commands

    protected int total = 0;

    protected int updated = 0;

    protected int uptodate = 0;

    protected int failed = 0;
    
    /**
     * Passed to UUID.valueOf in doExecute, so it must hold a valid UUID string by the time the
     * task executes.
     */
    private String buildResultUUID;

    /**
     * Lazy cache of physical dependencies (an input BuildFile that is not
     * found in LangDef context variables means that it is being consumed as
     * a physical dependency). We need to scan the inputs of the containing
     * source file to discover the physical inputs
     */
    protected static HashMap<String, IInputBuildFile> physicalDependencyCache;
    
    /**
     * Stays null until doExecute creates it, and doLoad and doCompile both depend on it, so those
     * methods must not run before doExecute sets it up.
     */
    protected IFileSystemUtil util = null; 

    /**
     * Holds only the first job exception seen in doCompile; later failures are counted and logged
     * but not stored. logSummary rethrows it.
     */
    protected java.lang.Exception the_exception = null;
    
    protected static final int DEFAULT_SIZE = 5;
    
    public void doExecute() {
        // When the project's helper is not already the enterprise helper, a new one is built and
        // initialized from the old one; the new instance is not kept here, so its init call must
        // attach it to the project.
        PropertyHelper origHelper = PropertyHelper.getPropertyHelper(getProject());
        if (!(origHelper instanceof EEPropertyHelper)) {
            // Create a different PropertyHelper
            EEPropertyHelper newHelper = new EEPropertyHelper();

            // Initialize the new PropertyHelper with the Old one (this will also set things correctly)
            newHelper.init(origHelper, getProject());
        }
        // Attributes are resolved before the subclass initialize hook, so that hook already sees
        // preview, the credentials and the build result UUID.
        configureTaskAttributes();
        initialize();

        // The utility must carry the prefixes, workspace UUIDs and fetch destination before
        // doLoad, because symbol substitution and loadFiles both use them.
        util = FileSystemUtilFactory.createFileSystemUtil();
        util.setPrefix(getProject().getProperty("team.enterprise.scm.resourcePrefix")); //$NON-NLS-N$
        util.setWorkspaceUuid(getProject().getProperty("team.enterprise.scm.workspaceUUID")); //$NON-NLS-N$
        util.setTeamPrefix(getProject().getProperty("team.enterprise.scm.resourceTeamPrefix"));//$NON-NLS-N$
        util.setTeamWorkspaceUuid(getProject().getProperty("team.enterprise.scm.teamWorkspaceUUID"));//$NON-NLS-N$
        util.setDestinationPath(getProject().getProperty("team.enterprise.scm.fetchDestination"));//$NON-NLS-N$
        
        initializeSystemPropeties();
        
        String templateId = getProject()
                .getProperty("com.ibm.team.build.internal.template.id"); //$NON-NLS-N$
        // A null or unknown template id makes both comparisons false, so every resource is
        // compiled without dependency checks or fetching.
        boolean isDependencyBasedBuild = IBMI_DEPENDENCY_BUILD_TEMPLATE.equals(templateId)
                || ZOS_DEPENDENCY_BUILD_TEMPLATE.equals(templateId);
        
        // compress the resourceSet while preserving the file order
        List<IBuildableResource> buildables = new ArrayList<IBuildableResource>(DEFAULT_SIZE);
        
        // initialize BuildReportExtendedContributionCallable singleton
        BuildReportExtendedContributionCallable.init(UUID.valueOf(getBuildResultUUID()), Boolean.valueOf(getProject().getProperty(IBuildResult.PROPERTY_PERSONAL_BUILD)));
        
        // doLoad fills buildables in collection order, and doCompile processes exactly that list,
        // so the load phase decides which resources are compiled.
        doLoad(isDependencyBasedBuild, buildables);
        
        doCompile(isDependencyBasedBuild, buildables);

        // This may throw, so the task fails only after every compile attempt and summary has been
        // logged.
        logSummary();
    }

	/**
	 * Selects the resources to compile. For dependency-based builds it also resolves dependencies,
	 * asks a service for changed inputs, and fetches the selected files into the workspace.
	 */
	protected void doLoad(boolean isDependencyBasedBuild, List<IBuildableResource> buildables) {
		// Boolean.valueOf returns false for a missing property, so every unset flag reads as
		// false. Because rebuild-all is the negation, an unset buildChangesOnly means everything
		// is rebuilt.
		boolean isCheckAll = Boolean.valueOf(getProject().getProperty("team.enterprise.build.ant.checkAll")).booleanValue(); //$NON-NLS-N$
        boolean isRebuildAll = !Boolean.valueOf(getProject().getProperty("team.enterprise.build.ant.buildChangesOnly")).booleanValue(); //$NON-NLS-N$
        boolean isFetchAll = Boolean.valueOf(getProject().getProperty("team.enterprise.build.ant.fetchAll")).booleanValue(); //$NON-NLS-N$
        boolean isFetchAllHFS = Boolean.valueOf(getProject().getProperty("team.enterprise.build.ant.fetchWorkspaceBeforeBuild")).booleanValue(); //$NON-NLS-N$
        boolean isPersonalBuild = Boolean.valueOf(getProject().getProperty(IBuildResult.PROPERTY_PERSONAL_BUILD)).booleanValue();
        boolean isFullMinimumLoad = Boolean.valueOf(getProject().getProperty("team.enterprise.build.ant.fullMinimumLoad")).booleanValue(); //$NON-NLS-N$
        boolean isRunningAsSimpleJUnit = Boolean.valueOf(getProject().getProperty("team.enterprise.build.dependency.runAsSimpleJUnit")).booleanValue(); //$NON-NLS-N$
        boolean hasAlwaysLoadComponents = false;
        boolean hasExcludeComponents = false;
        // Both component lookups need the repository from InitTask; under the simple JUnit mode
        // they are skipped and both flags stay false.
        if (!isRunningAsSimpleJUnit) {
            String alwaysLoadComponentUuidValues  = getProject().getProperty(ENTERPRISE_SCM_ALWAYS_LOAD_COMPONENTS);
            ITeamRepository teamRepository = InitTask.getInstance().getTeamRepository();
            LoadComponents alwaysLoadComponents = new LoadComponents(teamRepository, alwaysLoadComponentUuidValues);
            hasAlwaysLoadComponents = alwaysLoadComponents.getComponentHandles().size() > 0;    // have one or more components
            
            String excludeComponentUuidValues  = getProject().getProperty(ENTERPRISE_SCM_LOAD_COMPONENTS);
            LoadComponents excludeComponents = new LoadComponents(teamRepository, excludeComponentUuidValues);
            hasExcludeComponents = !excludeComponents.getComponentHandles().isEmpty();
        }
        
        // The cache is created once and then reused by later runs in the same JVM, unless the
        // global cache is disabled, in which case each run starts with an empty map.
        if (physicalDependencyCache == null || disabledGlobalCache) {
        	 logMsg(new StringBuilder("creating new file physical dependency cache") //$NON-NLS-1$
        	 .append(disabledGlobalCache?" because global cache was disabled":"") //$NON-NLS-1$ //$NON-NLS-2$
        	 .toString(), Project.MSG_DEBUG);
            physicalDependencyCache = new HashMap<String,IInputBuildFile>();
        }

        // Counts every resource in the collection, including any that are not buildable, so total
        // can exceed updated plus uptodate plus failed.
        if (fResourceCollection != null){
            total = fResourceCollection.size();
        }

        if (!isDependencyBasedBuild) {
            for (Iterator<Resource> it = fResourceCollection.iterator(); it.hasNext();) {
                Resource res = it.next();
                if (res instanceof BuildableResource) {
                    // any resource is good to go when running non-dependency-based builds
                    buildables.add((BuildableResource)res);
                }
            }   
            return;
        } 
        
        // for dependency-based builds, check file files first now
        List<IBuildableResource> hfsResources = new ArrayList<IBuildableResource>(fResourceCollection.size());
        List<IBuildableResource> nonHfsResources = new ArrayList<IBuildableResource>(fResourceCollection.size());
        try {
            for (Iterator<Resource> it = fResourceCollection.iterator(); it.hasNext();) {
                Resource res = it.next();
                if (res instanceof BuildableResource) {
                    BuildableResource buildable = (BuildableResource)res;
                    // System symbols in the build path are substituted before dependencies are
                    // resolved, so the resolution works against the final path.
                    buildable.setBuildPath(util.substituteSystemSymbols(buildable.getBuildPath()));
                    logMsg(new StringBuilder("Resolving physical dependencies for ").append(buildable.getMvsName()).toString(), Project.MSG_DEBUG);
                    // Receives this task, which exposes the shared cache through
                    // getPhysicalDependencyCache.
                    buildable.resolvePhysicalDependencies(this);
                    // When only changes are built, skip files that are only checked or need no rebuild
                    if (!isRebuildAll && (isCheckAll || !buildable.needsRebuild(this))) {
                        // no rebuild needed
                        String langXml = buildable.getLangDefName();
                        // A skipped resource is only counted as up to date; it is never added to
                        // buildables, so it is neither fetched nor compiled. For example, with
                        // buildChangesOnly true, checkAll false and needsRebuild false, uptodate
                        // goes up by one and the loop moves on.
                        logMsg(NLS.bind(Messages.JOB_UP_TO_DATE, langXml, buildable.getName()), Project.MSG_VERBOSE);
                        uptodate = uptodate + 1;
                        continue;
                    } else if (buildable.getBuildMacro() != null && !preview && !buildable.isRebuild() && buildable.getInputFiles().size() == 0) {
                        // perform the "changed" side deck proc only if detected file is changed or explicit rebuild AND not in preview mode AND no know physical or DBB-discovered inputs
                        if (!isRunningAsSimpleJUnit) {
                            // A personal build asks the build map service using the build
                            // definition UUID, while other builds ask the dependency set service;
                            // both store the returned inputs on the buildable.
                            if (isPersonalBuild) {
                                // query the BuildMap service
                                callBuildMapService(buildable);
                            } else {
                                // run the change side deck build proc
                                callDependencySetService(buildable);
                            }
                        }
                        // reset DBB-detected inputs after we run the dependency analysis
                        buildable.resolvePhysicalDependencies(this);
                    }
                    // Every resource that is not skipped is compiled in collection order and is
                    // also sorted into the HFS or non-HFS list for fetching.
                    buildables.add(buildable);
                    if (buildable.isHFS()) {
                        hfsResources.add(buildable);
                    } else {
                        nonHfsResources.add(buildable);
                    }
                }
            }
        } catch (Exception e1) {
            // Any failure while resolving dependencies or calling a service aborts the whole load
            // before any file is fetched.
            throw new BuildException(e1);
        }
        
        // load files to local workspace for builds
        boolean isFetchingWorkspacePartially = !isFetchAll || hasAlwaysLoadComponents;
        // Non-HFS files are fetched only outside preview and JUnit mode, when fetchAll is off or
        // always-load components exist, for a personal build only with fullMinimumLoad, and only
        // when the list is non-empty. For example, fetchAll true with no always-load components
        // skips this fetch.
        if (!preview && isFetchingWorkspacePartially && (!isPersonalBuild || isFullMinimumLoad) && nonHfsResources.size() > 0 && !isRunningAsSimpleJUnit) {
            util.loadFiles(this, nonHfsResources,true);
        }
        boolean isFetchingHFSWorkspacePartially = !isFetchAllHFS || hasExcludeComponents;
        // Uses the same rule for HFS files, with fetchWorkspaceBeforeBuild and the excluded
        // components taking the place of fetchAll and the always-load components.
        if (!preview && isFetchingHFSWorkspacePartially && (!isPersonalBuild || isFullMinimumLoad) && hfsResources.size() > 0 && !isRunningAsSimpleJUnit) {
            util.loadFiles(this, hfsResources,true);
        }
	}

	/**
	 * Runs one macro job per selected resource in list order, records each outcome through
	 * handeException, and writes a single summary named after the first language definition that
	 * ran.
	 */
	protected void doCompile(boolean isDependencyBasedBuild, List<IBuildableResource> buildables) {
		boolean isFirst = true;
		String languageDefinition = null;
        for (IBuildableResource res : buildables) {
            String buildableResourceName = res.getName();
            if (buildableResourceName == null) buildableResourceName = Messages.INSTREAM_SOURCE;
            // A null name becomes the in-stream placeholder before symbols are substituted, and
            // the result is written back to the resource, so the log file name and every later
            // message use the resolved name.
            buildableResourceName = util.substituteSystemSymbols(buildableResourceName);
            ((Resource)res).setName(buildableResourceName);
            // clean up the log of a user build
            boolean userbuild= Boolean.parseBoolean(getProject().getProperty("team.enterprise.build.userbuild")); //$NON-NLS-N$
            // In a user build, the log left from a previous run is deleted; it is found relative
            // to the working directory by name, so a resource named PROG1 removes PROG1.log.
            if(userbuild){
            	  String fileName = res.getName() + LOG_EXTENSION;
                  logMsg("This is a userbuild, clean logs : " + fileName, Project.MSG_DEBUG);
                  File logFile  = new File(fileName);
                 if(logFile.exists())
                 logFile.delete();
                 
            }
        	
            // The job is created before preprocess runs; when preprocess returns false the
            // resource is dropped without changing any counter.
            AbstractMacroExec job = getMacroExec(res);

            if (!preprocess(res)) {
                logMsg("Preprocessor determined that the build is not required.", Project.MSG_DEBUG); //$NON-NLS-N$
                continue;
            }
            // Only the first resource that passes preprocess sets the language definition, which
            // is used for the start message and for the summary.
            if (isFirst) {
                languageDefinition = job.getLangDefName();
                logMsg(NLS.bind(Messages.COMPILE_TASK_STARTED, languageDefinition), Project.MSG_INFO);
                isFirst = false;
            }
            
            // call returns the job with any failure kept inside it rather than thrown;
            // finalizeMacro runs after every job, whether it failed or not.
            job = job.call();
            finalizeMacro();
            // The marker file is requested only while no earlier failure is stored, only for a
            // dependency-based build, and only when the build does not fail on error, so at most
            // the first failure creates it.
            java.lang.Exception ex = handeException(job, isDependencyBasedBuild, the_exception == null && isDependencyBasedBuild && !shouldFailOnError());
            if (ex == null) {
                // Continue if there was no exception
                continue;
            } else if (the_exception == null) {
                the_exception = ex;
                System.out.println("Line 312");
            } 
            // in the event of an error with dependency-based builds, break out on error (this is just intended to hasten build failures for builds with serialization issues)
            if (isDependencyBasedBuild && shouldFailOnError()) {
                break;
            }
        }

        // With no resource reaching a job, no language definition is known and no summary is
        // written.
        if (languageDefinition != null) {
        	writelogSummary(languageDefinition);
        }
	}

	/**
	 * The message arguments are, in order, total, updated, uptodate, failed and the language
	 * definition; preview selects the preview wording.
	 */
	protected void writelogSummary(String languageDefinition) {
		// Write the build summary
		logMsg(NLS.bind(preview ? Messages.PREVIEW_BUILD_SUMMARY : Messages.BUILD_SUMMARY, new Object[]{
                Integer.valueOf(total), 
                Integer.valueOf(updated), 
                Integer.valueOf(uptodate), 
                 Integer.valueOf(failed),
                languageDefinition
            }));
	}
      

	/**
	 * When failOnError is off, failures are only counted and logged and the task completes
	 * normally.
	 */
	protected void logSummary() {
		if (the_exception != null && shouldFailOnError()) {
            System.out.println(the_exception.getMessage());
            throw new BuildException(Messages.EXCEPTIONS_DURING_PROCESSING, the_exception);
        }
	}

	/**
	 * Records the result of one job. On failure it optionally writes the marker file, deletes
	 * stale outputs, counts and logs the failure, tracks any return code, records the failed
	 * outputs and updates the build report. It returns the job's exception, or null on success.
	 */
	protected java.lang.Exception handeException(AbstractMacroExec job, boolean isDependencyBasedBuild,
			boolean createCompileErrorFile) {
		java.lang.Exception ex = job.getException();
	   if (ex != null) {
	       
	        if(createCompileErrorFile){
		        // createNewFile leaves an existing marker unchanged, and an IOException is logged
		        // at verbose level rather than failing the build.
		        File compileErrorOccurredFile = new File(BuildableResource.getTmpDir(getProject())+File.separator+COMPILE_ERROR_OCCURRED);
		        try {
                    compileErrorOccurredFile.createNewFile();
                } catch (IOException e1) {
                    logMsg(e1.getMessage(),Project.MSG_VERBOSE);
                }
	        }
	        // Only dependency-based builds remove the outputs of a failed resource.
	        if (isDependencyBasedBuild) {
	            cleanUpOutputs(job.getBuildableResource());
	        }
	        
           failed = failed + 1;      
           logMsg(NLS.bind(Messages.JOB_FAILED, 
                                 new Object[] {job.getLangDefName(),
                                  job.getBuildableResource().getName(), 
                                  ex.getClass().getSimpleName(), 
                                  ex.getMessage()  }), Project.MSG_ERR);
           logMsg(ex,Project.MSG_DEBUG);
			// if an application return code was tracked
			if (job.getBuildableResource() != null && ex.getMessage().contains("CRHTC1655E")) { //$NON-NLS-N$
				Pattern pattern = Pattern.compile(RC_ERROR_MESSAGE_PATTERN);
				Matcher matcher = pattern.matcher(ex.getMessage());
				// find looks for the first match anywhere in the message; the pattern has one
				// group, so group 1 holds the return code digits.
				if (matcher.find() && matcher.groupCount() >= 1) {
					String rc = matcher.group(1);
					ReturnCodeResource rcResource = new ReturnCodeResource(job.getBuildableResource().getComponentName(),
							job.getBuildableResource().getProjectName(), job.getBuildableResource().getBuildPath(),
							 job.getBuildableResource().getBuildFile(), rc);
					// The return code entry is stored in the shared collection keyed by component
					// name and project name.
					ReturnCodeResourceCollection.getInstance().addResource(job.getBuildableResource().getComponentName(), job.getBuildableResource().getProjectName(), rcResource);
				}
			}

			// add the failed buildableResource to the collection
			putFailedBuildableResource(job.getBuildableResource(), job, getProject());

			publishFailedFiles(job.getBuildableResource());

		} else {
			// A success is recorded and counted as updated even in preview mode, where the message
			// only says that the file would be updated.
			fileUUIDsBuiltSuccessfully.add(job.getBuildableResource().getUuid());
			updated = updated + 1;
           logMsg(NLS.bind(preview ? Messages.JOB_TO_BE_UPDATED : Messages.JOB_UPDATED, 
                                job.getLangDefName(), 
                                job.getBuildableResource().getName()));
       
       }
	return ex;
	}

	/**
	 * Raises the failed count in the build report contribution and runs it on this task's
	 * executor; any error is logged at verbose level so reporting cannot fail the build.
	 */
	protected void publishFailedFiles(IBuildableResource res) {
		try {
			BuildReportExtendedContributionCallable.incrementFailedCount();
		    BuildReportExtendedContributionCallable.run(this.getExecutor(), false);
		} catch (Exception e1) {
		    logMsg(e1.getMessage(),Project.MSG_VERBOSE);
		}
	}

	/**
	 * Finds the language outputs for the job's build macro, using a collection keyed by the fetch
	 * destination. It expands each output's build file and path with the job properties and the
	 * project, then stores the copies under the resource UUID in the shared failed resource
	 * collection.
	 */
	protected void putFailedBuildableResource(IBuildableResource res, AbstractMacroExec job, Project project) {
		Set<IOutputBuildFile> langOutputs = null;

		try{
			langOutputs = LangOutputsCollection.getInstance(
					getProject().getProperty("team.enterprise.scm.fetchDestination")
					).getResource(job.getBuildMacro());
		} catch (Exception e) {
			// A failed lookup is logged as a job failure and leaves the outputs unknown, so an
			// empty set is recorded below.
			logMsg(NLS.bind(Messages.JOB_FAILED, 
					new Object[] {
							job.getLangDefName(),
							res.getName(), 
							e.getClass().getSimpleName(), 
							e.getMessage()  }), Project.MSG_ERR);
		}

		Set<IOutputBuildFile> outputs = new HashSet<IOutputBuildFile>();

		if (langOutputs != null) {
			Map<String, String> jobProperties = job.getJobProperties();
			for(IOutputBuildFile langOutput:langOutputs){
				String buildFile = langOutput.getBuildFile();
				String buildPath = langOutput.getBuildPath();
				try{
					// If expansion throws, the error is logged and any value not yet expanded is
					// kept as it was; when the file expands but the path fails, only the path
					// stays raw.
					buildFile = VariableUtil.getValueWithVariables( buildFile, 3, jobProperties, project );
					buildPath = VariableUtil.getValueWithVariables( buildPath, 3, jobProperties, project );
				} catch (Exception e) {
					logMsg(NLS.bind(Messages.JOB_FAILED, 
							new Object[] {
									job.getLangDefName(),
									res.getName(), 
									e.getClass().getSimpleName(), 
									e.getMessage()  }), Project.MSG_ERR);
				}
				// A new item is filled field by field, so the expanded names never change the
				// language output definitions held by the shared collection.
				IOutputBuildFile output = (IOutputBuildFile)IOutputBuildFile.ITEM_TYPE.createItem();
				output.setBuildFile(buildFile);
				output.setBuildPath(buildPath);
				output.setType(langOutput.getType());
				output.setOutputType(langOutput.getOutputType());
				output.setSequential(langOutput.isSequential());
				output.setHFS(langOutput.isHFS());
				output.setResourceDefinitionUUID(langOutput.getResourceDefinitionUUID());
				output.setResourceDefinitionStateUUID(langOutput.getResourceDefinitionStateUUID());
				outputs.add(output);
			}
		}

		FailedBuildableResourceCollection.getInstance().addFailedBuildableResource(res.getUuid(), outputs);
	}
    
    /**
     * Returns the job that compiles the given resource; doCompile calls it once per resource
     * before preprocess.
     */
    protected abstract AbstractMacroExec getMacroExec(IBuildableResource res);
    
    protected void initialize() {/* do nothing */}
    
    /**
     * The default accepts every resource; an override returning false drops the resource without
     * counting it.
     */
    protected boolean preprocess(IBuildableResource res) { return true;}
    
    protected void finalizeMacro() { /* do nothing */}

    /**
     * Deletes the recorded non-HFS outputs of a failed resource, checking first that each one
     * exists; nothing is deleted in simulation mode or when no outputs are recorded.
     */
    protected void cleanUpOutputs(IBuildableResource res){
        if (!SimulationUtil.isSimulationMode()) {
            Set<BuildFileXMLModel> outputs = res.getOutputFiles();
            if (outputs != null) {
                for (BuildFileXMLModel output : outputs) {
                    IBuildFile o = BuildFileUtil.getOutputFileFromXMLModel(output);
                    /* TODO: Differentiate files that are sequential or not, and don't do blanket delete */
                    if (!output.isHFS()) {
                        if (util.exists(this, o)) {
                            util.delete(this, o);
                        }
                    }
                }
            }
        }
    }
    
    public void add(ResourceCollection resourceCollection){
        fResourceCollection = resourceCollection;
    }
    
    public ResourceCollection getResourceCollection(){
        return fResourceCollection;
    }
    
    /**
     * Sends the resource UUID, build macro, component, workspace UUID and all project properties
     * to the dependency set service, then stores the returned XML on the buildable. Any failure
     * aborts the build.
     */
    protected final void callDependencySetService(BuildableResource buildable) {
       
        try {
            logMsg("call DependencySetService",Project.MSG_DEBUG);
            IDependencySetClient client = ClientFactory.getDependencySetClient(InitTask.getInstance().getTeamRepository());

            String dependencySetXML = client.buildDependencySet2(buildable.getUuid(),
                    buildable.getBuildMacro(),
                    buildable.getComponentName(),
                    getProject().getProperty("team.enterprise.scm.workspaceUUID"), //$NON-NLS-N$
                    getProject().getProperties(),
                    new NullProgressMonitor());
            logMsg("dependencySet="+dependencySetXML,Project.MSG_DEBUG);
            BuildableResourceCollection.updateDependencySet(buildable, dependencySetXML);
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }
    
    protected void callBuildMapService(BuildableResource buildable) {
        try {
            logMsg("call callBuildMapService",Project.MSG_DEBUG);
            ITeamRepository teamRepository = InitTask.getInstance().getTeamRepository();
            IBuildMapClient buildMapClient = (IBuildMapClient)teamRepository.getClientLibrary(IBuildMapClient.class);
            // The build map is looked up by resource UUID and build definition UUID, and both
            // properties must be valid UUID strings.
            IBuildMap buildMap = buildMapClient.getBuildMap(UUID.valueOf(buildable.getUuid()), UUID.valueOf(getProject().getProperty("team.enterprise.buildDefinitionUUID")), null); //$NON-NLS-N$;
            if (buildMap != null) {
                List<IInputBuildFileHandle> inputs = buildMap.getInputs();
                logMsg("callBuildMapService: inputSet.size()="+inputs.size(),Project.MSG_DEBUG);
                BuildableResourceCollection.updateDependencySet(buildable, true, inputs);
            } else {
                // A missing build map is only logged, so the buildable keeps whatever inputs it
                // already had.
                logMsg("callBuildMapService: build map for " + buildable.getName() + " was not found.",Project.MSG_DEBUG);
            }
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }

    /**
     * Explicitly set attributes take priority. The user and password file fall back to environment
     * variables, and the repository address and build result UUID fall back to project properties.
     * Preview and the cache flag are recomputed on every run.
     */
    protected void configureTaskAttributes() {
        Project project = getProject();

        // properties - override false to allow environment variables to be used
        if (getUserId() == null) {
            String s = System.getenv("JAZZ_USER"); //$NON-NLS-N$
            if (s != null) {
                setUserId(s);
            }
        }
        
        if (getPasswordFile() == null) {
            String s = System.getenv("JAZZ_PASSWORD_FILE"); //$NON-NLS-N$
            if (s != null) {
                setPasswordFile(new File(s));
            }
        }
                                       
        if (getRepositoryAddress() == null) {
            String s = project.getProperty("repositoryAddress"); //$NON-NLS-N$
            if (s != null) {
                setRepositoryAddress(s);
            }
        }
        
        if (getBuildResultUUID() == null) {
            String s = project.getProperty("buildResultUUID"); //$NON-NLS-N$
            if (s != null) {
                setBuildResultUUID(s);
            }
        }
        
        String previewBuild = project.getProperty("team.enterprise.build.dependency.previewBuild"); //$NON-NLS-N$
        // parseBoolean treats a missing property as false, so builds that do not set the preview
        // property are never in preview.
        preview = Boolean.parseBoolean(previewBuild); //previewBuild would be null if this build wasn't called from static dep.  
        disabledGlobalCache = Boolean.parseBoolean(project.getProperty("team.enterprise.build.disableGlobalFileSystemCache")); //$NON-NLS-N$
    }
    
    public String getBuildResultUUID() {
        return buildResultUUID;
    }

    public String getCertificateFile() {
        return certificateFile;
    }

    public void setCertificateFile(String certificateFile) {
        this.certificateFile = certificateFile;
    }

    public boolean isSmartCard() {
        return smartCard;
    }

    public void setSmartCard(boolean smartCard) {
        this.smartCard = smartCard;
    }

    public boolean isKerberos() {
        return kerberos;
    }

    public void setKerberos(boolean kerberos) {
        this.kerberos = kerberos;
    }

    public void setBuildResultUUID(String buildResultUUID) {
        this.buildResultUUID = buildResultUUID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public File getPasswordFile() {
        return passwordFile;
    }

    public void setPasswordFile(File passwordFile) {
        this.passwordFile = passwordFile;
    }

    public String getRepositoryAddress() {
        return repositoryAddress;
    }

    public void setRepositoryAddress(String repositoryAddress) {
        this.repositoryAddress = repositoryAddress;
    }
    
    /**
     * Used wherever doCompile and logSummary decide whether a failure stops or fails the build.
     */
    public boolean shouldFailOnError() {
        return isFailOnError();
    }
    
    /**
     * Returns the static map shared by all tasks, which is null until the first doLoad creates it.
     */
    public HashMap<String, IInputBuildFile> getPhysicalDependencyCache() {
        return physicalDependencyCache;
    }
    
    /**
     * Clears both static structures in place rather than replacing them, so any references already
     * held also see them empty.
     */
    public static void staticMemoryReset() {
        if (fileUUIDsBuiltSuccessfully != null) {
            fileUUIDsBuiltSuccessfully.clear();
        }
        if (physicalDependencyCache != null) {
            physicalDependencyCache.clear();
        }
    }
}
