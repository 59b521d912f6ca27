/*
 * Creates an importer that syncs from a source view storage location into a repository project
 * area or team area. It first checks that the user can read some project area; if none is
 * readable, it only prints a notice and returns. Otherwise it validates the view storage path and
 * sleep time, and writes the import user and process-area path into the repository provider's init
 * args. It then logs in through the project-area argument and hands everything to the connector
 * operation. Repository and connector exceptions become status failures, and the cause is attached
 * only in verbose mode.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.ct.CTInitArgUtils;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.operations.ConnectorOps;
import com.ibm.team.connector.scm.operations.TaskDetailedFeedback;
import com.ibm.team.filesystem.cli.core.internal.ScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;

import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.Platform;

/**
 * The create-importer subcommand of the ClearCase Connector for Rational Team
 * Concert client.
 *
 */
public class CreateImporterCmd
	extends AbstractCcConnectorSubCommand {

	// Minimum and maximum sleep time settings for importers
	private static final int //
		/** Min importer sync seconds */
		MIN_SLEEP_TIME = 5,
		/** Max importer sync seconds */
		MAX_SLEEP_TIME = 3600;

	public void run()
		throws FileSystemException {
		super.run();
		PrintStream output = System.out;

		TaskDetailedFeedback tdFeedback = new TaskDetailedFeedback(output);
		SrvcFeedback svcFeedback = new SrvcFeedback(tdFeedback);
		// In this branch no importer is created and run returns normally after the notice.
		if (!hasReadAccessibleProjectAreas(svcFeedback)) {
			output.println(NLS.bind(CliMessages.RequestSyncCmd_INFO_NO_READABLE_PROJECT_AREAS,
					getLoggedInUserId()));
		} else {
			ICommandLine subargs = config.getSubcommandCommandLine();

			// Set engine daemon creation options, and verify they're valid before
			// trying anything
			Map<String, String> sourceInitArgs = new HashMap<String, String>();

			ensureOption(CcConnectorCmdOptions.OPT_VIEW_STG);
			String viewStg = subargs.getOption(CcConnectorCmdOptions.OPT_VIEW_STG);
			// The path must exist on the local file system; it is stored into the source-side init
			// args that are handed to the importer at the end.
			File viewStgFile = new File(viewStg);
			if (!viewStgFile.exists())
				throw StatusHelper.itemNotFound(NLS.bind(CliMessages.CreateImporterCmd_ERROR_VIEW_STG_DOES_NOT_EXIST,
						viewStg));
			CTInitArgUtils.setStgLoc(sourceInitArgs, viewStg);



			// The sleep time is checked only when given, with inclusive bounds: 5 and 3600 pass,
			// while 4 and 3601 fail. A non-numeric value makes parseInt throw
			// NumberFormatException instead of producing the range failure. When the option is
			// absent, the importer later receives "120".
			if (subargs.hasOption(CcConnectorCmdOptions.OPT_ENGINE_SLEEP_TIME)) {
				String sleepTime = subargs.getOption(CcConnectorCmdOptions.OPT_ENGINE_SLEEP_TIME);
				int sleepTimeInt = Integer.parseInt(sleepTime);

				if (//
				sleepTimeInt < MIN_SLEEP_TIME || //
						MAX_SLEEP_TIME < sleepTimeInt //
					) {
					throw StatusHelper.failure(NLS.bind(CliMessages.CreateImporterCmd_ERROR_INVALID_SLEEP_TIME, MIN_SLEEP_TIME,
							MAX_SLEEP_TIME), null);
				}
			}

			// Writing the import user into the provider's init args is how it reaches
			// createUcmImporter, which receives getProvider() rather than the user name.
			ensureOption(CreateImporterCmdOptions.OPT_IMPORT_USER);
			JzProvider.setSyncUserId(//
					getProvider().initArgs(), //
					subargs.getOption(CreateImporterCmdOptions.OPT_IMPORT_USER)//
				);



			/* --------------------------------------------------------------------
			 * Password
			 * -------------------------------------------------------------------- */
			// Make sure the import user password was given.
			ensureOption(CreateImporterCmdOptions.OPT_IMPORT_USER_PASSWORD);

			// Get client
			IFilesystemRestClient client = SubcommandUtil.setupDaemon(config);

			ITeamRepository repo = null;
			IProjectAreaHandle projAreaHandle = null;
			ITeamAreaHandle teamAreaHandle = null;


			ensureOption(CcConnectorCmdOptions.OPT_PROJECT_AREA);
			// The single argument carries both the repository URL used for login and the selector
			// used to find the project area.
			IScmCommandLineArgument arg =
				ScmCommandLineArgument.create(
					subargs.getOptionValue(CcConnectorCmdOptions.OPT_PROJECT_AREA), config);

			// login to RepoUrl, and get the project area
			try {
				repo = RepoUtil.loginUrlArgAncestor(config, client, arg);
				projAreaHandle = findProjectArea(repo, arg.getItemSelector());
			}
			catch (CLIFileSystemClientException x) {
				// CLI exceptions are rethrown as they are, and only repository exceptions are
				// turned into a failure status.
				throw x;
			}
			catch (TeamRepositoryException x) {
				throw StatusHelper.failure(x.getLocalizedMessage(), getIsVerbose() ? x : null);
			}

			// The team area is looked up within the chosen project area for the logged-in
			// contributor.
			if (subargs.hasOption(CcConnectorCmdOptions.OPT_TEAM_AREA)) {
				try {
					// get the team area
					teamAreaHandle =
						findTeamArea(//
							repo, //
							repo.loggedInContributor(), //
							projAreaHandle, //
							subargs.getOption(CcConnectorCmdOptions.OPT_TEAM_AREA));
				}
				catch (CLIFileSystemClientException x) {
					throw x;
				}
				catch (TeamRepositoryException x) {
					throw StatusHelper.failure(x.getLocalizedMessage(), getIsVerbose() ? x : null);
				}
			}
			// A team area, when given, takes precedence over the project area, and the chosen
			// area's relative item URI is stored as the process-area init arg.
			JzProvider.setProcessAreaPathInitArg(//
					getProvider().initArgs(), //
					Location.itemLocation(//
							teamAreaHandle != null ? teamAreaHandle : projAreaHandle, //
							null).toRelativeUri().toString()//
				);


			/* --------------------------------------------------------------------
			 * Attempt to actually create the importer
			 * -------------------------------------------------------------------- */

			File eclipseInstallLoc = new File(Platform.getInstallLocation().getURL().getPath());
			try {
				// The parent of the platform install location is passed as the importer's install
				// directory; the password and stream selector go in as given on the command line.
				ConnectorOps.createUcmImporter(//
						getProvider(), //
						eclipseInstallLoc.getParent(), //
						subargs.getOption(CreateImporterCmdOptions.OPT_IMPORT_USER_PASSWORD), //
						subargs.getOption(CcConnectorCmdOptions.OPT_ENGINE_SLEEP_TIME, "120"), //$NON-NLS-1$
						false, //
						subargs.getOption(CcConnectorCmdOptions.OPT_STREAM_SELECTOR), //
						sourceInitArgs, //
						tdFeedback //
					);
			}
			catch (WvcmException x) {
				throw StatusHelper.failure(x.getLocalizedMessage(), getIsVerbose() ? x : null);
			}
		}
	}
}
