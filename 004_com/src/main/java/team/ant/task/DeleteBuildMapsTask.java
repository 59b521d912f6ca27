package team.ant.task;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.ant.builddefinition.task.GetBuildDefinitionsTask;
import com.ibm.team.build.extensions.toolkit.ant.utilities.task.GetProcessAreasTask;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.client.buildmap.IBuildMapClient;
import com.ibm.team.enterprise.build.extensions.toolkit.internal.utilities.nls.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.File;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Delete build maps per build definition and file selected.
 *
 */
public class DeleteBuildMapsTask extends AbstractExtensionsTeamTask {
	
	
	/**
	 * Result property names are prefixed with this class's canonical name so they do not collide
	 * with build-file properties.
	 */
	private static final String propertyPrefix = DeleteBuildMapsTask.class.getCanonicalName();							//$NON-NLS-1$ 
	private static final String propertyBuildDefinitions = propertyPrefix + ".BuildDefinitions";					//$NON-NLS-1$
	private static final String propertyProjectAreaNames = propertyPrefix + ".ProjectAreaNames";					//$NON-NLS-1$


	private static final String   deleteHistory = "    Build map history deleted  --  current: %s file: %s";					//$NON-NLS-1$
	private static final String   deleteHistoryPreview = "    Build map history would be deleted  --  current: %s file: %s";	//$NON-NLS-1$
	private static final String deleteHistory_BuildTotal = "  Build total: Files=%d  Deleted states=%d";						//$NON-NLS-1$
	private static final String deleteHistory_AreaTotal = "Area total: Files=%d  Deleted states=%d";							//$NON-NLS-1$
	private static final String deleteHistory_AreaHdr = "Process area: %s";														//$NON-NLS-1$
	private static final String deleteHistory_RepoTotal = "Repo total: Files=%d  Deleted states=%d";							//$NON-NLS-1$
	private static final String deleteHistory_BuildHdr = "  Build: %s";														//$NON-NLS-1$
	
	
	private static final String deleteState = "         %s build map state deleted\n           label: %s\n           file:  %s\n           item:  %s";					//$NON-NLS-1$
	private static final String deleteStateNot = "         %s current state not deleted\n           label: %s\n           file:  %s\n           item:  %s";					//$NON-NLS-1$
	private static final String deleteStatePreview = "         %s build map state would be deleted\n           label: %s\n           file:  %s\n           item:  %s";		//$NON-NLS-1$
	private static final String deleteStatePreviewNot = "         %s current state would not be deleted\n           label: %s\n           file:  %s\n           item:  %s";	//$NON-NLS-1$
	private static final String deleteStatesAreaTotal = "Area total:                                   %9d %9d %9d %9d %9d %9d";									//$NON-NLS-1$
	private static final String deleteStatesFileTotal = "    File %-36s %9d %9d %9d %9d %9d %9d"; 															//$NON-NLS-1$
	private static final String deleteStatesBuildHeader = "  Build: %-36s    States  Archived   ByLabel   Expired  Orphaned Temporary";									//$NON-NLS-1$
	private static final String deleteStatesBuildTotal = "  Build total:                                %9d %9d %9d %9d %9d %9d";									//$NON-NLS-1$
	private static final String deleteStatesAreaHeader = "Process area: %s";																		//$NON-NLS-1$
	private static final String deleteStatesRepoTotal = "Repo total:                                   %9d %9d %9d %9d %9d %9d";										//$NON-NLS-1$
	private static final String deleteTypeArchived = "Archived";																					//$NON-NLS-1$
	private static final String deleteTypeByLabel = "ByLabel";																						//$NON-NLS-1$
	private static final String deleteTypeExpired = "Expired";																						//$NON-NLS-1$
	private static final String deleteTypeOrphaned = "Orphaned";																					//$NON-NLS-1$
	private static final String deleteTypeTemporary = "Temporary";																					//$NON-NLS-1$

	private boolean archived;
	private String buildId;
	private String buildLabel;
	private boolean byLabel;
	private boolean current;
	private Date expired;
	private boolean details;
	private String fileName;
	private boolean history;
	private boolean ignoreErrors;							
	private boolean orphaned;
	private String reportFile;
	private String reportFolder;
	private boolean preview;
	private boolean temporary;
	

	private IBuildMapClient buildMapClient;
	private ITeamBuildClient buildClient;
	private ITeamRepository repository;	
	

	/**
	 * These caches last for the task instance and keep null results too, so an item that failed to
	 * resolve is not fetched again.
	 */
	private final Map<String, IBuildResult>   buildResults = new HashMap<>();
	private final Map<String, IVersionable>   versionables = new HashMap<>();


	/**
	 * Constructor
	 */
	public DeleteBuildMapsTask() {}

	
	/**
	 * Perform the deletions.
	 */
	@Override
	public void doProcess() throws TeamRepositoryException {
		
		// mnm is null when debugging is off, so every later leave call is guarded by dbgOn.
		final Mnm mnm = dbgOn? new Mnm(){}.enter(dbg, cls) : null;
		
		// Validate parameters
		if (history) {
			// History deletion removes whole build map histories and cannot be combined with the
			// per-state selection criteria, so the task rejects the mix before connecting.
			if (Stream.of(archived, byLabel, current, orphaned, temporary).anyMatch(Boolean.TRUE::equals) || expired != null) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTALLOWED_COMBINATION, "history", "archived|byLabel|current|orphaned|temporary|expired"));	//$NON-NLS-1$
			}
		}
			
		// Timing statistics...
		if( tmrOn ){ Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_INIT, dbg); }
		
		// Get the repository
		repository = getTeamRepository();

		// Get the client libraries
		buildClient = (ITeamBuildClient)repository.getClientLibrary(ITeamBuildClient.class);
		buildMapClient = (IBuildMapClient)repository.getClientLibrary(IBuildMapClient.class);

		// Set the report folder
		if (!hasReportFolder() && hasReportFile()) reportFolder = getProject().getBaseDir().getAbsolutePath();
		
		// Timing statistics...
		if( tmrOn ){ Statistics.logTiming(Statistics.getStep("Delete buildmap"), dbg); }
		
		// If a report file is specified
		if( hasReportFile() ){
			// Save the STDOUT print stream
			final PrintStream    console = System.out;
			// While a report file is in use, every System.out line from doDeletes goes to that
			// file. The finally block restores the console even when doDeletes throws.
			try ( PrintStream    printStream = new PrintStream(new File(reportFolder, reportFile))){
				// Redirect STDOUT to the new file
				System.setOut(printStream);
				// Execute the deletions
				doDeletes();
			} catch (final Exception ex ) {
				// Every failure is rewrapped here, including a TeamRepositoryException thrown by
				// doDeletes, so callers see a nested cause.
				throw new TeamRepositoryException(ex);
			} finally {
				// Make sure STDOUT is reset
				System.setOut(console);
			}
		} else {
			// Execute the deletions
			doDeletes();
		}
			
		// Timing statistics...
		if( tmrOn ){ Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_TERM, dbg); }

		if( dbgOn ){ mnm.leave(dbg); }
	}
	
	
	/**
	 * Execute the deletions.
	 * 
	 * @throws TeamRepositoryException
	 */
	private final void doDeletes() throws TeamRepositoryException {
		final Mnm mnm = dbgOn? new Mnm(){}.enter(dbg, cls) : null;

		// Execute the deletions
		if (history) {
			deleteHistory();
		} else {
			deleteBuildMaps();
		}
		
		if( dbgOn ){ mnm.leave(dbg); }
	}

	
	/**
	 * Delete the build map states.
	 * 
	 * @throws TeamRepositoryException
	 */
	private final void deleteBuildMaps() throws TeamRepositoryException {
		final Mnm mnm = dbgOn? new Mnm(){}.enter(dbg, cls) : null;
		
		int repoStates=0, repoArchived=0, repoByLabel=0, repoExpired=0, repoOrphaned=0, repoTemporary=0;

		// Get the list of build definition ids and process areas
	    List<String> buildDefinitions = null;
	    List<String> processAreaNames;
	    // With a build id, the definition list is fixed to that one definition and its owning
	    // process area, so the area loop runs once. An unknown id or area stops the task before
	    // any deletion.
	    if (hasBuildId()) {
	    	IBuildDefinition    buildDefinition;
	    	IProcessArea        processArea;
	    	buildDefinition = buildClient.getBuildDefinition(buildId, monitor);
	    	if (buildDefinition == null) throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDID, buildId));
	    	buildDefinitions = Collections.singletonList(buildDefinition.getId());
	    	processArea = CCMProcessArea.getProcessArea(repository, buildDefinition.getProcessArea(), monitor, dbg);
	    	if (processArea == null) throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_PROCESSAREA, buildDefinition.getProcessArea().getItemId().getUuidValue()));
	    	processAreaNames = Collections.singletonList(processArea.getName());
	    } else {
	    	processAreaNames = getProcessAreaNames();
	    }

	    for (String processAreaName : processAreaNames) {
	    	int areaStates=0, areaArchived=0, areaByLabel=0, areaExpired=0, areaOrphaned=0, areaTemporary=0;
	    	// Without a build id, the definition list is reloaded for each process area;
	    	// buildDefinitions is assigned here before its size is read.
	    	if (!hasBuildId()) buildDefinitions = getBuildDefinitions(processAreaName);
	    	if (buildDefinitions.size() == 0) continue;
	    					
	    	// Display process area header
			System.out.println(" "); //$NON-NLS-1$
	    	String  areaHdr = String.format(deleteStatesAreaHeader, processAreaName);
			System.out.println(areaHdr);

	    	// For each build definition
	    	for (final String buildDefinition : buildDefinitions) {
		    	int buildStates=0, buildArchived=0, buildByLabel=0, buildExpired=0, buildOrphaned=0, buildTemporary=0;
		    	
		    	// Get the build definition
		    	final IBuildDefinition build = buildClient.getBuildDefinition(buildDefinition, monitor);
		    	// A definition that can no longer be retrieved, or one with no build maps, is
		    	// skipped without printing a header or a build total.
		    	if (build == null) continue;
		    	
		    	// Get the build map handles for the build definition
		    	final List<IBuildMapHandle> handles = Arrays.asList(buildMapClient.getBuildMapHandles(build, monitor));
		    	if (handles.isEmpty()) continue;
						    	
		    	// Display build id header
				System.out.println(" "); //$NON-NLS-1$
		    	String  buildHdr = String.format(deleteStatesBuildHeader, buildDefinition);
				System.out.println(buildHdr);
				
		    	// For each build map handle
		    	for (final IBuildMapHandle handle : handles) {
		    		
		    		// Get the list of build map state items for the file
			    	List<IBuildMap> states = new ArrayList<>( Arrays.asList( buildMapClient.getBuildMapStates(handle, monitor)) );
			    	// Sort the states by modified date
			    	Collections.sort( states, new Comparator<IBuildMap> (){
			    		@Override
			    		public int compare(IBuildMap o1, IBuildMap o2) {
							Date cDate1=o1.modified();
							Date cDate2=o2.modified();
							return cDate1.compareTo(cDate2);
			    		}
			    	});

			    	// Get the buildable file name
			    	final IVersionable buildFile = getVersionable(states.get(0));
			    	final String fileName = buildFile == null? "unknown" : buildFile.getName();	    				//$NON-NLS-1$
			    					    	
					// If a file name was specified...
					if (hasFileName() && !this.fileName.equals(fileName)) continue;
					// If no file name was specified, or if we have a filename match...
					int fileArchived=0, fileByLabel=0, fileExpired=0, fileOrphaned=0, fileTemporary=0;
					boolean labelFound=false;
					// For each state item for the file
			    	for (IBuildMap state : states) {
			    		// A build label narrows every criterion: states with any other label are
			    		// skipped before archived, expired, orphaned or temporary are tested.
			    		// labelFound records whether this file had any state with the label.
			    		if (hasBuildLabel()) {
			    			if (!isBuildLabel(state.getBuildLabel())) continue;
			    			labelFound=true;
			    		}
			    		// The criteria form an else-if chain in the order Archived, ByLabel,
			    		// Expired, Orphaned, Temporary, so each state is deleted and counted at
			    		// most once, under the first criterion it meets. An archived temporary
			    		// state is counted only as Archived.
			    		if (isArchived() && state.isArchived()) {
			    			// Delete the archived state
				    		deleteState(state, fileName, deleteTypeArchived);
				    		fileArchived++;
			    		} else if (isByLabel() && isBuildLabel(state.getBuildLabel())) {
			    			// Delete the state
				    		deleteState(state, fileName, deleteTypeByLabel);
				    		fileByLabel++;
			    		} else if (hasExpired() && expired.after(state.modified())) {
			    			// Delete the state
				    		deleteState(state, fileName, deleteTypeExpired);
				    		fileExpired++;
			    		} else if (isOrphaned() && getBuildResult(state.getBuildResult()) == null) {
			    			// Delete the state
				    		deleteState(state, fileName, deleteTypeOrphaned);
				    		fileOrphaned++;
			    		} else if (isTemporary() && state.isTemporary()) {
			    			// Delete the temporary state
				    		deleteState(state, fileName, deleteTypeTemporary);
				    		fileTemporary++;
			    		}
			    	}
			    	
			    	// Display file totals
			    	// If no label was specified, or we found the label...
			    	if (!hasBuildLabel() || labelFound) {
				    	String  stateTotal = String.format(deleteStatesFileTotal, fileName+":", states.size(), fileArchived, fileByLabel, fileExpired, fileOrphaned, fileTemporary); //$NON-NLS-1$
						System.out.println(stateTotal);
						// The blank line separates one file's detail messages from the next
						// file's.
						if (details) System.out.println(" "); //$NON-NLS-1$
						
						buildStates+=states.size(); buildArchived+=fileArchived; buildByLabel+=fileByLabel; buildExpired+=fileExpired; buildOrphaned+=fileOrphaned; buildTemporary+=fileTemporary;
			    	}
		    	}
		    	
		    	// Display build id totals
		    	String  buildTotal = String.format(deleteStatesBuildTotal, buildStates, buildArchived, buildByLabel, buildExpired, buildOrphaned, buildTemporary);
				System.out.println(buildTotal);
				
				// Build totals are rolled into the area totals even when no file matched, so a
				// build prints a zero total line.
				areaStates+=buildStates; areaArchived+=buildArchived; areaByLabel+=buildByLabel; areaExpired+=buildExpired; areaOrphaned+=buildOrphaned; areaTemporary+=buildTemporary;
	    	}
	    	
	    	// If no build id was specified...
	    	if (!hasBuildId()) {
    	    	// Display process area total
    	    	String  areaTotal = String.format(deleteStatesAreaTotal, areaStates, areaArchived, areaByLabel, areaExpired, areaOrphaned, areaTemporary);
				System.out.println(" "); //$NON-NLS-1$
				System.out.println(areaTotal);
	    	}
	    	
	    	repoStates+=areaStates; repoArchived+=areaArchived; repoByLabel+=areaByLabel; repoExpired+=areaExpired; repoOrphaned+=areaOrphaned; repoTemporary+=areaTemporary;
	    }
	    
	    // If no build id was specified...
	    if (!hasBuildId()) {
	    	// Display repository total
	    	String  repoTotal = String.format(deleteStatesRepoTotal, repoStates, repoArchived, repoByLabel, repoExpired, repoOrphaned, repoTemporary);
			System.out.println(" "); //$NON-NLS-1$
			System.out.println(repoTotal);
	    }
	    
		if( dbgOn ){ mnm.leave(dbg); }
	}
	
	
	/**
	 * Delete the build map state passed.
	 * 
	 * @param state build map state
	 * @param fileName file name of buildable
	 * @param type name of the deletion type
	 * @throws TeamRepositoryException
	 */
	private void deleteState(final IBuildMap state, final String fileName, final String type) throws TeamRepositoryException {
		// If we are not in preview mode...
		if (!preview) {
			// When errors are ignored the failure is logged and the method returns before the
			// details message, yet the caller has already chosen the counter to increment. Totals
			// therefore count selected states, not confirmed deletions.
			try {
				// If the state has a predecessor, or we are deleting the current state
				if (state.getPredecessorState() != null) {
					buildMapClient.deleteBuildMapState(state, monitor);
				} else if (current) {
					buildMapClient.delete(state, monitor);
				}
			} catch (Exception ex) {
				// If we are ignoring errors...
				if (ignoreErrors) {
					// Log the error
					log(NLS.bind(Messages.DBM_DELETE_IGNORE, type, state.getBuildLabel(), fileName));
					log(ex.getMessage(), ex, 4);
					return;
				} else {
					throw new TeamRepositoryException(NLS.bind(Messages.DBM_DELETE_FAILED, type, state.getBuildLabel(), fileName), ex);
				}
			}
		}
		// If we are generating details...
		if (details) {
			String message;

			// Generate the details message
			// If we are in preview mode...
			if (preview) {
				// The preview wording follows the same predecessor/current rule as the real
				// deletion, so a preview report matches what a real run would attempt.
				if (state.getPredecessorState() != null || current) {
					message = String.format(deleteStatePreview, type, state.getBuildLabel(), fileName, state.getItemId().getUuidValue());
				} else {
					message = String.format(deleteStatePreviewNot, type, state.getBuildLabel(), fileName, state.getItemId().getUuidValue());
				}
			} else {
				if (state.getPredecessorState() != null || current) {
					message = String.format(deleteState, type, state.getBuildLabel(), fileName, state.getItemId().getUuidValue());
				} else {
					message = String.format(deleteStateNot, type, state.getBuildLabel(), fileName, state.getItemId().getUuidValue());
				}
			}
			// Display the message
			System.out.println(message);
		}
	}
	
	
	/**
	 * Delete the build map history.
	 * 
	 * @throws TeamRepositoryException
	 */
	private final void deleteHistory() throws TeamRepositoryException {
		final Mnm mnm = dbgOn? new Mnm(){}.enter(dbg, cls) : null;

		int repoFiles=0, repoDeleted=0;
		
		// Get the list of build definitions and process areas
	    List<String> buildDefinitions = null;
	    List<String> processAreaNames;
	    // Selection of definitions and areas mirrors deleteBuildMaps, so the same buildId rules
	    // apply to history deletion.
	    if (hasBuildId()) {
	    	IBuildDefinition    buildDefinition;
	    	IProcessArea        processArea;
	    	buildDefinition = buildClient.getBuildDefinition(buildId, monitor);
	    	if (buildDefinition == null) throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDID, buildId));
	    	buildDefinitions = Collections.singletonList(buildDefinition.getId());
	    	processArea = CCMProcessArea.getProcessArea(repository, buildDefinition.getProcessArea(), monitor, dbg);
	    	if (processArea == null) throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_PROCESSAREA, buildDefinition.getProcessArea().getItemId().getUuidValue()));
	    	processAreaNames = Collections.singletonList(processArea.getName());
	    } else {
	    	processAreaNames = getProcessAreaNames();
	    }
	    
		// For each process area...
	    for (String processAreaName : processAreaNames) {
	    	int areaFiles=0, areaDeleted=0;
	    	// If no build id was specified
	    	if (!hasBuildId()) buildDefinitions = getBuildDefinitions(processAreaName);
	    	// If no build definitions
	    	if (buildDefinitions.size() == 0) continue;

	    	// Display process area header
			System.out.println(" "); //$NON-NLS-1$
	    	String  areaHdr = String.format(deleteHistory_AreaHdr, processAreaName);
			System.out.println(areaHdr);
		
	    	// For each build definition
	    	for (final String buildDefinition : buildDefinitions) {
		    	int buildFiles=0, buildDeleted=0;
		    	
		    	// Get the build definition
		    	final IBuildDefinition build=buildClient.getBuildDefinition(buildDefinition, monitor);
		    	if (build == null) continue;
				
		    	// Get the build map handles
		    	final List<IBuildMapHandle> handles = Arrays.asList(buildMapClient.getBuildMapHandles(build, monitor));
		    	if (handles.isEmpty()) continue;
		    	
		    	// Fetch the complete build maps
		    	final List<IBuildMap> buildMaps = repository.itemManager().fetchCompleteItems(handles, 0, monitor);
					
				// Display build id header
				System.out.println(" "); //$NON-NLS-1$
		    	String  buildHdr = String.format(deleteHistory_BuildHdr, buildDefinition);
				System.out.println(buildHdr);

		    	// For each build map
				for (final IBuildMap buildMap : buildMaps) {
		    					    	
					// Get the buildable
					final IVersionable buildFile = getVersionable(buildMap);
					final String fileName = buildFile == null? "unknown" : buildFile.getName();	    	//$NON-NLS-1$
					String message;
			    	// If a file name was specified, and not a name match
					if( hasFileName() && !this.fileName.equals(fileName) ) continue;
					
					// Get the state count
					final int stateCount = buildMapClient.getBuildMapStateCount(buildMap, monitor).intValue() - 1;
					
					// If we are in preview mode...
					if (preview) {
						message = String.format(deleteHistoryPreview, buildMap.getBuildLabel(), fileName);
						// Display the message
						System.out.println(message);
					} else {
						// Delete the history
						try {
							buildMapClient.deleteHistory(buildMap, monitor);
						} catch (final Exception ex) {
							// If we not are ignoring errors...
							if (!ignoreErrors) {
								throw new TeamRepositoryException(NLS.bind(Messages.DBM_HISTORY_FAILED, buildMap.getBuildLabel(), fileName), ex);
							} else {
								// Log the error
								log(NLS.bind(Messages.DBM_HISTORY_IGNORE, buildMap.getBuildLabel(), fileName));
								log(ex.getMessage(), ex, 4);										
							}
						}
						// With ignoreErrors set, this "deleted" line is printed even after a
						// failure has been logged for the same map.
						message = String.format(deleteHistory, buildMap.getBuildLabel(), fileName);
						// Display the message
						System.out.println(message);
					}
					
			    	// Each processed build map counts as one file, whether it was previewed,
			    	// deleted or failed with errors ignored.
			    	buildFiles++;
			    	buildDeleted+=stateCount;
		    	}

		    	// Display build id total
		    	String buildTotal = String.format(deleteHistory_BuildTotal, buildFiles, buildDeleted);
				System.out.println(buildTotal);
				
				areaFiles+=buildFiles; areaDeleted+=buildDeleted;
	    	}
	    	
	    	// If build id was not specified
	    	if (!hasBuildId()) {
		    	// Display area total
		    	String areaTotal = String.format(deleteHistory_AreaTotal, areaFiles, areaDeleted);
				System.out.println(" "); //$NON-NLS-1$
				System.out.println(areaTotal);
	    	}
	    	
	    	repoFiles+=areaFiles; repoDeleted+=areaDeleted;
	    }

	    // If no build id was specified...
	    if (!hasBuildId()) {
	    	// Display repository total
	    	String  repoTotal = String.format(deleteHistory_RepoTotal, repoFiles, repoDeleted);
			System.out.println(repoTotal);
	    }
	    
	    if( dbgOn ){ mnm.leave(dbg); }
	}

	
	/**
	 * Get the build definition id's within the process area.
	 * We use the GetBuildDefinitionsTask to get them.
	 * 
	 * @param processAreaName Process area name
	 * @return A list of the build definitions in the process area.
	 */
	private final List<String> getBuildDefinitions(final String processAreaName) {
		final Mnm mnm = dbgOn? new Mnm(){}.enter(dbg, cls) : null;
	
		// Create a subproject
		final Project sp = getProject().createSubProject();
		sp.copyUserProperties(getProject());

	    // Create the task
	    GetBuildDefinitionsTask task = new GetBuildDefinitionsTask();
	    
	    // Set task properties
	    task.setProject(sp);
	    task.setTaskName(getTaskName());
	    task.setRepositoryAddress(getRepositoryAddress());
	    task.setUserId(getUserId());
	    task.setPassword(getPassword());
	    task.setCertificateFile(getCertificateFile());
	    task.setIntegratedWindows(isIntegratedWindows());
	    task.setKerberos(isKerberos());
	    task.setPasswordFile(getPasswordFile());
	    task.setRepositoriesFile(getRepositoriesFile());
	    task.setSmartCard(isSmartCard());
	    task.setArchived(true);
	    task.setProcessAreaName(processAreaName);
	    task.setProperty(propertyBuildDefinitions);
		// Only build definitions created from this template are returned.
		task.setTemplateId("com.ibm.team.enterprise.zos.build.dependency.template");          //$NON-NLS-1$   
	    
	    // Execute the task
	    task.init();
	    task.perform();
	    
	    // Retrieve the build definitions
	    final String      ids = sp.getUserProperty(propertyBuildDefinitions);
	    // The child task returns the definition ids as one semicolon-separated property value.
	    final List<String>   result = Arrays.asList(ids.split(";"));	//$NON-NLS-1$
	    	    	    
		if( dbgOn ){ mnm.leave(dbg, LogString.valueOf(result)); }
		return result;
	}

	
	/**
	 * Get a list of the process areas for the project.
	 * 
	 * @return The list of process areas.
	 */
	private final List<String> getProcessAreaNames() {
		final Mnm mnm = dbgOn? new Mnm(){}.enter(dbg, cls) : null;

		// Create the task
	    GetProcessAreasTask task = new GetProcessAreasTask();
	    
	    // Set task properties
	    task.setProject(getProject());
	    task.setTaskName(getTaskName());
	    task.setRepositoryAddress(getRepositoryAddress());
	    task.setUserId(getUserId());
	    task.setPassword(getPassword());
	    task.setCertificateFile(getCertificateFile());
	    task.setIntegratedWindows(isIntegratedWindows());
	    task.setKerberos(isKerberos());
	    task.setPasswordFile(getPasswordFile());
	    task.setRepositoriesFile(getRepositoriesFile());
	    task.setSmartCard(isSmartCard());
	    task.setArchived(true);
	    task.setProperty(propertyProjectAreaNames);
	    
	    // Execute the task
	    task.init();
	    task.perform();
	    
	    // Retrieve the process area names
	    final String ids = getProject().getUserProperty(propertyProjectAreaNames);
	    // Process area names arrive as one semicolon-separated property value.
	    final List<String> result = Arrays.asList(ids.split(";"));	//$NON-NLS-1$
	    	    	    
		if( dbgOn ){ mnm.leave(dbg, LogString.valueOf(result)); }
		return result;
	}

	
	/**
	 * Get the build map's build result.
	 * 
	 * @param handle Build result handle
	 * @return The build results.
	 */
	private final IBuildResult getBuildResult(final IBuildResultHandle handle) throws TeamRepositoryException {
		final Mnm mnm = dbgOn? new Mnm(){}.enter(dbg, cls) : null;

		IBuildResult  result = null;

		if( handle != null ){
			final String key = handle.getItemId().getUuidValue();
			// containsKey is used rather than a null check because a cached null means the lookup
			// already failed.
			if( buildResults.containsKey( key )) result = buildResults.get( key );
			else {
				try {
					result = (IBuildResult)repository.itemManager().fetchCompleteItem( handle, 0, monitor );
				}
				// Missing records may be expected for orphaned states
				catch( final TeamRepositoryException ex ){
					result = null;  
				}
				buildResults.put( key, result );
			}
		}
		if( dbgOn ){ mnm.leave(dbg, LogString.valueOf(result)); }
		return result;
	}

	
	/**
	 * Get the versionable associated with the build map passed.
	 * The versionables are cached so we don't get them over and over...
	 * 
	 * @param buildMap Build map
	 * @return The versionable, or null if not found.
	 */
	private final IVersionable getVersionable(final IBuildMap buildMap) throws TeamRepositoryException {
		final Mnm mnm = dbgOn? new Mnm(){}.enter(dbg, cls) : null;

		IVersionable result = null;

		final IVersionableHandle versionableHandle = buildMap.getBuildableFile();
		// The cache is keyed by the versionable item id alone, so the first workspace that
		// resolves an item supplies the result for every build map that refers to it.
		final String key = versionableHandle.getItemId().getUuidValue();
		if( versionables.containsKey( key )) result = versionables.get( key );
		else {
			try {
				final IWorkspaceHandle workspaceHandle = buildMap.getWorkspace();
				final   IWorkspaceManager               workspaceManager = SCMPlatform.getWorkspaceManager( repository );
				final   IWorkspaceConnection            workspaceConnection = workspaceManager.getWorkspaceConnection( workspaceHandle, monitor);
				List<IComponentHandle> handles = workspaceConnection.getComponentsContainingVersionable(versionableHandle, monitor);
				// Only the first component containing the versionable is used to fetch it; with no
				// component the result is null and the file is reported as "unknown".
				if( handles.size() == 0 ) result = null;
				else result = (IVersionable)workspaceConnection.configuration(handles.get(0)).fetchCompleteItem(versionableHandle, monitor);
			}
			// Missing records may be expected
			catch( final TeamRepositoryException ex ){
				result = null;
			}
			versionables.put( key, result );
		}
		
		if( dbgOn ){ mnm.leave(dbg, LogString.valueOf(result)); }
		return result;
	}


	/**
	 * Get the build definition id.
	 * @return the buildId
	 */
	public final String getBuildId() {
		return buildId;
	}


	/**
	 * Is the build definition set?
	 * 
	 * @return true if build definition set.
	 */
	public final boolean hasBuildId() {
		return buildId != null;
	}


	/**
	 * Set the build definition id.
	 * @param buildId the build buildId name to set
	 */
	public final void setBuildId(final String buildId) {
		this.buildId = buildId;
		if( dbgOn ){ new Mnm(){}.inout(dbg, cls, LogString.valueOf(buildId)); }
	}


	/**
	 * Get the build label.
	 * @return the buildLabel
	 */
	protected final String getBuildLabel() {
		return buildLabel;
	}

	
	/**
	 * Is the build label set?
	 * 
	 * @return true if build label set
	 */
	public final boolean hasBuildLabel() {
		return buildLabel != null;
	}
	
	
	/**
	 * Is this the build label?
	 * 
	 * @param label Label to check
	 * @return True, if it is
	 */
	public final boolean isBuildLabel(final String label) {
		// The check is false whenever no build label is set, so byLabel selects nothing without a
		// label.
		return hasBuildLabel() && buildLabel.equals(label);
	}


	/**
	 * Set the build label.
	 * @param buildLabel the buildLabel to set
	 */
	public final void setBuildLabel(final String buildLabel) {
		this.buildLabel = buildLabel;
		if( dbgOn ){ new Mnm(){}.inout(dbg, cls, LogString.valueOf(buildLabel)); }
	}


	/**
	 * Get the archived indicator
	 * @return the archived
	 */
	public final boolean isArchived() {
		return archived;
	}


	/**
	 * Set the archived indicator.
	 * @param archived the archived to set
	 */
	public final void setArchived(boolean archived) { 
		this.archived = archived;
		if( dbgOn ){ new Mnm(){}.inout(dbg, cls, LogString.valueOf(archived)); }
	}


	/**
	 * Get the delete by label indicator
	 * @return the byLabel
	 */
	public final boolean isByLabel() {
		return byLabel;
	}


	/**
	 * Set the delete by label indicator.
	 * @param byLabel the byLabel indicator to set
	 */
	public final void setByLabel(final boolean byLabel) {
		this.byLabel = byLabel;
		if( dbgOn ){ new Mnm(){}.inout(dbg, cls, LogString.valueOf(byLabel)); }
	}


	/**
	 * Generate details in report?
	 * @return True, if they do
	 */
	public final boolean isDetails() {
		return details;
	}


	/**
	 * Set the details indicator.
	 * @param details True, if details are to be generated
	 */
	public final void setDetails(final boolean details) {
		this.details = details;
		if( dbgOn ){ new Mnm(){}.inout(dbg, cls, LogString.valueOf(details)); }
	}


	/**
	 * Get the expired date.
	 * @return the expired
	 */
	public final Date getExpired() {
		return expired;
	}


	/**
	 * Is the expired date set?
	 * 
	 * @return True, if it is.
	 */
	public final boolean hasExpired() {
		return expired != null;
	}


	/**
	 * Set the expired date.
	 * @param expired Date in YYYY-MM-DD format
	 */
	public final void setExpired(final String expired) {
		// The pattern is lenient by default, so out-of-range fields roll over into the next month
		// or year instead of failing. Text that cannot be parsed becomes a BuildException, which
		// fails the Ant build.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  //$NON-NLS-1$
		try {
			this.expired = sdf.parse(expired);
		} catch (final ParseException e) {
			throw new BuildException(e);
		}
		if( dbgOn ){ new Mnm(){}.inout(dbg, cls, LogString.valueOf(expired)); }
	}


	/**
	 * Get the file name.
	 * @return the fileName
	 */
	protected final String getFileName() {
		return fileName;
	}


	/**
	 * Is a file name set?
	 * 
	 * @return True, if it is
	 */
	public final boolean hasFileName() {
		return fileName != null;
	}


	/**
	 * Set the file name.
	 * @param fileName the fileName to set
	 */
	public final void setFileName(final String fileName) {
		this.fileName = fileName;
		if( dbgOn ){ new Mnm(){}.inout(dbg, cls, LogString.valueOf(fileName)); }
	}


	/**
	 * Get the delete history indicator.
	 * @return the history
	 */
	public final boolean isHistory() {
		return history;
	}


	/**
	 * Set the delete history indicator.
	 * @param history True, if history is to be deleted
	 */
	public final void setHistory(final boolean history) {
		this.history = history;
		if( dbgOn ){ new Mnm(){}.inout(dbg, cls, LogString.valueOf(history)); }
	}


	/**
	 * Ignore Errors indicator
	 * @return the ignoreErrors
	 */
	public final boolean isIgnoreErrors() {
		return ignoreErrors;
	}


	/**
	 * Set the ignore errors indicator.
	 * @param ignoreErrors the ignoreErrors to set
	 */
	public final void setIgnoreErrors(final boolean ignoreErrors) {
		this.ignoreErrors = ignoreErrors;
		if( dbgOn ){ new Mnm(){}.inout(dbg, cls, LogString.valueOf(ignoreErrors)); }
	}


	/**
	 * Delete orphaned states indicator
	 * @return the orphaned
	 */
	public final boolean isOrphaned() {
		return orphaned;
	}


	/**
	 * Set the orphaned indicator.
	 * @param orphaned the orphaned to set
	 */
	public final void setOrphaned(final boolean orphaned) {
		this.orphaned = orphaned;
		if( dbgOn ){ new Mnm(){}.inout(dbg, cls, LogString.valueOf(orphaned)); }
	}


	/**
	 * Preview states to be deleted
	 * @return the preview
	 */
	public final boolean isPreview() {
		return preview;
	}


	/**
	 * Set the in preview mode.
	 * @param preview True, if the states are to be previewed
	 */
	public final void setPreview(final boolean preview) {
		this.preview = preview;
		if( dbgOn ){ new Mnm(){}.inout(dbg, cls, LogString.valueOf(preview)); }
	}


	/**
	 * Get the report file name.
	 * @return the reportFile
	 */
	protected final String getReportFile() {
		return reportFile;
	}


	/**
	 * Is a report file set?
	 * 
	 * @return True, if it is
	 */
	public final boolean hasReportFile() {
		return reportFile != null;
	}


	/**
	 * Set the report file name.
	 * @param reportFile the reportFile to set
	 */
	public final void setReportFile(final String reportFile) {
		this.reportFile = reportFile;
		if( dbgOn ){ new Mnm(){}.inout(dbg, cls, LogString.valueOf(reportFile)); }
	}


	/**
	 * Get the report folder.
	 * @return the reportFolder
	 */
	protected final String getReportFolder() {
		return reportFolder;
	}


	/**
	 * Is a report folder set?
	 * 
	 * @return True, if it is
	 */
	public final boolean hasReportFolder() {
		return reportFolder != null;
	}


	/**
	 * Set the report folder.
	 * @param reportFolder the reportFolder to set
	 */
	public final void setReportFolder(final String reportFolder) {
		this.reportFolder = reportFolder;
		if( dbgOn ){ new Mnm(){}.inout(dbg, cls, LogString.valueOf(reportFolder)); }
	}


	/**
	 * Get the temporary states indicator.
	 * @return the temporary
	 */
	public final boolean isTemporary() {
		return temporary;
	}


	/**
	 * Set the temporary states indicator.
	 * @param temporary Temporary states
	 */
	public final void setTemporary(final boolean temporary) {
		this.temporary = temporary;
		if( dbgOn ){ new Mnm(){}.inout(dbg, cls, LogString.valueOf(temporary)); }
	}
}
