/*
 * Deletes build map states, or whole build map histories, for either one given build definition or
 * every definition in every process area, and prints a columned report to standard output or to a
 * report file. doProcess rejects history combined with any per-state rule, obtains the repository
 * and clients, optionally redirects System.out, and doDeletes then runs either deleteHistory or
 * deleteBuildMaps. Both modes walk process area, then build definition, then build map, adding
 * counts upward into build, area and repository totals. Helper Ant tasks supply area names and
 * definition IDs through project properties. Two maps cache fetched build results and versionables
 * for the life of the task.
 */
package com.ibm.team.enterprise.build.extensions.toolkit.ant.utilities.task;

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
 * Ant task to delete buildmap files.
 * 
 */
public class DeleteBuildMapsTask extends AbstractExtensionsTeamTask {
    /**
     * Property names are built from the canonical class name so the helper tasks' output
     * properties are unlikely to clash with other properties in the project.
     */
    private static final String propertyPrefix = DeleteBuildMapsTask.class.getCanonicalName();
    private static final String propertyBuildDefinitions = propertyPrefix + ".BuildDefinitions"; //$NON-NLS-1$
    private static final String propertyProjectAreaNames = propertyPrefix + ".ProjectAreaNames"; //$NON-NLS-1$
    // Report messages
    private static final String deleteHistory = "    Build map history deleted  --  current: %s file: %s"; //$NON-NLS-1$
    /**
     * History-mode report lines: file lines take the build label and file name, and total lines
     * take file and deleted-state counts.
     */
    private static final String deleteHistoryPreview = "    Build map history would be deleted  --  current: %s file: %s"; //$NON-NLS-1$
    private static final String deleteHistory_AreaHdr = "Process area: %s"; //$NON-NLS-1$
    private static final String deleteHistory_AreaTotal = "Area total: Files=%d  Deleted states=%d"; //$NON-NLS-1$
    private static final String deleteHistory_BuildHdr = "  Build: %s"; //$NON-NLS-1$
    private static final String deleteHistory_BuildTotal = "  Build total: Files=%d  Deleted states=%d"; //$NON-NLS-1$
    private static final String deleteHistory_RepoTotal = "Repo total: Files=%d  Deleted states=%d"; //$NON-NLS-1$
    /**
     * Per-state detail lines are printed only when details is on; the arguments are the delete
     * type, build label, file name and item UUID, in that order.
     */
    private static final String deleteState = "         %s build map state deleted\n           label: %s\n           file:  %s\n           item:  %s"; //$NON-NLS-1$
    private static final String deleteStateNot = "         %s current state not deleted\n           label: %s\n           file:  %s\n           item:  %s"; //$NON-NLS-1$
    private static final String deleteStatePreview = "         %s build map state would be deleted\n           label: %s\n           file:  %s\n           item:  %s"; //$NON-NLS-1$
    private static final String deleteStatePreviewNot = "         %s current state would not be deleted\n           label: %s\n           file:  %s\n           item:  %s"; //$NON-NLS-1$
    private static final String deleteStatesAreaHeader = "Process area: %s"; //$NON-NLS-1$
    /**
     * State-mode table formats: the six %9d columns line up under the header's States, Archived,
     * ByLabel, Expired, Orphaned and Temporary, and build and file names are left-justified in 36
     * columns by %-36s.
     */
    private static final String deleteStatesAreaTotal = "Area total:                                   %9d %9d %9d %9d %9d %9d"; //$NON-NLS-1$
    private static final String deleteStatesBuildHeader = (new StringBuilder()).append("  Build: %-36s    States  Archived   ByLabel   Expired  Orphaned Temporary").toString(); //$NON-NLS-1$
    private static final String deleteStatesBuildTotal = "  Build total:                                %9d %9d %9d %9d %9d %9d"; //$NON-NLS-1$
    private static final String deleteStatesFileTotal = (new StringBuilder()).append("    File %-36s %9d %9d %9d %9d %9d %9d").toString(); //$NON-NLS-1$
    private static final String deleteStatesRepoTotal = "Repo total:                                   %9d %9d %9d %9d %9d %9d"; //$NON-NLS-1$
    // Delete types
    private static final String deleteTypeArchived = "Archived"; //$NON-NLS-1$
    /**
     * Delete type labels are passed to deleteState, which shows them in its detail lines and error
     * messages.
     */
    private static final String deleteTypeByLabel = "ByLabel"; //$NON-NLS-1$
    private static final String deleteTypeExpired = "Expired"; //$NON-NLS-1$
    private static final String deleteTypeOrphaned = "Orphaned"; //$NON-NLS-1$
    private static final String deleteTypeTemporary = "Temporary"; //$NON-NLS-1$

    /**
     * These three are assigned in doProcess before any deletion runs, and every lookup and
     * deletion below goes through them.
     */
    private IBuildMapClient buildMapClient;
    private ITeamBuildClient buildClient;
    private ITeamRepository repository;

    /**
     * archived, byLabel, orphaned and temporary each enable one deletion rule in deleteBuildMaps.
     * current allows deleting states that have no predecessor. history switches to whole-history
     * deletion and may not be combined with the rules. preview reports without deleting, details
     * adds per-state lines, and ignoreErrors logs failed deletions instead of throwing.
     */
    private boolean archived;
    private boolean byLabel;
    private boolean current;
    private boolean details;
    private boolean history;
    private boolean ignoreErrors;
    private boolean orphaned;
    private boolean preview;
    private boolean temporary;

    // Delete build state older than this date
    private Date expired;

    /**
     * Optional settings where null means not given, as tested by the has methods. buildId limits
     * processing to one definition, buildLabel and fileName restrict which states and files are
     * handled, and reportFile with reportFolder name the output file.
     */
    private String buildId;
    private String buildLabel;
    private String fileName;
    private String reportFile;
    private String reportFolder;

    /**
     * Build results are keyed by item UUID. A null value records a fetch that failed, so the
     * repository is not queried again for the same handle.
     */
    private final Map<String, IBuildResult> buildResults = new HashMap<String, IBuildResult>();
    /**
     * Versionables are keyed by the buildable file's item UUID, with null cached for files that
     * could not be resolved.
     */
    private final Map<String, IVersionable> versionables = new HashMap<String, IVersionable>();

    @Override
    public void doProcess() throws TeamRepositoryException {
        // Debug tracing is created only when dbgOn is set, and the matching leave at the end is
        // guarded by the same flag, so mnm is never used while null.
        final Mnm mnm = (dbgOn) ? new Mnm() {
        }.enter(dbg, cls) : null;

        // Validate parameters
        if (history && (Stream.of(archived, byLabel, current, orphaned, temporary).anyMatch(Boolean.TRUE::equals) || expired != null)) {
            // History deletion removes whole histories, so it is rejected together with any
            // per-state rule or an expiry date. For example, history=true with orphaned=true
            // throws here before any client is fetched.
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTALLOWED_COMBINATION, "history", "archived|byLabel|current|orphaned|temporary|expired")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Initialize clients
        if (tmrOn)
            Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_INIT, dbg);
        // This must happen before doDeletes, since every helper reads these fields.
        repository = getTeamRepository();
        buildClient = (ITeamBuildClient) repository.getClientLibrary(ITeamBuildClient.class);
        buildMapClient = (IBuildMapClient) repository.getClientLibrary(IBuildMapClient.class);

        // Assign default report folder if not provided and report file is defined
        if (!hasReportFolder() && hasReportFile())
            reportFolder = getProject().getBaseDir().getAbsolutePath();

        // Process state deletions
        if (tmrOn)
            Statistics.logTiming(Statistics.getStep("Delete buildmap"), dbg); //$NON-NLS-1$
        // With a report file, System.out is swapped for a file stream, so every println in the
        // delete methods lands in the file. Try-with-resources closes the file, and finally
        // restores the console even when a deletion throws. Any exception, including a
        // TeamRepositoryException from doDeletes, is rethrown wrapped in a new
        // TeamRepositoryException.
        if (hasReportFile()) {
            // Save current system.out
            final PrintStream console = System.out;
            // The file is created in reportFolder, which was either given or defaulted to the
            // project base directory just above.
            try (final PrintStream printStream = new PrintStream(new File(reportFolder, reportFile))) {
                System.setOut(printStream);
                doDeletes();
            } catch (Exception e) {
                throw new TeamRepositoryException(e);
            } finally {
                // Restore system.out
                System.setOut(console);
            }
        } else {
            doDeletes();
        }

        // Done
        if (tmrOn)
            Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_TERM, dbg);
        if (dbgOn) mnm.leave(dbg);
    }

    /**
     * Delete states.
     * 
     * @throws TeamRepositoryException
     */
    private final void doDeletes() throws TeamRepositoryException {
        final Mnm mnm = (dbgOn) ? new Mnm() {
        }.enter(dbg, cls) : null;

        // history has already been checked against the rule flags in doProcess, so exactly one of
        // the two modes runs.
        if (history)
            deleteHistory();
        else
            deleteBuildMaps();

        if (dbgOn) mnm.leave(dbg);
    }

    /**
     * Delete build map states by file based on selected criteria.
     * 
     * @throws TeamRepositoryException
     */
    @SuppressWarnings("boxing")
    private final void deleteBuildMaps() throws TeamRepositoryException {
        final Mnm mnm = (dbgOn) ? new Mnm() {
        }.enter(dbg, cls) : null;

        // Process areas
        List<String> buildDefinitions = null, processAreaNames;
        // With a build ID, the definition list and the area list each hold one entry, so the area
        // loop runs once. Without one, all process area names come from the helper task and
        // definitions are looked up per area inside the loop.
        if (hasBuildId()) {
            // Validate build definition ID and find the process area
            IBuildDefinition buildDefinition = buildClient.getBuildDefinition(buildId, monitor);
            // An unknown build ID stops the whole task rather than being skipped.
            if (buildDefinition == null)
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDID, buildId));
            else
                buildDefinitions = Collections.singletonList(buildDefinition.getId());

            // Get process area from build definition
            IProcessArea processArea = CCMProcessArea.getProcessArea(repository, buildDefinition.getProcessArea(), monitor, dbg);
            // The process area must resolve, because its name labels the report and drives the
            // area loop.
            if (processArea == null)
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_PROCESSAREA, buildDefinition.getProcessArea().getItemId().getUuidValue()));
            else
                processAreaNames = Collections.singletonList(processArea.getName());
        } else {
            // Get process area names from repository
            processAreaNames = getProcessAreaNames();
        }

        // There are six running totals at each level: all states seen, then one count per delete
        // type. They roll up from file to build to area to repository.
        int repoStates = 0, repoArchived = 0, repoByLabel = 0, repoExpired = 0, repoOrphaned = 0, repoTemporary = 0;
        for (String processAreaName : processAreaNames) {
            // Get build definitions under this process area
            if (!hasBuildId())
                buildDefinitions = getBuildDefinitions(processAreaName);
            // An area with no definitions prints nothing, not even its header.
            if (buildDefinitions.size() == 0)
                continue;

            // Print report header
            System.out.println(" "); //$NON-NLS-1$
            String reportLine = String.format(deleteStatesAreaHeader, processAreaName);
            System.out.println(reportLine);

            int areaStates = 0, areaArchived = 0, areaByLabel = 0, areaExpired = 0, areaOrphaned = 0, areaTemporary = 0;
            for (String buildDefinition : buildDefinitions) {
                // Validate build ID and get the buildmap handles
                IBuildDefinition build = buildClient.getBuildDefinition(buildDefinition, monitor);
                // A definition ID that cannot be resolved, or that has no build maps, is skipped
                // silently with no header or totals.
                if (build == null)
                    continue;
                List<IBuildMapHandle> handles = Arrays.asList(buildMapClient.getBuildMapHandles(build, monitor));
                if (handles.isEmpty())
                    continue;

                // Print report header
                System.out.println(" "); //$NON-NLS-1$
                reportLine = String.format(deleteStatesBuildHeader, buildDefinition);
                System.out.println(reportLine);

                int buildStates = 0, buildArchived = 0, buildByLabel = 0, buildExpired = 0, buildOrphaned = 0, buildTemporary = 0;
                for (IBuildMapHandle handle : handles) {
                    // Get states ascending by modified date, oldest is first
                    List<IBuildMap> states = new ArrayList<IBuildMap>(Arrays.asList(buildMapClient.getBuildMapStates(handle, monitor)));
                    // Sorting oldest first makes states.get(0) the oldest state, which is used
                    // below for the file name, and makes deletions run in age order. For example,
                    // states modified on days 3, 1 and 2 are processed as 1, 2, 3.
                    Collections.sort(states, new Comparator<IBuildMap>() {
                        @Override
                        public int compare(IBuildMap o1, IBuildMap o2) {
                            Date cDate1 = o1.modified();
                            Date cDate2 = o2.modified();
                            return cDate1.compareTo(cDate2);
                        }
                    });

                    // Get name of the buildable and check if filename matches
                    IVersionable buildFile = getVersionable(states.get(0));
                    // A file that cannot be resolved is reported as "unknown". With a fileName
                    // filter set, such a file matches only if the filter is literally that word.
                    String fileName = (buildFile == null) ? "unknown" : buildFile.getName(); //$NON-NLS-1$
                    // The local fileName is this build map's file; this.fileName is the filter.
                    // equals makes the comparison exact and case-sensitive.
                    if (hasFileName() && !this.fileName.equals(fileName))
                        continue;

                    // Check each state
                    int fileArchived = 0, fileByLabel = 0, fileExpired = 0, fileOrphaned = 0, fileTemporary = 0;
                    // labelFound records whether any state of this file carries the requested
                    // label, so files without it are left out of the report and the totals.
                    boolean labelFound = false;
                    for (IBuildMap state : states) {
                        // Check buildLabel
                        if (hasBuildLabel()) {
                            // With a build label given, states with other labels are skipped
                            // entirely, so every rule below applies only to states that carry that
                            // label.
                            if (!isBuildLabel(state.getBuildLabel()))
                                continue;
                            else
                                labelFound = true;
                        }

                        // The rules are tried in the order archived, byLabel, expired, orphaned,
                        // temporary, and the first match decides. A state is handled once and
                        // counted in one column only; for example, an archived temporary state
                        // with both flags on counts as Archived. byLabel can match only when
                        // buildLabel is set, because isBuildLabel is false otherwise.
                        if (isArchived() && state.isArchived()) {
                            // Check archived
                            deleteState(state, fileName, deleteTypeArchived);
                            fileArchived++;
                        } else if (isByLabel() && isBuildLabel(state.getBuildLabel())) {
                            // Check buildLabel
                            deleteState(state, fileName, deleteTypeByLabel);
                            fileByLabel++;
                        } else if (hasExpired() && expired.after(state.modified())) {
                            // Check expired
                            deleteState(state, fileName, deleteTypeExpired);
                            // The expired branch matches states modified strictly before midnight
                            // at the start of the expired day, since after is strict and
                            // setExpired parses a date with no time part.
                            fileExpired++;
                        } else if (isOrphaned() && getBuildResult(state.getBuildResult()) == null) {
                            // Check orphaned
                            deleteState(state, fileName, deleteTypeOrphaned);
                            // A state counts as orphaned when its build result handle is null or
                            // cannot be fetched. getBuildResult caches each lookup, so states that
                            // share a result cost one fetch.
                            fileOrphaned++;
                        } else if (isTemporary() && state.isTemporary()) {
                            // Check temporary
                            deleteState(state, fileName, deleteTypeTemporary);
                            fileTemporary++;
                        }
                    }
                    // If label selected and not found for any state -> skip file totals
                    if (hasBuildLabel() && !labelFound)
                        continue;

                    // Report file totals
                    reportLine = String.format(deleteStatesFileTotal, fileName + ":", states.size(), fileArchived, fileByLabel, fileExpired, fileOrphaned, fileTemporary); //$NON-NLS-1$
                    // states.size() counts every state of the file, not only the selected ones, so
                    // the States column can exceed the sum of the delete columns.
                    System.out.println(reportLine);
                    // With details on, a blank line separates this file's detail lines and total
                    // from the next file.
                    if (details)
                        System.out.println(" "); //$NON-NLS-1$

                    // add to totals
                    buildStates += states.size();
                    buildArchived += fileArchived;
                    buildByLabel += fileByLabel;
                    buildExpired += fileExpired;
                    buildOrphaned += fileOrphaned;
                    buildTemporary += fileTemporary;
                }
                // Report build totals
                reportLine = String.format(deleteStatesBuildTotal, buildStates, buildArchived, buildByLabel, buildExpired, buildOrphaned, buildTemporary);
                // Build totals are printed once handles exist, even when every file was filtered
                // out, and then show a row of zeros.
                System.out.println(reportLine);
 
                // add to totals
                areaStates += buildStates;
                areaArchived += buildArchived;
                areaByLabel += buildByLabel;
                areaExpired += buildExpired;
                areaOrphaned += buildOrphaned;
                areaTemporary += buildTemporary;
            }
            // Report area totals if no single build ID was given
            if (!hasBuildId()) {
                // With a single build ID, the area and repository totals would equal that one
                // build's totals, so they are printed only in all-areas mode.
                reportLine = String.format(deleteStatesAreaTotal, areaStates, areaArchived, areaByLabel, areaExpired, areaOrphaned, areaTemporary);
                System.out.println(" "); //$NON-NLS-1$
                System.out.println(reportLine);
            }

            // add to totals
            repoStates += areaStates;
            repoArchived += areaArchived;
            repoByLabel += areaByLabel;
            repoExpired += areaExpired;
            repoOrphaned += areaOrphaned;
            repoTemporary += areaTemporary;
        }
        // Report repo totals if no single build ID was given
        if (!hasBuildId()) {
            String reportLine = String.format(deleteStatesRepoTotal, repoStates, repoArchived, repoByLabel, repoExpired, repoOrphaned, repoTemporary);
            System.out.println(" "); //$NON-NLS-1$
            System.out.println(reportLine);
        }

        if (dbgOn) mnm.leave(dbg);
    }

    /**
     * Perform build map state deletion.
     * 
     * @param state
     * @param fileName
     * @param type
     * @throws TeamRepositoryException
     */
    private void deleteState(IBuildMap state, String fileName, String type) throws TeamRepositoryException {
        // In preview nothing is sent to the server, but the detail line below still reports what
        // would happen.
        if (!preview) {
            try {
                // A state with a predecessor is removed on its own through deleteBuildMapState. A
                // state without one is passed to delete only when current is set; otherwise it is
                // left in place.
                if (state.getPredecessorState() != null)
                    buildMapClient.deleteBuildMapState(state, monitor);
                else if (current)
                    buildMapClient.delete(state, monitor);
            } catch (Exception e) {
                // With ignoreErrors, the failure message is logged, the exception goes to debug
                // level, and the method returns before the detail line, so a failed state is not
                // reported as deleted. Without it, the first failure aborts the task.
                if (ignoreErrors) {
                    log(NLS.bind(Messages.DBM_DELETE_IGNORE, type, state.getBuildLabel(), fileName));
                    log(e.getMessage(), e, Project.MSG_DEBUG);
                    return;
                } 
                else {
                    throw new TeamRepositoryException(NLS.bind(Messages.DBM_DELETE_FAILED, type, state.getBuildLabel(), fileName), e);
                }
            }
        }

        // Report state
        if (details) {
            String reportLine;
            if (preview) {
                // The wording mirrors the deletion branch above: states with a predecessor, or any
                // state when current is set, are reported as deleted or would-be-deleted, and the
                // rest as not deleted.
                if (state.getPredecessorState() != null || current)
                    reportLine = String.format(deleteStatePreview, type, state.getBuildLabel(), fileName, state.getItemId().getUuidValue());
                else
                    reportLine = String.format(deleteStatePreviewNot, type, state.getBuildLabel(), fileName, state.getItemId().getUuidValue());
            } else if (state.getPredecessorState() != null || current)
                reportLine = String.format(deleteState, type, state.getBuildLabel(), fileName, state.getItemId().getUuidValue());
            else
                reportLine = String.format(deleteStateNot, type, state.getBuildLabel(), fileName, state.getItemId().getUuidValue());
            System.out.println(reportLine);
        }
    }

    /**
     * Delete build map history.
     * 
     * @throws TeamRepositoryException
     */
    @SuppressWarnings("boxing")
    private final void deleteHistory() throws TeamRepositoryException {
        final Mnm mnm = (dbgOn) ? new Mnm() {
        }.enter(dbg, cls) : null;

        // Process areas
        List<String> buildDefinitions = null, processAreaNames;
        // Area and definition lookup works as in deleteBuildMaps: a single build ID yields one
        // definition and its one area, otherwise every area name is fetched and definitions are
        // read per area.
        if (hasBuildId()) {
            // Validate build definition ID and find the process area
            IBuildDefinition buildDefinition = buildClient.getBuildDefinition(buildId, monitor);
            if (buildDefinition == null)
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDID, buildId));
            else
                buildDefinitions = Collections.singletonList(buildDefinition.getId());

            // Get process area from build definition
            IProcessArea processArea = CCMProcessArea.getProcessArea(repository, buildDefinition.getProcessArea(), monitor, dbg);
            if (processArea == null)
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_PROCESSAREA, buildDefinition.getProcessArea().getItemId().getUuidValue()));
            else
                processAreaNames = Collections.singletonList(processArea.getName());
        } else {
            // Get process area names from repository
            processAreaNames = getProcessAreaNames();
        }

        // Only files and deleted states are counted here, since this mode removes the prior states
        // of each build map in one call.
        int repoFiles = 0, repoDeleted = 0;
        for (String processAreaName : processAreaNames) {
            // Get build definitions under this process area
            if (!hasBuildId())
                buildDefinitions = getBuildDefinitions(processAreaName);
            if (buildDefinitions.size() == 0)
                continue;

            // Print report header
            System.out.println(" "); //$NON-NLS-1$
            String reportLine = String.format(deleteHistory_AreaHdr, processAreaName);
            System.out.println(reportLine);

            int areaFiles = 0, areaDeleted = 0;
            for (String buildDefinition : buildDefinitions) {
                // Validate build ID and get the buildmap handles
                IBuildDefinition build = buildClient.getBuildDefinition(buildDefinition, monitor);
                if (build == null)
                    continue;
                List<IBuildMapHandle> handles = Arrays.asList(buildMapClient.getBuildMapHandles(build, monitor));
                if (handles.isEmpty())
                    continue;

                // Fetch the build map items
                List<IBuildMap> buildMaps = repository.itemManager().fetchCompleteItems(handles, 0, monitor);

                // Print report header
                System.out.println(" "); //$NON-NLS-1$
                reportLine = String.format(deleteHistory_BuildHdr, buildDefinition);
                System.out.println(reportLine);

                int buildFiles = 0, buildDeleted = 0;
                // Unlike state mode, each handle is fetched as one complete build map item and
                // treated as one file, with no state list read or sorted.
                for (IBuildMap buildMap : buildMaps) {
                    // Get name of the buildable and check if filename matches
                    IVersionable buildFile = getVersionable(buildMap);
                    String fileName = (buildFile == null) ? "unknown" : buildFile.getName(); //$NON-NLS-1$
                    if (hasFileName() && !this.fileName.equals(fileName))
                        continue;

                    // The count is read before deleteHistory runs, so it reflects the states that
                    // existed before deletion. One is subtracted to leave out the build map's own
                    // state; for example, a count of 5 adds 4 to the totals.
                    int stateCount = buildMapClient.getBuildMapStateCount(buildMap, monitor) - 1;
                    if (preview) {
                        reportLine = String.format(deleteHistoryPreview, buildMap.getBuildLabel(), fileName);
                        System.out.println(reportLine);
                    } else {
                        try {
                            buildMapClient.deleteHistory(buildMap, monitor);
                        } catch (Exception e) {
                            // Without ignoreErrors the first failure aborts the whole task. With
                            // it, the failure is logged and processing continues, and the file's
                            // report line and totals below are still produced.
                            if (!ignoreErrors)
                                throw new TeamRepositoryException(NLS.bind(Messages.DBM_HISTORY_FAILED, buildMap.getBuildLabel(), fileName), e);
                            log(NLS.bind(Messages.DBM_HISTORY_IGNORE, buildMap.getBuildLabel(), fileName));
                            log(e.getMessage(), e, Project.MSG_DEBUG);
                        }
                        // Report state
                        reportLine = String.format(deleteHistory, buildMap.getBuildLabel(), fileName);
                        System.out.println(reportLine);
                    }

                    // Add to totals
                    buildFiles++;
                    buildDeleted += stateCount;
                }
                // Report build totals
                reportLine = String.format(deleteHistory_BuildTotal, buildFiles, buildDeleted);
                System.out.println(reportLine);

                // Add to totals
                areaFiles += buildFiles;
                areaDeleted += buildDeleted;
            }
            // Report area totals
            if (!hasBuildId()) {
                // Area and repository totals are printed only in all-areas mode, as in state mode.
                reportLine = String.format(deleteHistory_AreaTotal, areaFiles, areaDeleted);
                System.out.println(" "); //$NON-NLS-1$
                System.out.println(reportLine);
            }

            // Add to totals
            repoFiles += areaFiles;
            repoDeleted += areaDeleted;
        }
        // Report repo totals
        if (!hasBuildId()) {
            String reportLine = String.format(deleteHistory_RepoTotal, repoFiles, repoDeleted);
            System.out.println(reportLine);
        }

        if (dbgOn) mnm.leave(dbg);
    }

    /**
     * Get build definitions from a process area.
     * 
     * @param processAreaName
     * @return List<String> of build definition IDs
     */
    @SuppressWarnings("unchecked")
    private final List<String> getBuildDefinitions(String processAreaName) {
        // Runs GetBuildDefinitionsTask for one process area and returns the definition IDs it
        // writes into a property of a subproject.
        final Mnm mnm = (dbgOn) ? new Mnm() {
        }.enter(dbg, cls) : null;
        List<String> result;

        // Create subproject to get build definitions from project area
        Project subProject = getProject().createSubProject();
        // Copying the user properties gives the helper the caller's settings. A fresh subproject
        // per call keeps each area's result property separate, so one area's ID list is not read
        // back for the next area.
        subProject.copyUserProperties(getProject());

        // Init and execute GetBuildDefinitionsTask
        GetBuildDefinitionsTask task = new GetBuildDefinitionsTask();
        // The helper gets the same repository address and login settings as this task, so it
        // connects to the same repository.
        task.setProject(subProject);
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
        // Archived definitions are included, and the fixed template ID is passed to the helper
        // along with the area name.
        task.setArchived(true);
        task.setProcessAreaName(processAreaName);
        task.setProperty(propertyBuildDefinitions);
        task.setTemplateId("com.ibm.team.enterprise.zos.build.dependency.template"); //$NON-NLS-1$
        task.init();
        task.perform();

        // Convert build definitions to list
        String ids = subProject.getUserProperty(propertyBuildDefinitions);
        // The helper's result is one semicolon-separated property value; for example, "a;b"
        // becomes the two IDs a and b. Arrays.asList returns a fixed-size list backed by the split
        // array.
        result = Arrays.asList(ids.split(";")); //$NON-NLS-1$

        if (dbgOn) mnm.leave(dbg, LogString.valueOf(result));
        return result;
    }

    /**
     * Get project area names from repository.
     * 
     * @return List<String> of process area names
     */
    @SuppressWarnings("unchecked")
    private final List<String> getProcessAreaNames() {
        final Mnm mnm = (dbgOn) ? new Mnm() {
        }.enter(dbg, cls) : null;
        List<String> result;

        // Init and execute GetProcessAreasTask
        GetProcessAreasTask task = new GetProcessAreasTask();
        // This helper runs in the main project and is called once per execution, from whichever
        // delete mode runs, and its property is read back after perform.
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
        task.init();
        task.perform();

        // Convert process area names to list
        String ids = getProject().getUserProperty(propertyProjectAreaNames);
        // The names are split on semicolons the same way as the definition IDs.
        result = Arrays.asList(ids.split(";")); //$NON-NLS-1$

        if (dbgOn) mnm.leave(dbg, LogString.valueOf(result));
        return result;
    }

    /**
     * Get the build result associated with a build map state.
     * 
     * @param handle
     * @return IBuildResult result
     * @throws TeamRepositoryException
     */
    private final IBuildResult getBuildResult(IBuildResultHandle handle) throws TeamRepositoryException {
        final Mnm mnm = (dbgOn) ? new Mnm() {
        }.enter(dbg, cls) : null;
        IBuildResult result = null;

        // A null handle yields null, which deleteBuildMaps treats as an orphaned state.
        if (handle != null) {
            String key = handle.getItemId().getUuidValue();
            // containsKey is used rather than a null check on get, because failed fetches are
            // cached as null.
            if (buildResults.containsKey(key)) {
                result = buildResults.get(key);
            } else {
                try {
                    // If the fetch throws, the result stays null and is cached, so a build result
                    // that cannot be read counts as orphaned from then on.
                    result = (IBuildResult) repository.itemManager().fetchCompleteItem(handle, 0, monitor);
                } catch (TeamRepositoryException e) {
                    // Ignore -- result will still be null
                    result = null;
                }
                buildResults.put(key, result);
            }
        }

        if (dbgOn) mnm.leave(dbg, LogString.valueOf(result));
        return result;
    }

    /**
     * Resolves a build map's buildable file to a versionable through the build map's workspace,
     * caching by the file's item UUID. It returns null when no component contains the file or any
     * repository call fails, and callers then show the name as unknown.
     */
    private final IVersionable getVersionable(IBuildMap buildMap) throws TeamRepositoryException {
        final Mnm mnm = (dbgOn) ? new Mnm() {
        }.enter(dbg, cls) : null;
        IVersionableHandle versionableHandle = buildMap.getBuildableFile();
        IVersionable result;
        String key = versionableHandle.getItemId().getUuidValue();
        if (versionables.containsKey(key)) {
            result = versionables.get(key);
        } else {
            try {
                IWorkspaceHandle workspaceHandle = buildMap.getWorkspace();
                IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
                IWorkspaceConnection workspaceConnection = workspaceManager.getWorkspaceConnection(workspaceHandle, monitor);
                List<IComponentHandle> components = workspaceConnection.getComponentsContainingVersionable(versionableHandle, monitor);
                // Only the first component that contains the file is used to fetch the file's
                // complete item.
                result = (components.size() == 0) ? null : workspaceConnection.configuration(components.get(0)).fetchCompleteItem(versionableHandle, monitor);
            } catch (TeamRepositoryException e) {
                // Return null if anything goes wrong
                result = null;
            }
            // Null is cached too, so an unresolvable file is looked up once per task.
            versionables.put(key, result);
        }

        if (dbgOn) mnm.leave(dbg, LogString.valueOf(result));
        return result;
    }

    /**
     * @return the buildId
     */
    public final String getBuildId() {
        return buildId;
    }

    /**
     * @return true if buildId parm is specified
     */
    public final boolean hasBuildId() {
        // A non-null buildId switches both modes to single-definition processing and suppresses
        // area and repository totals.
        return ((buildId != null) ? true : false);
    }

    /**
     * @param buildId
     *        the buildId to set
     */
    public final void setBuildId(final String buildId) {
        this.buildId = buildId;
        if (dbgOn) new Mnm() {
        }.inout(dbg, cls, LogString.valueOf(buildId));
    }

    /**
     * @return the buildLabel
     */
    protected final String getBuildLabel() {
        return buildLabel;
    }

    public final boolean hasBuildLabel() {
        return (buildLabel != null);
    }

    /**
     * This is false whenever no label is set, so the byLabel rule never matches without
     * buildLabel.
     */
    public final boolean isBuildLabel(String label) {
        return (hasBuildLabel() && buildLabel.equals(label));
    }

    /**
     * @param buildLabel
     *        the buildLabel to set
     */
    public final void setBuildLabel(final String buildLabel) {
        this.buildLabel = buildLabel;
        if (dbgOn) new Mnm() {
        }.inout(dbg, cls, LogString.valueOf(buildLabel));
    }

    /**
     * @return the archived
     */
    public final boolean isArchived() {
        return archived;
    }

    /**
     * @param archived
     *        the archived to set
     */
    public final void setArchived(boolean archived) {
        // This enables the Archived rule, which is checked first among the rules in
        // deleteBuildMaps.
        this.archived = archived;
        if (dbgOn) new Mnm() {
        }.inout(dbg, cls, LogString.valueOf(archived));
    }

    /**
     * @return byLabel
     */
    public final boolean isByLabel() {
        return byLabel;
    }

    /**
     * @param byLabel
     *        the byLabel to set
     */
    public final void setByLabel(final boolean byLabel) {
        // This takes effect only together with buildLabel, since matching goes through
        // isBuildLabel.
        this.byLabel = byLabel;
        if (dbgOn) new Mnm() {
        }.inout(dbg, cls, LogString.valueOf(byLabel));
    }

    /**
     * @return details
     */
    public final boolean isDetails() {
        return details;
    }

    /**
     * @param details
     *        value to set
     */
    public final void setDetails(final boolean details) {
        this.details = details;
        if (dbgOn) new Mnm() {
        }.inout(dbg, cls, LogString.valueOf(details));
    }

    /**
     * @return the expired
     */
    public final Date getExpired() {
        return expired;
    }

    /**
     * @return true if expired is set
     */
    public final boolean hasExpired() {
        return ((expired != null) ? true : false);
    }

    /**
     * @param expired
     *        String to be parsed to Date
     */
    public final void setExpired(final String expired) {
        // The text is parsed with the pattern yyyy-MM-dd in the default time zone, giving midnight
        // at the start of that day. Text that cannot be parsed fails with a BuildException when
        // the value is set. SimpleDateFormat is lenient by default, so out-of-range fields roll
        // over instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
        try {
            this.expired = sdf.parse(expired);
        } catch (ParseException e) {
            throw new BuildException(e);
        }
        if (dbgOn) new Mnm() {
        }.inout(dbg, cls, LogString.valueOf(expired));
    }

    /**
     * @return the fileName
     */
    protected final String getFileName() {
        return fileName;
    }

    public final boolean hasFileName() {
        return (fileName != null);
    }

    /**
     * @param fileName
     *        the fileName to set
     */
    public final void setFileName(final String fileName) {
        // The filter is matched exactly against the resolved file name in both modes.
        this.fileName = fileName;
        if (dbgOn) new Mnm() {
        }.inout(dbg, cls, LogString.valueOf(fileName));
    }

    /**
     * @return the history
     */
    public final boolean isHistory() {
        return history;
    }

    /**
     * @param history
     *        the history to set
     */
    public final void setHistory(final boolean history) {
        // Setting this to true together with any deletion rule or expired makes doProcess throw.
        this.history = history;
        if (dbgOn) new Mnm() {
        }.inout(dbg, cls, LogString.valueOf(history));
    }

    /**
     * @return the ignoreErrors
     */
    public final boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    /**
     * @param ignoreErrors
     *        the ignoreErrors to set
     */
    public final void setIgnoreErrors(final boolean ignoreErrors) {
        // This applies to deleteState and deleteHistory; errors in lookups before deletion still
        // propagate.
        this.ignoreErrors = ignoreErrors;
        if (dbgOn) new Mnm() {
        }.inout(dbg, cls, LogString.valueOf(ignoreErrors));
    }

    /**
     * @return the orphaned
     */
    public final boolean isOrphaned() {
        return orphaned;
    }

    /**
     * @param orphaned
     *        the orphaned to set
     */
    public final void setOrphaned(boolean orphaned) {
        this.orphaned = orphaned;
        if (dbgOn) new Mnm() {
        }.inout(dbg, cls, LogString.valueOf(orphaned));
    }

    /**
     * @return the preview
     */
    public final boolean isPreview() {
        return preview;
    }

    /**
     * @param preview
     *        the preview to set
     */
    public final void setPreview(final boolean preview) {
        // Both modes still walk and report everything; only the delete calls to the server are
        // skipped.
        this.preview = preview;
        if (dbgOn) new Mnm() {
        }.inout(dbg, cls, LogString.valueOf(preview));
    }

    /**
     * @return the reportFile
     */
    protected final String getReportFile() {
        return reportFile;
    }

    public final boolean hasReportFile() {
        return (reportFile != null);
    }

    /**
     * @param reportFile
     *        the reportFile to set
     */
    public final void setReportFile(final String reportFile) {
        // Setting this makes doProcess redirect System.out to the file. Without reportFolder, the
        // file goes in the project base directory.
        this.reportFile = reportFile;
        if (dbgOn) new Mnm() {
        }.inout(dbg, cls, LogString.valueOf(reportFile));
    }

    /**
     * @return the reportFolder
     */
    protected final String getReportFolder() {
        return reportFolder;
    }

    public final boolean hasReportFolder() {
        return (reportFolder != null);
    }

    /**
     * @param reportFolder
     *        the reportFolder to set
     */
    public final void setReportFolder(final String reportFolder) {
        // This is used only when reportFile is also set.
        this.reportFolder = reportFolder;
        if (dbgOn) new Mnm() {
        }.inout(dbg, cls, LogString.valueOf(reportFolder));
    }

    /**
     * @return the temporary
     */
    public final boolean isTemporary() {
        return temporary;
    }

    /**
     * @param temporary
     *        the temporary to set
     */
    public final void setTemporary(final boolean temporary) {
        // This enables the Temporary rule, which is checked last, so a state already matched by
        // another rule is not counted here.
        this.temporary = temporary;
        if (dbgOn) new Mnm() {
        }.inout(dbg, cls, LogString.valueOf(temporary));
    }
}
