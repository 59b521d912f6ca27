/*
 * Runs a comparison between a previously exported source tree and a target repository component,
 * then prints the error and warning counts. Settings are first read from an optional data folder,
 * which holds serialized export and import info, and command-line options then override them. By
 * the end an input root and a target component must be known. View tags and baselines are paired
 * by position into a map that replaces any imported baselines. A log is opened in the data folder,
 * or in the temp directory when none is given, before the compare runs, and any exception raised
 * in run is passed to failure with the compare-failed message.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.ct.CTInitArgUtils;
import com.ibm.rational.wvcm.ct.CTProvider;
import com.ibm.rational.wvcm.factory.PluginProviderFactory;
import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.team.connector.scm.client.JzLocation;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.client.JzRepoComponent;
import com.ibm.team.connector.scm.client.JzRepoResource;
import com.ibm.team.connector.scm.importer.basecc.BaseCcVersionImporter;
import com.ibm.team.connector.scm.importer.basecc.ExportInfo;
import com.ibm.team.connector.scm.importer.basecc.ImportInfo;
import com.ibm.team.connector.scm.importer.basecc.ImporterOps;
import com.ibm.team.connector.scm.importer.basecc.LoggingFeedback;
import com.ibm.team.connector.scm.importer.basecc.Statistics;
import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.scm.common.IComponentHandle;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.wvcm.Component;
import javax.wvcm.Feedback;
import javax.wvcm.WvcmException;

/**
 * Compare subcommand of the ClearCase Connector for Rational Team Concert client.
 *
 */
public class CompareCCaseCmd extends AbstractExportImportSubCommand {

	/** Log basename for CompareVobWithRTC activities */
	public static final String LOG_BASENAME =
		"compareCCase"; //NON-NLS-1$

	public void run() throws FileSystemException {
		super.run();
		JzProvider jzp = null;
		CTProvider ctp = null;
		String dataFolderPathname = null;
		String exportRootPathString = null, importRootPathString = null;
		Component tgtComp = null;
		Map<String, String> configurations = null;
		boolean verifyAllVersions = false, verifyMetadata = true;

		try {
			jzp = getProvider();
			ctp = getCTProvider();

			Feedback fb = new LoggingFeedback(jzp);

			if(subargs.hasOption(CcConnectorCmdOptions.OPT_DATA_DIR)) {
				dataFolderPathname = subargs.getOption(CcConnectorCmdOptions.OPT_DATA_DIR);

				// Verify the data folder exists before anything else
				File dataDirFile = new File(dataFolderPathname);
				// The folder is checked before the logger opens a file in it, so a missing folder
				// stops the run before any deserialization or logging.
				if(!dataDirFile.exists())
					throw new IllegalArgumentException(NLS.bind(CliMessages.ImportCcaseCmd_ERROR_DATA_DIR_DOES_NOT_EXIST,
						dataDirFile.getAbsolutePath()));

				// Initialize log file
				initDefaultLogger(dataFolderPathname, LOG_BASENAME);

				// Deserialize the ExportInfo and ImportInfo objects if we were passed a data folder
				ExportInfo exportInfo = BaseCcVersionImporter.deserializeExportInfo(dataFolderPathname, fb);
				// Either result may be null; when importInfo is null, the component, import folder
				// and configurations stay null here and can only come from options later.
				ImportInfo importInfo = ImporterOps.deserializeImportInfo(dataFolderPathname, fb);

				// If exportInfo is null, we still want to continue processing because we'll try to get these values from the command line args
				if(exportInfo != null) exportRootPathString = exportInfo.exportRootRelativePathname;

				if(importInfo != null) {
					IItemHandle reuseCompHandle = null;
					// A stored component URI is resolved directly to an item handle; otherwise the
					// component is looked up by its stored name, and a failed lookup leaves
					// tgtComp null so that the component option can still supply it.
					if(importInfo.componentUri != null) {
						reuseCompHandle = JzRepoResource.lookupItemHandle(jzp, new URI(importInfo.componentUri));

						tgtComp = getComponent((IComponentHandle)reuseCompHandle, jzp, fb);
					}
					else {
						try { tgtComp = getComponent((IComponentHandle)RepoUtil.getComponent(importInfo.component, getProvider().getRepo(), config), jzp, fb); }
						catch(CLIFileSystemClientException e) { tgtComp = null; }
					}

					importRootPathString = importInfo.folder;

					// The imported baselines are copied and kept only if no view tags are given on
					// the command line, since those replace the map entirely below.
					configurations = new HashMap<String, String>(importInfo.importedBaselines);
				}
			}
			else {
				// If we weren't passed a data folder, just use the tmp dir. This log will not be useful most likely.
				dataFolderPathname = System.getProperty("java.io.tmpdir"); //NON-NLS-1$
				initDefaultLogger(dataFolderPathname, LOG_BASENAME);
			}

			// Now check for command line overrides for the export and import root

			if(subargs.hasOption(CcConnectorCmdOptions.OPT_INPUT_ROOT))
				exportRootPathString = subargs.getOption(ImportCcaseCmdOptions.OPT_INPUT_ROOT);

			// The input root can come from the export info or from the option, and the option wins
			// when both exist; with neither, the command stops with a syntax error.
			if(exportRootPathString == null)
				throw StatusHelper.argSyntax(CliMessages.CompareCCaseCmd_ERROR_INPUT_ROOT_REQUIRED);


			// An explicit component option overrides any component found through the import info.
			if(subargs.hasOption(CcConnectorCmdOptions.OPT_COMPONENT)) {
				String targetComponent = subargs.getOption(ImportCcaseCmdOptions.OPT_COMPONENT);
				IComponentHandle compHandle = RepoUtil.getComponent(targetComponent, getProvider().getRepo(), config);
				JzLocation compLoc = JzRepoComponent.createComponentLocation(compHandle);
				tgtComp = jzp.component(compLoc);
			}

			// If we still don't have a target component, throw
			if(tgtComp == null)
				throw StatusHelper.argSyntax(CliMessages.CompareCCaseCmd_ERROR_COMPONENT_REQUIRED);

			// The display name is needed to resolve baseline names within this component and for
			// the settings message.
			String targetComponent = (String)InteropUtilities.getOrReadProperty(tgtComp, Component.DISPLAY_NAME, fb);

			if(subargs.hasOption(CcConnectorCmdOptions.OPT_FOLDER))
				importRootPathString = subargs.getOption(ImportCcaseCmdOptions.OPT_FOLDER);

			// Use the empty string for the root if none is specified
			if(importRootPathString == null) importRootPathString = EMPTY_STRING;

			// Baselines come back already resolved to URI strings and deduplicated, so a bad
			// baseline name fails here, and listing the same baseline twice lowers its count and
			// can trip the size check below.
			List<String> viewTags = getViewTagsOptions(), baselines = getBaselinesOptions(tgtComp, targetComponent);

			// Pairing is positional, so tags A,B with baselines X,Y give A->X and B->Y; equal
			// sizes guarantee that bit.next() never runs out inside the loop.
			if(viewTags.size() != baselines.size())
				throw StatusHelper.argSyntax(CliMessages.CompareCCaseCmd_ERROR_VIEWS_AND_BASLINES_UNMATCH);

			// With no view tags (and therefore no baselines), whatever configurations came from
			// the import info stay in place.
			if(viewTags.size() > 0) {
				configurations = new HashMap<String, String>();

				Iterator<String> vit = viewTags.iterator(), bit = baselines.iterator();

				while(vit.hasNext()) {
					// A repeated view tag overwrites its earlier entry, so the later baseline is
					// kept for it.
					configurations.put(vit.next(), bit.next());
				}
			}

			// One final check to make sure we have at least something
			if(configurations == null) configurations = new HashMap<String, String>();

			// Only the value "true", in any letter case, turns on version-history checking;
			// anything else, such as "yes", leaves it false.
			if(subargs.hasOption(CompareCCaseCmdOptions.OPT_VERIFY_VERSION_HISTORY))
				verifyAllVersions = Boolean.toString(true).equalsIgnoreCase(subargs.getOption(CompareCCaseCmdOptions.OPT_VERIFY_VERSION_HISTORY));

			// Metadata checking defaults to true, so any value other than "true", for example
			// "no", turns it off.
			if(subargs.hasOption(CompareCCaseCmdOptions.OPT_VERIFY_METADATA))
				verifyMetadata = Boolean.toString(true).equalsIgnoreCase(subargs.getOption(CompareCCaseCmdOptions.OPT_VERIFY_METADATA));

			// All effective settings are logged before the compare starts: the baselines are the
			// first bound argument, and the repository URI and user name come from the logged-in
			// provider.
			fb.notifyActive(NLS.bind(CliMessages.CompareCCaseCmd_COMMAND_LINE,
					configurations.values(),
					new Object [] {
						targetComponent,
						dataFolderPathname,
						importRootPathString,
						exportRootPathString,
						jzp.getRepo().getRepositoryURI(),
						jzp.getRepo().loggedInContributor().getName(),
						verifyMetadata,
						verifyAllVersions,
						configurations.keySet()}));

			if(getInitArgsInfo() != null) {
				fb.notifyActive(getInitArgsInfo());
			}
			if(getTimeoutInfo() != null) {
				fb.notifyActive(getTimeoutInfo());
			}

			// The source side is addressed by the input root, and the repository side by the
			// component plus the import folder, where an empty string means the component root.
			Statistics stats = ImporterOps.compareVobWithRTC(ctp, exportRootPathString, jzp, tgtComp, importRootPathString,
				dataFolderPathname, configurations, verifyAllVersions, verifyMetadata,
				100, 1000, fb);

			config.getContext().stdout().println(NLS.bind(CliMessages.CompareCCaseCmd_COMPLETED,
				stats.errors(), new Object [] { stats.warnings() }));
		}
		catch(Exception e) {
			// Argument-syntax errors thrown above are also caught here, so they too reach failure
			// with the compare-failed message.
			throw failure(CliMessages.CompareCCaseCmd_ERROR_COMPARE_FAILED, e);
		}

	}

	/**
	 * Builds the source-side provider through the plugin factory, using init args with environment
	 * dumping enabled plus any init-args file options; the class name string selects the
	 * implementation.
	 */
	private CTProvider getCTProvider() throws CLIFileSystemClientException, WvcmException {
		Map<String, String> newInitArg = new HashMap<String, String>();
		CTInitArgUtils.setDumpEnv(newInitArg, true);
		setInitArgsFileOptions(newInitArg);

		CTProvider ctp = (CTProvider)PluginProviderFactory.pluginCreateProvider("com.ibm.rational.wvcm.ct.CTProvider", null, newInitArg); //NON-NLS-1$

		return ctp;
	}

	/**
	 * Collects baselines first from the repeated option and then from a file read line by line.
	 * The LinkedHashSet keeps first-seen order and drops duplicates, and that order is what pairs
	 * each baseline with a view tag. Each name is then resolved inside the component, by its UUID
	 * and name, to a current item location URI string.
	 */
	private List<String> getBaselinesOptions(Component comp, String compName)
	throws IOException, FileSystemException, WvcmException {
		ICommandLine subargs = config.getSubcommandCommandLine();
		IFilesystemRestClient client = SubcommandUtil.setupDaemon(config);
		LinkedHashSet<String> baselines = new LinkedHashSet<String>();
		if(subargs.hasOption((CompareCCaseCmdOptions.OPT_BASELINES))) {
			baselines.addAll(subargs.getOptions(CompareCCaseCmdOptions.OPT_BASELINES));
		}
		if(subargs.hasOption(CompareCCaseCmdOptions.OPT_BASELINES_FILE)) {
			File viewTagsFile = new File(subargs.getOption(
				CompareCCaseCmdOptions.OPT_BASELINES_FILE));
			baselines.addAll(getFileAsLines(viewTagsFile));
		}
		String compId = JzRepoResource.getItemHandle(getProvider(), (JzLocation)comp.location()).getItemId().getUuidValue();
		List<String> baselineUris = new ArrayList<String>(baselines.size());
		for (Iterator<String> bit = baselines.iterator(); bit.hasNext();) {
			String baseline = bit.next();
			baselineUris.add(JzRepoResource.getCurrentItemLocationUriString(
					RepoUtil.getBaseline(baseline, compId, compName, getProvider().getRepo(), client, config)));
		}
		return baselineUris;
	}
}
