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

import org.apache.tools.ant.Project;

public class BuildMapAnalysisTask extends AbstractExtensionsTeamTask {
	/**
	 * The canonical class name is used as a prefix so the result property names do not collide
	 * with other project properties.
	 */
	private final static String propertyPrefix = BuildMapAnalysisTask.class.getCanonicalName();
	private final static String propertyBuildDefinitions = propertyPrefix+".BuildDefinitions"; // $NON-NLS-1$
	private final static String propertyProjectAreaNames = propertyPrefix+".ProjectAreaNames"; // $NON-NLS-1$

	private final static String reportBuildCol_Arch = "Arch";
	private final static String reportBuildCol_Date = "Date";
	private final static String reportBuildCol_File = "File";
	private final static String reportBuildCol_Input = "Input";
	private final static String reportBuildCol_Label = "Label";
	private final static String reportBuildCol_Log = "Log";
	private final static String reportBuildCol_Output = "Output";
	private final static String reportBuildCol_Parser = "Parser";
	private final static String reportBuildCol_Result = "Result";
	private final static String reportBuildCol_Temp = "Temp";

	private final static String reportBuildCol_Input_File = reportBuildCol_File;
	private final static String reportBuildCol_Input_Item = "Item";
	private final static String reportBuildCol_Input_Path = "Path";
	private final static String reportBuildCol_Input_State = "State";

	private final static String reportBuildCol_Logs_Item = "Item";

	private final static String reportBuildCol_MapItem = "Item";
	private final static String reportBuildCol_MapState = "State";

	private final static String reportBuildCol_Output_File = reportBuildCol_File;
	private final static String reportBuildCol_Output_Item = "Item";
	private final static String reportBuildCol_Output_Path = "Path";
	private final static String reportBuildCol_Output_State = "State";

	private final static String reportBuildCol_Parser_File = reportBuildCol_File;
	private final static String reportBuildCol_Parser_Item = "Item";
	private final static String reportBuildCol_Parser_Path = "Path";
	private final static String reportBuildCol_Parser_State = "State";

	private final static String reportBuildCol_Result_Date = "Result Date";
	private final static String reportBuildCol_Result_Uuid = "Result UUID";

	private final static String reportProcessAreaName = "Process area: %s"; // $NON-NLS-1$ processAreaName

	private final static String reportBuildDefinition = "  Build: %s"; // $NON-NLS-1$ buildId

	private final static String reportBuildFile = "    File:  %s"; // $NON-NLS-1$ fileName

	//										          buildLabel              BuildMap UUID           State UUID             Result  Input   Output  Parser   Log     Arch    Temp    MapDate        ResultDate     Result UUID
	private final static String reportBuildFileCols = "           %1$-64.64s %2$-23s %3$-23s %4$8s %5$8s %6$8s %7$8s %8$8s %9$8s %10$8s %11$-14s %12$-14s %13$-23s";
	/**
	 * This uses the same columns as reportBuildFileCols, so the 11-character "      Map: " prefix
	 * lines the values up under the header.
	 */
	private final static String reportBuildMap = // $NON-NLS-1$
	//										          buildLabel              BuildMap UUID           State UUID             Result  Input   Output  Parser   Log     Arch    Temp    MapDate        ResultDate     Result UUID
										      "      Map: %1$-64.64s %2$-23s %3$-23s %4$8s %5$8s %6$8s %7$8s %8$8s %9$8s %10$8s %11$-14s %12$-14s %13$-23s";
	/**
	 * The dash width matches the 13 columns of a Map line: 64+23+23+7*8+14+14+23 = 217, plus 12
	 * separating spaces gives 229. The 11-space indent matches the width of the "      Map: "
	 * prefix.
	 */
	private final static String reportBuildMapDash = "           " + StringUtil.copies("-", 64+23+23+8+8+8+8+8+8+8+14+14+23 + 12); // $NON-NLS-1$

	//										         (blank)               States  Results  Inputs  Outputs Parsers  Logs    Arch    Temp
	private final static String reportBuildMapTotal = "    Total: %1$-103.103s %2$8d %3$8d %4$8d %5$8d %6$8d %7$8d %8$8d %9$8d"; // $NON-NLS-1$

	//										            fileName               BuildMap UUID States Results Inputs Outputs Parsers Logs Arch Temp
	private final static String reportBuildMapCount = // $NON-NLS-1$
										                    "    %1$-86.86s %2$-23s %3$8d %4$8d %5$8d %6$8d %7$8d %8$8d %9$8d %10$8d";
	private final static String reportBuildMapCountCols = // $NON-NLS-1$
										                    "    %1$-86.86s %2$-23s %3$8s %4$8s %5$8s %6$8s %7$8s %8$8s %9$8s %10$8s";
	/**
	 * The dash width matches the 10 count columns: 86+23+8*8 = 173, plus 9 separating spaces gives
	 * 182.
	 */
	private final static String reportBuildMapCountDash = "    " + StringUtil.copies("-", 86+23+8+8+8+8+8+8+8+8 + 9);

	private final static String reportBuildTotal = "Build total:";

	private final static String reportAreaTotal = "Area total:";

	private final static String reportRepoTotal = "Repository total:"; // $NON-NLS-1$

	//										          File                             Path                             ...  Item UUID  State UUID
	private final static String reportInputsCols = "                  %1$-32.32s %2$-90.90s %3$-3s %4$-23s %5$-23s";
	private final static String reportInputs =  "           Input: %1$-32.32s %2$-90.90s %3$-3s %4$-23s %5$-23s"; // $NON-NLS-1$

	//										          File                             Path                             ...  Item UUID  State UUID
	private final static String reportOutputsCols = "                  %1$-32.32s %2$-90.90s %3$-3s %4$-23s %5$-23s";
	private final static String reportOutputs = "          Output: %1$-32.32s %2$-90.90s %3$-3s %4$-23s %5$-23s"; // $NON-NLS-1$

	//										          File                             Path                             ...  Item UUID  State UUID
	private final static String reportParsersCols = "                  %1$-32.32s %2$-90.90s %3$-3s %4$-23s %5$-23s";
	private final static String reportParsers = "          Parser: %1$-32.32s %2$-90.90s %3$-3s %4$-23s %5$-23s"; // $NON-NLS-1$

	//										          Item UUID
	private final static String reportLogsCols = "                  %1$-32.32s %2$-90.90s %3$-3s %4$-23s %5$-23s";
	private final static String reportLogs = "             Log: %1$-23s"; // $NON-NLS-1$

	/**
	 * The pattern yields 14 characters (for example 20240101120000), which matches the 14-wide
	 * date columns. The instance is shared by every report line.
	 */
	private final static SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
	
	private IBuildMapClient buildMapClient;
	private ITeamBuildClient buildClient;
	private ITeamRepository repository;

	private boolean details;
	private boolean includeInputs;
	private boolean includeLogs;
	private boolean includeOutputs;
	private boolean includeParserOutputs;
	private String buildId;
	private String reportFile;
	private String reportFolder;

	/**
	 * Both caches are keyed by item UUID and also store null for a fetch that failed. containsKey
	 * tells a cached null apart from a key never seen, so a failing item is fetched only once.
	 */
	private final Map<String, IBuildResult> buildResults = new HashMap<String, IBuildResult>();
	private final Map<String, IVersionable> versionables = new HashMap<String, IVersionable>();
	/**
	 * Default constructor.
	 */
	public BuildMapAnalysisTask() {
		super();
	}

	/**
	 * This method is the main method for the task. It is called by the task 
	 * framework.<br>
	 * 
	 * @throws TeamRepositoryException
	 */
	public void doProcess() throws TeamRepositoryException {
		// mnm is null when debugging is off. Every later use is guarded by the same flag.
		final Mnm mnm = dbgOn ? new Mnm() {}.enter(dbg, cls) : null;
		// Initialize
		if (tmrOn) Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_INIT, dbg);
		repository = getTeamRepository();
		// Create client library instance for the application
		buildClient = (ITeamBuildClient) repository.getClientLibrary(ITeamBuildClient.class);
		buildMapClient = (IBuildMapClient) repository.getClientLibrary(IBuildMapClient.class);
		// Default the report folder to the project base directory
		if (reportFolder == null && reportFile != null) {
			reportFolder = getProject().getBaseDir().getAbsolutePath();
		}
		if (tmrOn) Statistics.logTiming(Statistics.getStep("Generate report"), dbg);
		if (reportFile != null) {
			PrintStream console = System.out;
			try {
				// Every line of the report goes through System.out, so pointing System.out at the
				// file sends the whole report there. The try-with-resources closes the file before
				// the finally block puts the console stream back. Any failure, including a file
				// that cannot be opened, is rethrown as a TeamRepositoryException.
				try (PrintStream report = new PrintStream(new File(reportFolder, reportFile));)
				{
					System.setOut(report);
					generateReport();
				}
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			} finally {
				// Runs on success and on failure, so the console stream is always restored.
				System.setOut(console);
			}
		} else {
			generateReport();
		}
		// Cleanup
		if (tmrOn) Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_TERM, dbg);
		if (dbgOn) mnm.leave(dbg);
	}

	/**
	 * Generate a simple report in plain text
	 * 
	 * @throws TeamRepositoryException
	 */
	final private void generateReport() throws TeamRepositoryException {
		final Mnm mnm = dbgOn ? new Mnm() {}.enter(dbg, cls) : null;

		List<String> buildDefinitions = null;
		List<String> processAreaNames;

		/* ----------------------------------------------------------------------------------------------- */
		/* Get process area names and build definitions                                                    */
		/* ----------------------------------------------------------------------------------------------- */
		if (buildId != null) {
			// Retrieve the properties of the build definition
			final IBuildDefinition buildDefinition = buildClient.getBuildDefinition(buildId, monitor);
			// A build id that does not resolve to a definition stops the whole report.
			if (buildDefinition == null) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDID, buildId));
			}
			// define the list of build definitions
			buildDefinitions = Collections.singletonList(buildDefinition.getId());
			// retrieve the process area
			final IProcessArea processArea = CCMProcessArea.getProcessArea(repository, buildDefinition.getProcessArea(), monitor, dbg);
			// The process area of the given definition must also resolve, or the report stops.
			if (processArea == null) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_PROCESSAREA, buildDefinition.getProcessArea().getItemId().getUuidValue()));
			}
			// define the list of process areas
			processAreaNames = Collections.singletonList(processArea.getName());
		} else {
			// get the list of process area names available in the repository
			processAreaNames = getProcessAreaNames();
		}

		int repoStates = 0;
		int repoResults = 0;
		int repoInputs = 0;
		int repoOutputs = 0;
		int repoParsers = 0;
		int repoLogs = 0;
		int repoArch = 0;
		int repoTemp = 0;

		/* ----------------------------------------------------------------------------------------------- */
		/* Loop through the process areas                                                                  */
		/* ----------------------------------------------------------------------------------------------- */
		for (String processAreaName : processAreaNames) {
			
			// get the build definitions in the process area
			if (buildId == null) buildDefinitions = getBuildDefinitions(processAreaName);

			// When a build id was given, the single-entry list built above is reused for its one
			// process area.
			if (buildDefinitions.size() == 0) continue; // skip if no build definitions for this process area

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

			/* ----------------------------------------------------------------------------------------------- */
			/* Loop through the build definitions                                                              */
			/* ----------------------------------------------------------------------------------------------- */
			for (String buildDefinition : buildDefinitions) {
				
				// retrieve a list of BuildMap handles for this build definition
				IBuildDefinition build = buildClient.getBuildDefinition(buildDefinition, monitor);
				// A definition id that cannot be resolved is skipped without printing a heading.
				if (build == null) continue; // skip if we cannot find the build definition
				
				List<IBuildMapHandle> handles = Arrays.asList(buildMapClient.getBuildMapHandles(build, monitor));
				// A build definition without BuildMaps prints nothing, not even its heading.
				if (handles.isEmpty()) continue; // skip if no BuildMap handles

				System.out.println(" ");
				reportLine = String.format(reportBuildDefinition, buildDefinition);
				System.out.println(reportLine);

				// In summary mode, one header is printed per build definition, and each BuildMap
				// then adds one count row under it.
				if (!details) {
					System.out.println(" ");
					reportLine = String.format(reportBuildMapCountCols, reportBuildCol_File, reportBuildCol_MapItem, reportBuildCol_MapState, reportBuildCol_Result, reportBuildCol_Input, reportBuildCol_Output, reportBuildCol_Parser, reportBuildCol_Log, reportBuildCol_Arch, reportBuildCol_Temp);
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

				/* ----------------------------------------------------------------------------------------------- */
				/* Loop through the handles                                                                        */
				/* ----------------------------------------------------------------------------------------------- */
				for (IBuildMapHandle handle : handles) {

					// Retrieve the list of STATES of this BuildMap
					List<IBuildMap> states = new ArrayList<IBuildMap>(Arrays.asList(buildMapClient.getBuildMapStates(handle, monitor)));
					// Sort the states in ascending sequence of last modified date
					Collections.sort(states, new Comparator<IBuildMap>() {
						@Override
						public int compare(IBuildMap o1, IBuildMap o2) {
							Date cDate1 = o1.modified();
							Date cDate2 = o2.modified();
							return cDate1.compareTo(cDate2);
						}
					});

					// The states are sorted oldest first, so the file name comes from the oldest
					// state. This assumes each handle has at least one state.
					IVersionable buildFile = getVersionable(states.get(0));
					String fileName = buildFile == null ? "unknown" : buildFile.getName(); 
					
					// In detail mode, each BuildMap gets its own file heading, column header, one
					// line per state and a dashed total.
					if (isDetails()) {
						reportLine = String.format(reportBuildFile, fileName);
						System.out.println(reportLine);

						reportLine = String.format(reportBuildFileCols, reportBuildCol_Label, reportBuildCol_MapItem, reportBuildCol_MapState, reportBuildCol_Result, reportBuildCol_Input, reportBuildCol_Output, reportBuildCol_Parser, reportBuildCol_Log, reportBuildCol_Arch, reportBuildCol_Temp, reportBuildCol_Date, reportBuildCol_Result_Date, reportBuildCol_Result_Uuid);
						System.out.println(reportLine);
					}

					int fileStates = 0;
					int fileResults = 0;
					int fileInputs = 0;
					int fileOutputs = 0;
					int fileParsers = 0;
					int fileLogs = 0;
					int fileArch = 0;
					int fileTemp = 0;

					/* ----------------------------------------------------------------------------------------------- */
					/* Loop through the states                                                                         */
					/* ----------------------------------------------------------------------------------------------- */
					for (IBuildMap state : states) {

						IBuildResult buildResult = getBuildResult(state.getBuildResult());

						fileStates ++;
						// Counts add up list sizes, so a state with 3 inputs adds 3, not 1.
						fileInputs += state.getInputs().size();
						fileOutputs += state.getOutputs().size();
						fileParsers += state.getParserOutputs().size();
						fileLogs += state.getLogs().size();
						// Only states whose build result could be fetched count as results.
						if (buildResult != null) fileResults ++;
						if (state.isArchived()) fileArch ++;
						if (state.isTemporary()) fileTemp ++;
						
						if (isDetails()) {
							// Arguments follow the 13 columns of reportBuildMap in order. The last
							// two are empty when no build result was fetched.
							reportLine = String.format(reportBuildMap, state.getBuildLabel(), state.getItemId().getUuidValue(), state.getStateId().getUuidValue(), Boolean.toString(buildResult != null), (state.getInputs() == null ? 0 : state.getInputs().size()), (state.getOutputs() == null ? 0 : state.getOutputs().size()), (state.getParserOutputs() == null ? 0 : state.getParserOutputs().size()), (state.getLogs() == null ? 0 : state.getLogs().size()), Boolean.toString(state.isArchived()), Boolean.toString(state.isTemporary()), SDF.format(state.modified()), buildResult == null ? "" : SDF.format(buildResult.modified()), buildResult == null ? "" : buildResult.getItemId().getUuidValue());
							System.out.println(reportLine);
							
							if (isIncludeInputs()) {
								List<IInputBuildFile> ibfs = repository.itemManager().fetchCompleteItems(state.getInputs(), 0, monitor);
								if (ibfs.size() > 0) {
									reportLine = String.format(reportInputsCols, reportBuildCol_Input_File, reportBuildCol_Input_Path, "", reportBuildCol_Input_Item, reportBuildCol_Input_State);
									System.out.println(reportLine);
									for (IInputBuildFile ibf : ibfs) {
										// The path is cut at 90 characters by the format, and the
										// third column shows "..." only when the path is longer
										// than that. File names longer than 32 characters are cut
										// with no marker.
										reportLine = String.format(reportInputs, ibf.getBuildFile(), ibf.getBuildPath(), ibf.getBuildPath() ==null ? "" : ibf.getBuildPath().length() > 90 ? "..." : "", ibf.getItemId().getUuidValue(), ibf.getStateId().getUuidValue());
										System.out.println(reportLine);
									}
									System.out.println(" ");
								}
							}
							if (isIncludeOutputs()) {
								List<IOutputBuildFile> obfs = repository.itemManager().fetchCompleteItems(state.getOutputs(), 0, monitor);
								if (obfs.size() > 0) {
									reportLine = String.format(reportOutputsCols, reportBuildCol_Output_File, reportBuildCol_Output_Path, "", reportBuildCol_Output_Item, reportBuildCol_Output_State);
									System.out.println(reportLine);
									for (IOutputBuildFile obf : obfs) {
										reportLine = String.format(reportOutputs, obf.getBuildFile(), obf.getBuildPath(), obf.getBuildPath() ==null ? "" : obf.getBuildPath().length() > 90 ? "..." : "", obf.getItemId().getUuidValue(), obf.getStateId().getUuidValue());
										System.out.println(reportLine);
									}
								}
								System.out.println(" ");
							}
							if (isIncludeParserOutputs()) {
								List<IOutputBuildFile> obfs = repository.itemManager().fetchCompleteItems(state.getParserOutputs(), 0, monitor);
								if (obfs.size() > 0) {
									reportLine = String.format(reportParsersCols, reportBuildCol_Parser_File, reportBuildCol_Parser_Path, "", reportBuildCol_Parser_Item, reportBuildCol_Parser_State);
									System.out.println(reportLine);
									for (IOutputBuildFile obf : obfs) {
										reportLine = String.format(reportParsers, obf.getBuildFile(), obf.getBuildPath(), obf.getBuildPath() ==null ? "" : obf.getBuildPath().length() > 90 ? "..." : "", obf.getItemId().getUuidValue(), obf.getStateId().getUuidValue());
										System.out.println(reportLine);
									}
									System.out.println(" ");
								}
								// This block sits inside the parser-output block, so logs are
								// listed only when parser outputs are also included.
								if (isIncludeLogs()) {
									List<IBuildLog> bls = repository.itemManager().fetchCompleteItems(state.getLogs(), 0, monitor);
									if (bls.size() > 0) {
										// The header uses the five-column layout with blanks, so
										// "Item" lands at the same offset as the log UUID in
										// reportLogs.
										reportLine = String.format(reportLogsCols, reportBuildCol_Logs_Item, "", "", "", "");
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
					}
					
					if (isDetails()) {
						System.out.println(reportBuildMapDash);
						//							Total:                       States Results  Inputs Outputs Parsers  Logs  Arch   Temp
						reportLine = String.format(reportBuildMapTotal, " ", fileStates, fileResults, fileInputs, fileOutputs, fileParsers, fileLogs, fileArch, fileTemp);
						System.out.println(reportLine);
						System.out.println(" ");
					} else {
						// The summary row shows the file name and the BuildMap handle's UUID,
						// followed by that file's counts.
						reportLine = String.format(reportBuildMapCount, fileName, handle.getItemId().getUuidValue(), fileStates, fileResults, fileInputs, fileOutputs, fileParsers, fileLogs, fileArch, fileTemp);
						System.out.println(reportLine);
					}
					
					buildStates += fileStates;
					buildResults += fileResults;
					buildInputs += fileInputs;
					buildOutputs += fileOutputs;
					buildParsers += fileParsers;
					buildLogs += fileLogs;
					buildArch += fileArch;
					buildTemp += fileTemp;
				}

				// The build total is printed in both modes and uses the count layout with a blank
				// UUID column.
				reportLine = String.format(reportBuildMapCount, reportBuildTotal, " ", buildStates, buildResults, buildInputs, buildOutputs, buildParsers, buildLogs, buildArch, buildTemp);
				System.out.println(reportLine);
				
				areaStates += buildStates;
				areaResults += buildResults;
				areaInputs += buildInputs;
				areaOutputs += buildOutputs;
				areaParsers += buildParsers;
				areaLogs += buildLogs;
				areaArch += buildArch;
				areaTemp += buildTemp;
			}

			// Area and repository totals are printed only when no build id was given. With a
			// single build definition, they would repeat the build total.
			if (!hasBuildId()) {
				reportLine = String.format(reportBuildMapCount, reportAreaTotal, " ", areaStates, areaResults, areaInputs, areaOutputs, areaParsers, areaLogs, areaArch, areaTemp);
				System.out.println(reportLine);
			}
			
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
			String reportLine = String.format(reportBuildMapCount, reportRepoTotal, " ", repoStates, repoResults, repoInputs, repoOutputs, repoParsers, repoLogs, repoArch, repoTemp);
			System.out.println(reportLine);
		}


		if (dbgOn) mnm.leave(dbg);
	}

	/**
	 * Get the list of build definitions in a process area
	 * @param processAreaName
	 * @return
	 */
	final private List<String> getBuildDefinitions(String processAreaName) {
		final Mnm mnm = dbgOn ? new Mnm() {}.enter(dbg, cls) : null;
		
		// Create a SUB PROJECT project object.
		final Project sp = getProject().createSubProject();
		// Copy user properties to sub project
		sp.copyUserProperties(getProject());

		// Create a task instance
		final GetBuildDefinitionsTask task = new GetBuildDefinitionsTask();
		// Set the project instance to the task
		task.setProject(sp);
		// Set the task name for use in log messages
		task.setTaskName(getTaskName());
		// Pass on the repository connection settings
		task.setRepositoryAddress(getRepositoryAddress());
		task.setUserId(getUserId());
		task.setPassword(getPassword());
		task.setCertificateFile(getCertificateFile());
		task.setIntegratedWindows(isIntegratedWindows());
		task.setKerberos(isKerberos());
		task.setPasswordFile(getPasswordFile());
		task.setRepositoriesFile(getRepositoriesFile());
		task.setSmartCard(isSmartCard());
		// Include archived build definitions
		task.setArchived(true);
		task.setProcessAreaName(processAreaName);
		// Set the name of the property to hold the list of build definitions
		task.setProperty(propertyBuildDefinitions);
		// Passed to the task together with the process area name when it lists build definitions.
		task.setTemplateId("com.ibm.team.enterprise.zos.build.dependency.template");
		// Initialize the task
		task.init();
		// Run the task
		task.perform();
		// Read the result list
		final String ids = sp.getUserProperty(propertyBuildDefinitions);
		// An empty property gives a one-element list holding an empty string, not an empty list.
		// The list from Arrays.asList is fixed-size.
		List<String> result = Arrays.asList(ids.split(";"));
		
		if (dbgOn) mnm.leave(dbg, LogString.valueOf(result));
		return result;
	}

	/**
	 * Returns a list of process area names.
	 */
	final private List<String> getProcessAreaNames() {
		final Mnm mnm = dbgOn ? new Mnm() {}.enter(dbg, cls) : null;

		// Create a task instance
		final GetProcessAreasTask task = new GetProcessAreasTask();
		// Set the project instance to the task
		task.setProject(getProject());
		// Set the task name for use in log messages
		task.setTaskName(getTaskName());
		// Pass on the repository connection settings
		task.setRepositoryAddress(getRepositoryAddress());
		task.setUserId(getUserId());
		task.setPassword(getPassword());
		task.setCertificateFile(getCertificateFile());
		task.setIntegratedWindows(isIntegratedWindows());
		task.setKerberos(isKerberos());
		task.setPasswordFile(getPasswordFile());
		task.setRepositoriesFile(getRepositoriesFile());
		task.setSmartCard(isSmartCard());
		// Include archived process areas
		task.setArchived(true);
		// Set the name of the property to hold the list of process areas
		task.setProperty(propertyProjectAreaNames);
		// Initialize the task
		task.init();
		// Run the task
		task.perform();
		// Read the result list
		final String ids = getProject().getUserProperty(propertyProjectAreaNames);
		// The same splitting rule applies here. The list is read from the main project because
		// this method runs once per report.
		List<String> result = Arrays.asList(ids.split(";"));

		if (dbgOn) mnm.leave(dbg, LogString.valueOf(result));
		return result;
	}

	/**
	 * Get a BuildResult for a BuildResultHandle
	 * 
	 * @param handle	IBuildResultHandle
	 * @return			IBuildResult, or null if none
	 * 
	 * @throws TeamRepositoryException
	 */
	final private IBuildResult getBuildResult(IBuildResultHandle handle) throws TeamRepositoryException {
		final Mnm mnm = dbgOn ? new Mnm() {}.enter(dbg, cls) : null;
		IBuildResult result = null;
		if (handle != null) {
			String key = handle.getItemId().getUuidValue();
			// A stored null is returned as is and is not fetched again.
			if (buildResults.containsKey(key)) {
				// check the containment first to bypass original nulls
				result = buildResults.get(key);
			} else {
				// fetch the result
				try {
					// A failed fetch becomes null. The state is then counted as having no result,
					// and its result date and UUID columns print empty.
					result = (IBuildResult) repository.itemManager().fetchCompleteItem(handle, 0, monitor);
				} catch (TeamRepositoryException e) {
					// explicit null in case the return value was initialized
					result = null;
				}
				buildResults.put(key, result);
			}
		}
		if (dbgOn) mnm.leave(dbg, LogString.valueOf(result));
		return result;
	}

	/**
	 * Get the Versionable for a BuildMap
	 * 
	 * @param buildMap	IBuildMap
	 * @return			IVersionable, or null if none
	 * 
	 * @throws TeamRepositoryException
	 */
	final private IVersionable getVersionable(IBuildMap buildMap) throws TeamRepositoryException {
		final Mnm mnm = dbgOn ? new Mnm() {}.enter(dbg, cls) : null;
		IVersionable result;
		IVersionableHandle versionableHandle = buildMap.getBuildableFile();
		// The cache key is the buildable file's item id, so the workspace lookup below runs only
		// once per file.
		String key = versionableHandle.getItemId().getUuidValue();
		// A stored null is returned as is and is not fetched again.
		if (versionables.containsKey(key)) {
			// check the containment first to bypass original null
			result = versionables.get(key);
		} else {
			// fetch the result
			try {
				IWorkspaceHandle workspaceHandle = buildMap.getWorkspace();
				IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
				IWorkspaceConnection workspaceConnection = workspaceManager.getWorkspaceConnection(workspaceHandle, monitor);
				List<IComponentHandle> components = workspaceConnection.getComponentsContainingVersionable(versionableHandle, monitor);
				// The first component that contains the versionable is used. If no component
				// contains it, the result is null and the caller prints "unknown".
				result = components.size() == 0 ? null :
					workspaceConnection.configuration(components.get(0)).fetchCompleteItem(versionableHandle, monitor);
			} catch (TeamRepositoryException e) {
				// explicit null in case the return value was initialized
				result = null;
			}
			versionables.put(key, result);
		}
		if (dbgOn) mnm.leave(dbg, LogString.valueOf(result));
		return result;
	}

	/**
	 * Get the build definition Id
	 */
	public final String getBuildId() {
		return buildId;
	}

	/**
	 * Check whether a build definition Id is set
	 */
	public final boolean hasBuildId() {
		if (buildId != null)
			return true;
		else
			return false;
	}

	/**
	 * Set the build definition Id
	 * 
	 * @param buildId
	 */
	public final void setBuildId(String buildId) {
		this.buildId = buildId;
		if (dbgOn) new Mnm() {}.inout(dbg, cls, LogString.valueOf(buildId));
	}

	/**
	 * Get a flag to generate detailed report
	 * 
	 * @return
	 */
	public final boolean isDetails() {
		return details;
	}

	/**
	 * Set a flag to generate detailed report
	 * 
	 * @param details
	 */
	public final void setDetails(boolean details) {
		this.details = details;		
		if (dbgOn) new Mnm() {}.inout(dbg, cls, LogString.valueOf(details));
	}

	/**
	 * Get a flag to include a list of inputs
	 * 
	 * @return
	 */
	public final boolean isIncludeInputs() {
		return includeInputs;
	}

	/**
	 * Set a flag to include a list of inputs
	 * 
	 * @param includeInputs
	 */
	public final void setIncludeInputs(boolean includeInputs) {
		this.includeInputs = includeInputs;		
		if (dbgOn) new Mnm() {}.inout(dbg, cls, LogString.valueOf(includeInputs));
	}

	/**
	 * Get a flag to include a list of logs
	 * 
	 * @return
	 */
	public final boolean isIncludeLogs() {
		return includeLogs;
	}

	/**
	 * Set a flag to include a list of logs
	 * 
	 * @param includeLogs
	 */
	public final void setIncludeLogs(boolean includeLogs) {
		this.includeLogs = includeLogs;		
		if (dbgOn) new Mnm() {}.inout(dbg, cls, LogString.valueOf(includeLogs));
	}

	/**
	 * Get a flag to include a list of outputs
	 * 
	 * @return
	 */
	public final boolean isIncludeOutputs() {
		return includeOutputs;
	}

	/**
	 * Set a flag to include a list of outputs
	 * 
	 * @param includeOutputs
	 */
	public final void setIncludeOutputs(boolean includeOutputs) {
		this.includeOutputs = includeOutputs;		
		if (dbgOn) new Mnm() {}.inout(dbg, cls, LogString.valueOf(includeOutputs));
	}

	/**
	 * Get a flag to include a list of parser outputs
	 * 
	 * @return
	 */
	public final boolean isIncludeParserOutputs() {
		return includeParserOutputs;
	}

	/**
	 * Set a flag to include a list of parser outputs
	 * 
	 * @param includeParserOutputs
	 */
	public final void setIncludeParserOutputs(boolean includeParserOutputs) {
		this.includeParserOutputs = includeParserOutputs;		
		if (dbgOn) new Mnm() {}.inout(dbg, cls, LogString.valueOf(includeParserOutputs));
	}

	/**
	 * Get the report file name
	 * 
	 * @return String
	 */
	protected final String getReportFile() {
		return reportFile;
	}

	/**
	 * Set the report file name
	 * 
	 * @param reportFile
	 */
	public final void setReportFile(String reportFile) {
		this.reportFile = reportFile;		
		if (dbgOn) new Mnm() {}.inout(dbg, cls, LogString.valueOf(reportFile));
	}

	/**
	 * Get the report folder (default is the project base directory)
	 * 
	 * @return String
	 */
	protected final String getReportFolder() {
		return reportFolder;
	}

	/**
	 * Set the report folder
	 * 
	 * @param reportFolder
	 */
	public final void setReportFolder(String reportFolder) {
		this.reportFolder = reportFolder;		
		if (dbgOn) new Mnm() {}.inout(dbg, cls, LogString.valueOf(reportFolder));
	}
}
