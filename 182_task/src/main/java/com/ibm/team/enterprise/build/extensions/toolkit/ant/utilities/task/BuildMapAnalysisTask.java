/*
 * Ant task that prints a text report of the build maps held in a team repository, counting for
 * each map state its inputs, outputs, parser outputs and logs, whether its build result can be
 * fetched, and whether it is archived or temporary. doProcess connects the build and build-map
 * clients, optionally points System.out at a report file, and calls generateReport, which does all
 * printing through System.out. generateReport works either on the single definition named by
 * buildId or on every process area and its definitions, found by running GetProcessAreasTask and
 * GetBuildDefinitionsTask and reading back semicolon-separated lists from user properties. Counts
 * roll up from file to build to area to repository. Two UUID-keyed caches keep build results and
 * versionables for the life of the task instance.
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
import com.ibm.team.build.extensions.common.util.StringUtil;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.ant.builddefinition.task.GetBuildDefinitionsTask;
import com.ibm.team.build.extensions.toolkit.ant.utilities.task.GetProcessAreasTask;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLog;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.client.buildmap.IBuildMapClient;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.IItemManager;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.tools.ant.Project;

/**
 * The repository and client fields are set only at the start of doProcess, and every private
 * helper reads them, so the helpers must not run before doProcess has initialised them.
 */
public class BuildMapAnalysisTask extends AbstractExtensionsTeamTask {
	/*
	 * =================================================================================================================
	 * Constants and context
	 * =================================================================================================================
	 */

	// ---- Properties for new channels between tasks
	private static final String propertyPrefix = BuildMapAnalysisTask.class.getCanonicalName();
	/**
	 * Names of user properties that carry results back from the subtasks; prefixing them with this
	 * class's canonical name keeps them apart from the build script's own properties.
	 */
	private static final String propertyBuildDefinitions = propertyPrefix + ".BuildDefinitions";
	private static final String propertyProjectAreaNames = propertyPrefix + ".ProjectAreaNames";

	// ---- Report column headings
	private static final String reportBuildCol_Arch = "Arch";
	/**
	 * Several headings share the same text ("File", "Item", "State"), but each report section has
	 * its own constant so one heading can change without touching the others.
	 */
	private static final String reportBuildCol_Date = "Date";
	private static final String reportBuildCol_File = "File";
	private static final String reportBuildCol_Input = "Input";
	private static final String reportBuildCol_Label = "Label";
	private static final String reportBuildCol_Log = "Log";
	private static final String reportBuildCol_Output = "Output";
	private static final String reportBuildCol_Parser = "Parser";
	private static final String reportBuildCol_Result = "Result";
	private static final String reportBuildCol_Temp = "Temp";
	private static final String reportBuildCol_Input_File = "File";
	private static final String reportBuildCol_Input_Item = "Item";
	private static final String reportBuildCol_Input_Path = "Path";
	private static final String reportBuildCol_Input_State = "State";
	private static final String reportBuildCol_Logs_Item = "Item";
	private static final String reportBuildCol_MapItem = "Item";
	private static final String reportBuildCol_MapState = "State";
	private static final String reportBuildCol_Output_File = "File";
	private static final String reportBuildCol_Output_Item = "Item";
	private static final String reportBuildCol_Output_Path = "Path";
	private static final String reportBuildCol_Output_State = "State";
	private static final String reportBuildCol_Parser_File = "File";
	private static final String reportBuildCol_Parser_Item = "Item";
	private static final String reportBuildCol_Parser_Path = "Path";
	private static final String reportBuildCol_Parser_State = "State";
	private static final String reportBuildCol_Result_Date = "Result Date";
	private static final String reportBuildCol_Result_Uuid = "Result UUID";

	// ---- Report line formats
	private static final String reportProcessAreaName = "Process area: %s";
	private static final String reportBuildDefinition = "  Build: %s";
	private static final String reportBuildFile = "    File:  %s";
	/**
	 * Thirteen columns: the label cut to 64 chars, two 23-wide UUIDs, seven 8-wide count or flag
	 * columns, two 14-wide dates, which match the 14 characters SDF produces, and a 23-wide result
	 * UUID; the 11-space indent lines up with the "      Map: " prefix.
	 */
	private static final String reportBuildFileCols = "           %1$-64.64s %2$-23s %3$-23s %4$8s %5$8s %6$8s %7$8s %8$8s %9$8s %10$8s %11$-14s %12$-14s %13$-23s";
	private static final String reportBuildMap = "      Map: %1$-64.64s %2$-23s %3$-23s %4$8s %5$8s %6$8s %7$8s %8$8s %9$8s %10$8s %11$-14s %12$-14s %13$-23s";
	/**
	 * Dash count is the sum of the widths and single separators in reportBuildMap: 64+1+23+1+23 =
	 * 112, plus 7*9 = 175, plus 15+15+24 = 229 dashes.
	 */
	private static final String reportBuildMapDash = "           " + StringUtil.copies("-",
			64 + 1 + 23 + 1 + 23 + (1 + 8) * 7 + 1 + 14 + 1 + 14 + 1 + 23);
	/**
	 * The blank 103-wide field ends at char 114, so the first number (state count) sits at chars
	 * 116-123 under the tail of the State UUID column, and the other seven line up with Result
	 * through Temp at chars 125 onward.
	 */
	private static final String reportBuildMapTotal = "    Total: %1$-103.103s %2$8d %3$8d %4$8d %5$8d %6$8d %7$8d %8$8d %9$8d";

	/**
	 * Shared by the one-row-per-map summary lines and by the build, area and repository totals,
	 * which pass a blank for the 23-wide handle UUID; eight counts follow.
	 */
	private static final String reportBuildMapCount = "    %1$-86.86s %2$-23s %3$8d %4$8d %5$8d %6$8d %7$8d %8$8d %9$8d %10$8d";
	private static final String reportBuildMapCountCols = "    %1$-86.86s %2$-23s %3$8s %4$8s %5$8s %6$8s %7$8s %8$8s %9$8s %10$8s";
	/**
	 * 86 + 1 + 23 + 8 * (1 + 8) = 182 dashes, covering the name, UUID and eight count columns.
	 */
	private static final String reportBuildMapCountDash = "    "
			+ StringUtil.copies("-", 86 + 1 + 23 + (1 + 8) * 8);
	private static final String reportBuildTotal = "Build total:";
	private static final String reportAreaTotal = "Area total:";
	private static final String reportRepoTotal = "Repository total:";

	/**
	 * File name cut to 32 chars and path to 90; the 3-wide column holds "..." when the path was
	 * longer than 90 so a cut path can be recognised; then item and state UUIDs.
	 */
	private static final String reportInputsCols = "                  %1$-32.32s %2$-90.90s %3$-3s %4$-23s %5$-23s";
	private static final String reportInputs = "           Input: %1$-32.32s %2$-90.90s %3$-3s %4$-23s %5$-23s";
	private static final String reportOutputsCols = "                  %1$-32.32s %2$-90.90s %3$-3s %4$-23s %5$-23s";
	private static final String reportOutputs = "          Output: %1$-32.32s %2$-90.90s %3$-3s %4$-23s %5$-23s";
	private static final String reportParsersCols = "                  %1$-32.32s %2$-90.90s %3$-3s %4$-23s %5$-23s";
	private static final String reportParsers = "          Parser: %1$-32.32s %2$-90.90s %3$-3s %4$-23s %5$-23s";
	/**
	 * Logs show only their item UUID.
	 */
	private static final String reportLogsCols = "                  %1$-23s";
	private static final String reportLogs = "             Log: %1$-23s";

	// ---- Date handling strings
	private static final SimpleDateFormat SDF;

	static {
		// Shared formatter for every date column; the pattern yields exactly 14 digits, e.g. a
		// state modified at 09:05:03 on a given day prints as that day's yyyyMMdd followed by
		// 090503.
		SDF = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
	}

	// ---- Repository and clients
	private IBuildMapClient buildMapClient;
	private ITeamBuildClient buildClient;
	private ITeamRepository repository;

	/*
	 * =================================================================================================================
	 * Fields and setters/getters for attributes
	 * =================================================================================================================
	 */

	private boolean details;
	/**
	 * Detail switches for the per-state listing; none of them prints anything unless details is
	 * set, because every listing sits inside the isDetails() branch.
	 */
	private boolean includeInputs;
	private boolean includeLogs;
	private boolean includeOutputs;
	private boolean includeParserOutputs;
	private String buildId;
	private String reportFile;
	private String reportFolder;

	/**
	 * Caches keyed by item UUID; a failed fetch is stored as null, and containsKey is used rather
	 * than a null check, so a failure is remembered and not retried.
	 */
	private final Map<String, IBuildResult> buildResults = new HashMap<String, IBuildResult>();
	private final Map<String, IVersionable> versionables = new HashMap<String, IVersionable>();

	/*
	 * =================================================================================================================
	 * Task and tool execution
	 * =================================================================================================================
	 */

	@Override
	@SneakyThrows
	public void doProcess() throws TeamRepositoryException {
		Mnm mnm = null;
		if (dbgOn) {
			mnm = new Mnm() {
			}.enter(dbg, cls);
		}
		if (tmrOn) {
			Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_INIT, dbg);
		}

		/*
		 * ---------------------------------------------
		 * Initialize the client
		 * ---------------------------------------------
		 */
		// ---- Access the build client to obtain the build definitions
		repository = getTeamRepository();
		// Both clients come from the same repository connection that getTeamRepository returns.
		buildClient = (ITeamBuildClient) repository.getClientLibrary(ITeamBuildClient.class);
		buildMapClient = (IBuildMapClient) repository.getClientLibrary(IBuildMapClient.class);

		// With only a file name given, the report lands in the Ant project's base directory; with
		// neither attribute set, output goes to the current System.out.
		if (reportFolder == null && reportFile != null) {
			reportFolder = getProject().getBaseDir().getAbsolutePath();
		}

		/*
		 * ---------------------------------------------
		 * Invoke the service
		 * ---------------------------------------------
		 */
		if (tmrOn) {
			Statistics.logTiming(Statistics.getStep("Generate report"), dbg);
		}

		// ---- Push the analysis through a file stream if specified
		if (reportFile != null) {
			// generateReport writes only to System.out, so the file is produced by swapping the
			// global stream; the saved stream is put back in finally, so later output returns to
			// its earlier target even when the report fails.
			final PrintStream SAVED = System.out;
			try {
				// The try-with-resources closes the file before the outer finally restores
				// System.out; any failure, including a folder or file that cannot be opened, is
				// rethrown wrapped in TeamRepositoryException.
				try (PrintStream fos = new PrintStream(new File(reportFolder, reportFile))) {
					System.setOut(fos);
					generateReport();
				}
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			} finally {
				System.setOut(SAVED);
			}
		} else {
			generateReport();
		}

		if (tmrOn) {
			Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_TERM, dbg);
		}
		if (dbgOn) {
			mnm.leave(dbg);
		}
	}

	private final void generateReport() throws TeamRepositoryException {

		Mnm mnm = null;
		if (dbgOn) {
			mnm = new Mnm() {
			}.enter(dbg, cls);
		}

		// ---- The list of build definitions for which to fetch the dependencies
		List<String> buildDefinitions = null;

		// ---- The list of processAreas for which to fetch the build definitions
		List<String> processAreaNames;

		/*
		 * ---------------------------------------------
		 * Determine the build definitions and process areas
		 * ---------------------------------------------
		 */
		if (this.buildId != null) {
			// Single-build mode: an unknown id or an unresolvable process area stops the task with
			// an exception instead of producing an empty report.
			IBuildDefinition buildDefinition = buildClient.getBuildDefinition(buildId, monitor);
			if (buildDefinition == null) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDID, buildId));
			}
			// In this mode the list is fixed for the whole run and the area loop below runs once;
			// in the other mode it is replaced for each area at the top of the loop.
			buildDefinitions = Collections.singletonList(buildDefinition.getId());
			IProcessArea processArea = CCMProcessArea.getProcessArea(repository, buildDefinition.getProcessArea(),
					monitor, dbg);
			if (processArea == null) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_PROCESSAREA,
						buildDefinition.getProcessArea().getItemId().getUuidValue()));
			}
			processAreaNames = Collections.singletonList(processArea.getName());
		} else {
			processAreaNames = getProcessAreaNames();
		}

		// Repository-level totals; the same eight counters exist at file, build and area level,
		// and each level adds into the next one up after it prints its own line.
		int repoStates = 0;
		int repoResults = 0;
		int repoInputs = 0;
		int repoOutputs = 0;
		int repoParsers = 0;
		int repoLogs = 0;
		int repoArch = 0;
		int repoTemp = 0;

		for (String processAreaName : processAreaNames) {
			if (this.buildId == null) {
				buildDefinitions = getBuildDefinitions(processAreaName);
			}

			// An area without definitions prints nothing, not even its heading.
			if (buildDefinitions.size() == 0) {
				continue;
			}

			// ---- Report the exercise
			System.out.println(" ");
			String reportLine = String.format(reportProcessAreaName, processAreaName);
			System.out.println(reportLine);

			int areaStates = 0;
			int areaResults = 0;
			int areaInputs = 0;
			int areaOutputs = 0;
			int areaParsers = 0;
			int areaLogs = 0;
			int areaArch = 0;
			int areaTemp = 0;

			// ---- Loop through the build definitions being processed
			buildLoop: for (String buildDefinition : buildDefinitions) {
				// Definitions that do not resolve, or that have no build maps, are skipped without
				// output; the build heading is printed only once a map is known to exist.
				IBuildDefinition build = buildClient.getBuildDefinition(buildDefinition, monitor);
				if (build == null) {
					continue buildLoop;
				}

				List<IBuildMapHandle> handles = Arrays.asList(buildMapClient.getBuildMapHandles(build, monitor));
				if (handles.isEmpty()) {
					continue buildLoop;
				}

				// ---- Report the build
				System.out.println(" ");
				reportLine = String.format(reportBuildDefinition, buildDefinition);
				System.out.println(reportLine);

				// Summary mode prints one column header per build, then one count row per
				// build-map handle.
				if (!details) {
					System.out.println(" ");
					reportLine = String.format(reportBuildMapCountCols, reportBuildCol_File, reportBuildCol_MapItem,
							reportBuildCol_MapState, reportBuildCol_Result, reportBuildCol_Input,
							reportBuildCol_Output, reportBuildCol_Parser, reportBuildCol_Log, reportBuildCol_Arch,
							reportBuildCol_Temp);
					System.out.println(reportLine);
					System.out.println(reportBuildMapCountDash);
				}

				int buildStates = 0;
				int buildResults = 0;
				int buildInputs = 0;
				int buildOutputs = 0;
				int buildParsers = 0;
				int buildLogs = 0;
				int buildArch = 0;
				int buildTemp = 0;

				// ---- Process through each of the handles for the build
				mapLoop: for (IBuildMapHandle handle : handles) {
					// ---- Obtain all of the buildmaps for the handle
					List<IBuildMap> states = new ArrayList<IBuildMap>(
							Arrays.asList(buildMapClient.getBuildMapStates(handle, monitor)));
					// Orders the states oldest first by modified date, so states.get(0) below is
					// the earliest state of the map.
					Collections.sort(states, new Comparator<IBuildMap>() {
						@Override
						public int compare(IBuildMap o1, IBuildMap o2) {
							Date cDate1 = o1.modified();
							Date cDate2 = o2.modified();
							return cDate1.compareTo(cDate2);
						}
					});

					/*
					 * ---------------------------------------------
					 * Build the report for all versions of this file
					 * ---------------------------------------------
					 */
					IVersionable buildFile = getVersionable(states.get(0));
					// The file name comes from the earliest state; when the versionable cannot be
					// resolved the name is printed as "unknown".
					String fileName = (buildFile == null) ? "unknown" : buildFile.getName();

					// ---- Start the NESTED report
					int fileStates = 0;
					int fileResults = 0;
					int fileInputs = 0;
					int fileOutputs = 0;
					int fileParsers = 0;
					int fileLogs = 0;
					int fileArch = 0;
					int fileTemp = 0;
					if (isDetails()) {
						// ---- Report the file
						reportLine = String.format(reportBuildFile, fileName);
						System.out.println(reportLine);
						reportLine = String.format(reportBuildFileCols, reportBuildCol_Label, reportBuildCol_MapItem,
								reportBuildCol_MapState, reportBuildCol_Result, reportBuildCol_Input,
								reportBuildCol_Output, reportBuildCol_Parser, reportBuildCol_Log, reportBuildCol_Arch,
								reportBuildCol_Temp, reportBuildCol_Date, reportBuildCol_Result_Date,
								reportBuildCol_Result_Uuid);
						System.out.println(reportLine);
					}

					// ---- Render the state values
					RETRIEVE_STATES: for (IBuildMap state : states) {
						// Looked up through the cache, so a result shared by many states is
						// fetched once; a state whose result cannot be fetched is counted as
						// having none.
						IBuildResult buildResult = getBuildResult(state.getBuildResult());

						fileStates++;
						// Input, output, parser and log counts add up the sizes of the state's
						// handle lists; Result counts states whose build result was fetched; Arch
						// and Temp count the states with those flags.
						fileInputs += state.getInputs().size();
						fileOutputs += state.getOutputs().size();
						fileParsers += state.getParserOutputs().size();
						fileLogs += state.getLogs().size();
						if (buildResult != null) {
							fileResults++;
						}
						if (state.isArchived()) {
							fileArch++;
						}
						if (state.isTemporary()) {
							fileTemp++;
						}

						if (isDetails()) {
							// One detail row per state; the Result, Arch and Temp columns print
							// "true" or "false", and the two result columns are left blank when no
							// build result was fetched.
							reportLine = String.format(reportBuildMap, state.getBuildLabel(),
									state.getItemId().getUuidValue(), state.getStateId().getUuidValue(),
									Boolean.toString(buildResult != null),
									state.getInputs() == null ? 0 : state.getInputs().size(),
									state.getOutputs() == null ? 0 : state.getOutputs().size(),
									state.getParserOutputs() == null ? 0 : state.getParserOutputs().size(),
									state.getLogs() == null ? 0 : state.getLogs().size(),
									Boolean.toString(state.isArchived()), Boolean.toString(state.isTemporary()),
									SDF.format(state.modified()),
									(buildResult == null ? "" : SDF.format(buildResult.modified())),
									(buildResult == null ? "" : buildResult.getItemId().getUuidValue()));
							System.out.println(reportLine);
							if (isIncludeInputs()) {
								// The state holds only handles, so the complete input records are
								// fetched in one call to get their file names, paths and UUIDs.
								List<IInputBuildFile> ibfs = repository.itemManager()
										.fetchCompleteItems(state.getInputs(), IItemManager.DEFAULT, monitor);
								if (ibfs.size() > 0) {
									reportLine = String.format(reportInputsCols, reportBuildCol_Input_File,
											reportBuildCol_Input_Path, "", reportBuildCol_Input_Item,
											reportBuildCol_Input_State);
									System.out.println(reportLine);
									for (IInputBuildFile ibf : ibfs) {
										// For example, a 120-char path prints its first 90 chars
										// followed by "..." in the marker column; a path of 90
										// chars or fewer gets an empty marker.
										reportLine = String.format(reportInputs, ibf.getBuildFile(),
												ibf.getBuildPath(),
												(ibf.getBuildPath() == null) ? ""
														: (ibf.getBuildPath().length() > 90) ? "..." : "",
												ibf.getItemId().getUuidValue(), ibf.getStateId().getUuidValue());
										System.out.println(reportLine);

									}
									System.out.println(" ");
								}
							}
							if (isIncludeOutputs()) {
								List<IOutputBuildFile> obfs = repository.itemManager()
										.fetchCompleteItems(state.getOutputs(), IItemManager.DEFAULT, monitor);
								if (obfs.size() > 0) {
									reportLine = String.format(reportOutputsCols, reportBuildCol_Output_File,
											reportBuildCol_Output_Path, "", reportBuildCol_Output_Item,
											reportBuildCol_Output_State);
									System.out.println(reportLine);
									for (IOutputBuildFile obf : obfs) {
										reportLine = String.format(reportOutputs, obf.getBuildFile(),
												obf.getBuildPath(),
												(obf.getBuildPath() == null) ? ""
														: (obf.getBuildPath().length() > 90) ? "..." : "",
												obf.getItemId().getUuidValue(), obf.getStateId().getUuidValue());
										System.out.println(reportLine);
									}
								}
								System.out.println(" ");
							}
							if (isIncludeParserOutputs()) {
								List<IOutputBuildFile> obfs = repository.itemManager()
										.fetchCompleteItems(state.getParserOutputs(), IItemManager.DEFAULT, monitor);
								if (obfs.size() > 0) {
									reportLine = String.format(reportParsersCols, reportBuildCol_Parser_File,
											reportBuildCol_Parser_Path, "", reportBuildCol_Parser_Item,
											reportBuildCol_Parser_State);
									System.out.println(reportLine);
									for (IOutputBuildFile obf : obfs) {
										reportLine = String.format(reportParsers, obf.getBuildFile(),
												obf.getBuildPath(),
												(obf.getBuildPath() == null) ? ""
														: (obf.getBuildPath().length() > 90) ? "..." : "",
												obf.getItemId().getUuidValue(), obf.getStateId().getUuidValue());
										System.out.println(reportLine);
									}
									System.out.println(" ");
								}
								if (isIncludeLogs()) {
									List<IBuildLog> bls = repository.itemManager()
											.fetchCompleteItems(state.getLogs(), IItemManager.DEFAULT, monitor);
									if (bls.size() > 0) {
										reportLine = String.format(reportLogsCols, reportBuildCol_Logs_Item);
										System.out.println(reportLine);
										for (IBuildLog bl : bls) {
											reportLine = String.format(reportLogs, bl.getItemId().getUuidValue());
											System.out.println(reportLine);
										}
										System.out.println(" ");
									}
								}
							}
						}

					} // ---- RETRIEVE_STATES
					// Detail mode closes each map with dashes and a Total line for that map;
					// summary mode prints the single count row for it, keyed by the handle's UUID.
					if (isDetails()) {
						System.out.println(reportBuildMapDash);
						reportLine = String.format(reportBuildMapTotal, " ", fileStates, fileResults, fileInputs,
								fileOutputs, fileParsers, fileLogs, fileArch, fileTemp);
						System.out.println(reportLine);
						System.out.println(" ");
					} else {
						reportLine = String.format(reportBuildMapCount, fileName,
								handle.getItemId().getUuidValue(), fileStates,
								fileResults, fileInputs,
								fileOutputs, fileParsers, fileLogs, fileArch, fileTemp);
						System.out.println(reportLine);
					}

					// ---- Accumulate for the build
					buildStates += fileStates;
					buildResults += fileResults;
					buildInputs += fileInputs;
					buildOutputs += fileOutputs;
					buildParsers += fileParsers;
					buildLogs += fileLogs;
					buildArch += fileArch;
					buildTemp += fileTemp;

				} // ---- mapLoop

				// The build total is printed in both modes, and also when buildId is set.
				reportLine = String.format(reportBuildMapCount, reportBuildTotal, " ", buildStates, buildResults,
						buildInputs, buildOutputs, buildParsers, buildLogs, buildArch, buildTemp);
				System.out.println(reportLine);

				// ---- Accumulate for the area
				areaStates += buildStates;
				areaResults += buildResults;
				areaInputs += buildInputs;
				areaOutputs += buildOutputs;
				areaParsers += buildParsers;
				areaLogs += buildLogs;
				areaArch += buildArch;
				areaTemp += buildTemp;

			}

			// When a single build was requested the area and repository totals would only repeat
			// the build total, so they are left out.
			if (!hasBuildId()) {
				reportLine = String.format(reportBuildMapCount, reportAreaTotal,
						" ", areaStates, areaResults, areaInputs, areaOutputs,
						areaParsers, areaLogs, areaArch, areaTemp);
				System.out.println(reportLine);
			}

			// ---- Accumulate for the report
			repoStates += areaStates;
			repoResults += areaResults;
			repoInputs += areaInputs;
			repoOutputs += areaOutputs;
			repoParsers += areaParsers;
			repoLogs += areaLogs;
			repoArch += areaArch;
			repoTemp += areaTemp;

		}

		if (!hasBuildId()) {
			String reportLine = String.format(reportBuildMapCount, reportRepoTotal, " ", repoStates, repoResults,
					repoInputs, repoOutputs, repoParsers, repoLogs, repoArch, repoTemp);
			System.out.println(reportLine);
		}

		if (dbgOn) {
			mnm.leave(dbg);
		}

	}

	private final List<String> getBuildDefinitions(String processAreaName) {
		Mnm mnm = null;
		if (dbgOn) {
			mnm = new Mnm() {
			}.enter(dbg, cls);
		}

		// A fresh sub-project is created on each call, with the caller's user properties copied
		// into it; since Ant user properties cannot be overridden once set, this lets the same
		// output property be filled again for each process area without touching the main project.
		Project sp = getProject().createSubProject();
		sp.copyUserProperties(getProject());

		// ---- Create a get build definitions task using the existing properties
		GetBuildDefinitionsTask task = new GetBuildDefinitionsTask();

		task.setProject(sp);
		task.setTaskName(getTaskName());

		// The subtask is given the same login settings so it connects to the same repository as
		// this task.
		task.setRepositoryAddress(getRepositoryAddress());
		task.setUserId(getUserId());
		task.setPassword(getPassword());
		task.setCertificateFile(getCertificateFile());
		task.setIntegratedWindows(isIntegratedWindows());
		task.setKerberos(isKerberos());
		task.setPasswordFile(getPasswordFile());
		task.setRepositoriesFile(getRepositoriesFile());
		task.setSmartCard(isSmartCard());

		// ---- Set any task-specific parameters that weren't already set
		task.setArchived(true);
		task.setProcessAreaName(processAreaName);
		task.setProperty(propertyBuildDefinitions);
		task.setTemplateId("com.ibm.team.enterprise.zos.build.dependency.template");

		// ---- Run the task
		task.init();
		// init and then perform run the subtask's own Ant lifecycle; its result is available only
		// through the user property afterwards.
		task.perform();

		// ---- Obtain the results
		String ids = sp.getUserProperty(propertyBuildDefinitions);
		// Splitting on ";" turns the property into the list of definition ids; an empty property
		// yields a one-element list holding "", which is passed on as one id and skipped if
		// getBuildDefinition returns null for it.
		List<String> result = Arrays.asList(ids.split(";"));

		if (dbgOn) {
			mnm.leave(dbg, LogString.valueOf(result));
		}
		return result;
	}

	private final List<String> getProcessAreaNames() {
		Mnm mnm = null;
		if (dbgOn) {
			mnm = new Mnm() {
			}.enter(dbg, cls);
		}

		GetProcessAreasTask task = new GetProcessAreasTask();

		// Unlike getBuildDefinitions this runs in the main project, so the result property is read
		// from getProject(); it is called at most once per report.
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

		// ---- Set any task-specific parameters that weren't already set
		task.setArchived(true);
		task.setProperty(propertyProjectAreaNames);

		// ---- Run the task
		task.init();
		task.perform();

		// ---- Obtain the results
		String ids = getProject().getUserProperty(propertyProjectAreaNames);
		// The result is a fixed-size list backed by the split array; callers only iterate over it.
		List<String> result = Arrays.asList(ids.split(";"));

		if (dbgOn) {
			mnm.leave(dbg, LogString.valueOf(result));
		}
		return result;
	}

	/**
	 * Fetches the complete build result for a handle, with failures turned into null and cached,
	 * so the report keeps going and the state counts as having no result.
	 */
	private final IBuildResult getBuildResult(IBuildResultHandle handle) throws TeamRepositoryException {

		Mnm mnm = null;
		if (dbgOn) {
			mnm = new Mnm() {
			}.enter(dbg, cls);
		}

		// ---- The returned build result
		IBuildResult result = null;

		// A null handle returns null without touching the cache.
		if (handle != null) {
			// ---- Key with the uuid of the build result
			String key = handle.getItemId().getUuidValue();

			if (buildResults.containsKey(key)) {
				// ---- Obtain the cached value
				result = buildResults.get(key);
			} else {
				// ---- Retrieve the BuildResult
				try {
					result = (IBuildResult) repository.itemManager().fetchCompleteItem(handle, IItemManager.DEFAULT,
							monitor);
				} catch (TeamRepositoryException e) {
					result = null;
				}
				buildResults.put(key, result);
			}
		}

		if (dbgOn) {
			mnm.leave(dbg, LogString.valueOf(result));
		}
		return result;
	}

	/**
	 * Resolves a build map's buildable file to its versionable by opening the map's workspace and
	 * fetching the item from the first component that contains it; the result, or null on any
	 * repository failure, is cached.
	 */
	private final IVersionable getVersionable(IBuildMap buildMap) throws TeamRepositoryException {
		
		Mnm mnm = null;
		if (dbgOn) {
			mnm = new Mnm() {
			}.enter(dbg, cls);
		}

		// ---- Result to return
		IVersionable result;
		
		// ---- Obtain the uuid of the file and check if it has been located
		IVersionableHandle versionableHandle = buildMap.getBuildableFile();
		// Keyed by the file's UUID, so every map and state that refers to the same file, even
		// under other builds, reuses one lookup.
		String key = versionableHandle.getItemId().getUuidValue();
		if (versionables.containsKey(key)) {
			// ---- Obtain the cached value
			result = versionables.get(key);
		} else {
			// ---- Retrieve the Versionable and cache it
			try {
				IWorkspaceHandle workspaceHandle = buildMap.getWorkspace();
				IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
				IWorkspaceConnection workspaceConnection = workspaceManager.getWorkspaceConnection(workspaceHandle,
						monitor);
				List<IComponentHandle> components = workspaceConnection
						.getComponentsContainingVersionable(versionableHandle, monitor);
				// With no component containing the file the result is null, which the report shows
				// as "unknown".
				result = (components.size() == 0) ? null
						: workspaceConnection.configuration(components.get(0))
								.fetchCompleteItem(versionableHandle, monitor);
			} catch (TeamRepositoryException e) {
				result = null;
			}
			versionables.put(key, result);
		}
		
		if (dbgOn) {
			mnm.leave(dbg, LogString.valueOf(result));
		}
		return result;
	}

	final public String getBuildId() {
		return this.buildId;
	}

	/**
	 * True exactly when buildId was set; this picks single-build mode and turns off the area and
	 * repository totals.
	 */
	final public boolean hasBuildId() {
		if (buildId != null) {
			return true;
		}
		return false;
	}

	/**
	 * Ant attribute setter; like the other setters it logs the new value when debugging is on.
	 */
	final public void setBuildId(String buildId) {
		this.buildId = buildId;
		if (dbgOn) {
			final String[] ARGS = new String[1];
			ARGS[0] = LogString.valueOf(buildId);
			new Mnm() {
			}.inout(dbg, cls, ARGS);
		}
	}

	final public boolean isDetails() {
		return this.details;
	}

	/**
	 * Switches between one summary row per build map and a full per-state listing.
	 */
	final public void setDetails(boolean details) {
		this.details = details;
		if (dbgOn) {
			final String[] ARGS = new String[1];
			ARGS[0] = LogString.valueOf(details);
			new Mnm() {
			}.inout(dbg, cls, ARGS);
		}
	}

	final public boolean isIncludeInputs() {
		return this.includeInputs;
	}

	final public void setIncludeInputs(boolean includeInputs) {
		this.includeInputs = includeInputs;
		if (dbgOn) {
			final String[] ARGS = new String[1];
			ARGS[0] = LogString.valueOf(includeInputs);
			new Mnm() {
			}.inout(dbg, cls, ARGS);
		}
	}

	final public boolean isIncludeLogs() {
		return this.includeLogs;
	}

	final public void setIncludeLogs(boolean includeLogs) {
		this.includeLogs = includeLogs;
		if (dbgOn) {
			final String[] ARGS = new String[1];
			ARGS[0] = LogString.valueOf(includeLogs);
			new Mnm() {
			}.inout(dbg, cls, ARGS);
		}
	}

	final public boolean isIncludeOutputs() {
		return this.includeOutputs;
	}

	final public void setIncludeOutputs(boolean includeOutputs) {
		this.includeOutputs = includeOutputs;
		if (dbgOn) {
			final String[] ARGS = new String[1];
			ARGS[0] = LogString.valueOf(includeOutputs);
			new Mnm() {
			}.inout(dbg, cls, ARGS);
		}
	}

	final public boolean isIncludeParserOutputs() {
		return this.includeParserOutputs;
	}

	final public void setIncludeParserOutputs(boolean includeParserOutputs) {
		this.includeParserOutputs = includeParserOutputs;
		if (dbgOn) {
			final String[] ARGS = new String[1];
			ARGS[0] = LogString.valueOf(includeParserOutputs);
			new Mnm() {
			}.inout(dbg, cls, ARGS);
		}
	}

	final protected String getReportFile() {
		return this.reportFile;
	}

	/**
	 * Only the file name; the folder comes from reportFolder or defaults to the project base
	 * directory in doProcess.
	 */
	final public void setReportFile(String reportFile) {
		this.reportFile = reportFile;
		if (dbgOn) {
			final String[] ARGS = new String[1];
			ARGS[0] = LogString.valueOf(reportFile);
			new Mnm() {
			}.inout(dbg, cls, ARGS);
		}
	}

	final protected String getReportFolder() {
		return this.reportFolder;
	}

	/**
	 * Used only when reportFile is also set; setting just a folder leaves output on System.out.
	 */
	final public void setReportFolder(String reportFolder) {
		this.reportFolder = reportFolder;
		if (dbgOn) {
			final String[] ARGS = new String[1];
			ARGS[0] = LogString.valueOf(reportFolder);
			new Mnm() {
			}.inout(dbg, cls, ARGS);
		}
	}

}
