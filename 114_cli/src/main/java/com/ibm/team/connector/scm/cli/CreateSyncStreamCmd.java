/*
 * Checks the options for creating a sync stream and passes them to one of three connector calls: a
 * UCM sync stream, a base import-only stream or a base sync stream. run first asks whether the
 * logged-in user can read any project area, and if none can be read it only prints a message.
 * Otherwise it builds the source view arguments, checks the sleep time, logs in, and resolves the
 * project area and optional team area. It then stores the sync user, the process area path and the
 * optional template id in the provider's init args. Every option conflict and every selector that
 * does not resolve throws a status exception before any ConnectorOps call.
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
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.Platform;

public class CreateSyncStreamCmd extends AbstractCcConnectorSubCommand {

  /**
   * Inclusive bounds for the engine sleep time option: 5 and 60 * 60 = 3600 are accepted, while 4
   * or 3601 are rejected.
   */
  private static final int MIN_SLEEP_TIME = 5;
  private static final int MAX_SLEEP_TIME = 60 * 60;

  @Override
  public void run() throws FileSystemException {
    // Runs the inherited step first, before any subcommand option is read.
    super.run();
    
    final PrintStream output = System.out;
    // Writes progress to standard output; this same instance is handed to whichever create call
    // runs, so its output appears on the console.
    TaskDetailedFeedback tdFeedback = new TaskDetailedFeedback(output);
    // Wraps the detailed feedback for the service-level access check below.
    SrvcFeedback svcFeedback = new SrvcFeedback(tdFeedback);
    
    // With no readable project area nothing is validated or created; the else branch only reports
    // the user id.
    if (hasReadAccessibleProjectAreas(svcFeedback)) {
      ICommandLine subargs = config.getSubcommandCommandLine();

      Map<String, String> sourceInitArgs = new HashMap<String, String>();
      // The source view is named in exactly one of two ways: a view storage path, or the host,
      // global path and host path triple together.
      if (subargs.hasOption(CcConnectorCmdOptions.OPT_VIEW_STG))
      {
        String viewStg = subargs.getOption(CcConnectorCmdOptions.OPT_VIEW_STG);
        File viewStgFile = new File(viewStg);
        
        // Existence is checked on the local file system, so a missing path fails here, before any
        // login.
        if (!viewStgFile.exists())
        {
          throw StatusHelper.itemNotFound(NLS.bind(CliMessages.CreateImporterCmd_ERROR_VIEW_STG_DOES_NOT_EXIST, viewStg));
        }
        
        // Mixing the two forms is rejected; giving even one triple option alongside the storage
        // path fails.
        if (subargs.hasOption(CcConnectorCmdOptions.OPT_VIEW_HOST) ||
            subargs.hasOption(CcConnectorCmdOptions.OPT_GPATH) ||
            subargs.hasOption(CcConnectorCmdOptions.OPT_HPATH))
        {
          throw StatusHelper.argSyntax(CliMessages.CreateSyncStreamCmd_ERR_REQUIRE_VIEW_STG_OR_TRIPLE);
        }
        
        CTInitArgUtils.setStgLoc(sourceInitArgs, viewStg);
      }
      else
      {
        // Every triple option is required; for example, host and global path without the host path
        // fails.
        boolean allThree = subargs.hasOption(CcConnectorCmdOptions.OPT_VIEW_HOST) &&
                             subargs.hasOption(CcConnectorCmdOptions.OPT_GPATH) &&
                             subargs.hasOption(CcConnectorCmdOptions.OPT_HPATH);

        if (!allThree)
        {
          throw StatusHelper.argSyntax(CliMessages.CreateSyncStreamCmd_ERR_REQUIRE_VIEW_STG_OR_TRIPLE);
        }
        
        CTInitArgUtils.setUseTripleSet(sourceInitArgs, true);
        // In triple mode the storage location is also set, from the global path value.
        CTInitArgUtils.setStgLoc(sourceInitArgs, subargs.getOption(CcConnectorCmdOptions.OPT_GPATH));
        CTInitArgUtils.setGpath(sourceInitArgs, subargs.getOption(CcConnectorCmdOptions.OPT_GPATH));
        CTInitArgUtils.setHpath(sourceInitArgs, subargs.getOption(CcConnectorCmdOptions.OPT_HPATH));
        CTInitArgUtils.setHost(sourceInitArgs, subargs.getOption(CcConnectorCmdOptions.OPT_VIEW_HOST));
      }
      
      // The value is only range-checked here. The create calls read it again as a string, with
      // "120" when the option is absent. A non-numeric value makes Integer.parseInt throw
      // NumberFormatException instead of this status failure.
      if (subargs.hasOption(CcConnectorCmdOptions.OPT_ENGINE_SLEEP_TIME))
      {
        String sleepTime = subargs.getOption(CcConnectorCmdOptions.OPT_ENGINE_SLEEP_TIME);
        int sleepTimeInt = Integer.parseInt(sleepTime);
        if (sleepTimeInt < MIN_SLEEP_TIME || MAX_SLEEP_TIME < sleepTimeInt)
        {
          throw StatusHelper.failure(NLS.bind(CliMessages.CreateImporterCmd_ERROR_INVALID_SLEEP_TIME, MIN_SLEEP_TIME, MAX_SLEEP_TIME), null);
        }
      }
      
      // The provider's init args collect the sync user, process area path and template id that the
      // create call uses.
      JzProvider jzProvider = getProvider();
  
      ensureOption(CreateSyncStreamCmdOptions.OPT_SYNC_USER);
      JzProvider.setSyncUserId(jzProvider.initArgs(), subargs
          .getOption(CreateSyncStreamCmdOptions.OPT_SYNC_USER));
        
      // The password must be present now, though it is read only when passed to the create call.
      ensureOption(CreateSyncStreamCmdOptions.OPT_SYNC_USER_PASSWORD);
      
      // The daemon client returned here is used for the repository login below.
      IFilesystemRestClient client = SubcommandUtil.setupDaemon(config);
      ITeamRepository repo = null;
      IProjectAreaHandle projAreaHandle = null;
      ITeamAreaHandle teamAreaHandle = null;
  
      ensureOption(CcConnectorCmdOptions.OPT_PROJECT_AREA);
      
      // The project area option is wrapped as an argument that supplies both the login target and
      // the project area selector.
      IScmCommandLineArgument arg = ScmCommandLineArgument.create(
          subargs.getOptionValue(CcConnectorCmdOptions.OPT_PROJECT_AREA), config);
      try {
        repo = RepoUtil.loginUrlArgAncestor(config, client, arg);
        projAreaHandle = findProjectArea(repo, arg.getItemSelector());
      } catch (CLIFileSystemClientException e) {
        throw e;
      } catch (TeamRepositoryException e) {
        throw StatusHelper.failure(e.getLocalizedMessage(), (getIsVerbose() ? e : null ));
      }
  
      // Find the given team area within the specified project area
      if (subargs.hasOption(CcConnectorCmdOptions.OPT_TEAM_AREA)) {
        try {
          teamAreaHandle = findTeamArea(
                              repo, repo.loggedInContributor(), 
                              projAreaHandle,
                              subargs.getOption(CcConnectorCmdOptions.OPT_TEAM_AREA));
        } catch (CLIFileSystemClientException e) {
          throw e;
        } catch (TeamRepositoryException e) {
          throw StatusHelper.failure(e.getLocalizedMessage(), (getIsVerbose() ? e : null ));
        }
      }
      
      // The team area, when found, takes precedence over the project area; the chosen item's
      // relative location URI becomes the process area path.
      JzProvider.setProcessAreaPathInitArg(jzProvider.initArgs(), 
          Location.itemLocation((teamAreaHandle != null) ? (IItemHandle) teamAreaHandle : projAreaHandle, null).toRelativeUri().toString());
  
      // get the eclipse installation
      File eclipseInstallLoc =
          new File(Platform.getInstallLocation().getURL().getPath());
  
      // An absent option gives null and is allowed; a present but empty value is a syntax error.
      final String mergeWsName = (subargs.hasOption(CreateSyncStreamCmdOptions.OPT_MERGE_WS_NAME))?subargs.getOption(CreateSyncStreamCmdOptions.OPT_MERGE_WS_NAME):null;
      if (mergeWsName != null && mergeWsName.isEmpty()) {
        throw StatusHelper.argSyntax(CliMessages.CreateSyncStreamCmd_ERR_MERGE_WS_NAME_EMPTY);
      }
      
      final boolean importOnly = subargs.hasOption(CreateSyncStreamCmdOptions.OPT_IMPORT_ONLY);
      
      // Attribute type selection is allowed only with import-only. In the base import-only branch
      // it is also required, while for UCM it stays optional.
      final String attypeSelector = (subargs.hasOption(CreateSyncStreamCmdOptions.OPT_ATTYPE))?subargs.getOption(CreateSyncStreamCmdOptions.OPT_ATTYPE):null;
      if (attypeSelector != null && !importOnly) {
        throw StatusHelper.argSyntax(CliMessages.CreateSyncStreamCmd_ERR_ATTYPE_ONLY_WITH_IMPORT_ONLY);
      }
      
      final String templateId = (subargs.hasOption(CreateSyncStreamCmdOptions.OPT_TEMPLATE_ID))?
          subargs.getOption(CreateSyncStreamCmdOptions.OPT_TEMPLATE_ID):null;
          
      // The template id must resolve to a work item. Both a selector error and a null result fail,
      // and only the id string is stored in the init args.
      if (templateId != null) {
        IWorkItemHandle template;
        try {
          template = RepoUtil.findWorkItem(repo, templateId, config);
        } catch (RepoUtil.SelectorException e) {
          throw StatusHelper.failure(NLS.bind(CliMessages.CreateSyncStreamCmd_ERR_DOES_NOT_RESOLVE_TO_A_WORK_ITEM_WITH_ARG_VALUE, templateId), e);
        }
        if( template == null ) {
          throw StatusHelper.inappropriateArgument(NLS.bind(CliMessages.CreateSyncStreamCmd_ERR_DOES_NOT_RESOLVE_TO_A_WORK_ITEM_WITH_ARG_VALUE, templateId));
        }
        JzProvider.setTemplateId(jzProvider.initArgs(), templateId);
      }

      IBaselineSet actualSnapshot = null;
      // When the option is absent, null is passed to the create call; a given id that resolves to
      // no snapshot is an error.
      if (subargs.hasOption(CreateSyncStreamCmdOptions.OPT_SNAPSHOT)) {
        String snapshotId = subargs.getOption(CreateSyncStreamCmdOptions.OPT_SNAPSHOT);
        actualSnapshot = com.ibm.team.filesystem.cli.core.util.RepoUtil.getSnapshot(null, snapshotId, repo, config);
        if (actualSnapshot == null) {
          throw StatusHelper.inappropriateArgument(NLS.bind(CliMessages.CreateSyncStreamCmd_ERR_DOES_NOT_RESOLVE_TO_A_SNAPSHOT_WITH_ARG_VALUE, snapshotId));
        }
      }
      
      try {
        // if the user supplied "-U target_stream" go ahead and create a UCM stream
        final boolean isUcmStream = subargs.hasOption(CreateSyncStreamCmdOptions.OPT_UCM);
        // UCM mode excludes both base type options; giving brtype or lbtype with ucm fails.
        if (isUcmStream) {
          // ucm stream and base case were specified
          if (subargs.hasOption(CreateSyncStreamCmdOptions.OPT_BRTYPE) || subargs.hasOption(CreateSyncStreamCmdOptions.OPT_LBTYPE)) {
            throw StatusHelper.argSyntax(CliMessages.CreateSyncStreamCmd_ERR_UCM_OR_BASE_NOT_BOTH);
          }
  
          // UCM sync stream
          ConnectorOps.createUcmSyncStream(
              importOnly,
              jzProvider,
              eclipseInstallLoc.getParent(),
              subargs.getOption(CreateSyncStreamCmdOptions.OPT_SYNC_USER_PASSWORD),
              subargs.getOption(CcConnectorCmdOptions.OPT_ENGINE_SLEEP_TIME, "120"),
              false,
              subargs.getOption(CreateSyncStreamCmdOptions.OPT_UCM),
              attypeSelector,
              mergeWsName,
              actualSnapshot,
              sourceInitArgs,
              tdFeedback);
        } else { // base sync stream
          // A base stream needs lbtype or brtype; with neither, the command stops here.
          final String lbtype = (subargs.hasOption(CreateSyncStreamCmdOptions.OPT_LBTYPE))?subargs.getOption(CreateSyncStreamCmdOptions.OPT_LBTYPE):null;
          if (lbtype == null && !subargs.hasOption((CreateSyncStreamCmdOptions.OPT_BRTYPE))) {
            throw StatusHelper.argSyntax(CliMessages.CreateSyncStreamCmd_ERR_REQUIRE_UCM_OR_BASE_CC_STREAM);
          }
          // Import-only base streams need lbtype and attype and forbid brtype; for example,
          // importOnly with lbtype and attype but no brtype passes.
          if(importOnly) {
            if (lbtype == null) {
              throw StatusHelper.argSyntax(CliMessages.CreateSyncStreamCmd_ERR_LBTYPE_REQUIRED);
            }
            if (attypeSelector == null) {
              throw StatusHelper.argSyntax(CliMessages.CreateSyncStreamCmd_ERR_ATTYPE_REQUIRED);
            }
            if (subargs.hasOption(CreateSyncStreamCmdOptions.OPT_BRTYPE)) {
              throw StatusHelper.argSyntax(CliMessages.CreateSyncStreamCmd_ERR_NO_BRTYPE_WITH_BASE_CC_HISTORY_IMPORTER);
            }
            ConnectorOps.createBaseCcImportOnlyStream(
                    jzProvider,
                    eclipseInstallLoc.getParent(),
                    subargs.getOption(CreateSyncStreamCmdOptions.OPT_SYNC_USER_PASSWORD),
                    subargs.getOption(CcConnectorCmdOptions.OPT_ENGINE_SLEEP_TIME, "120"),
                    false,
                    attypeSelector,
                    lbtype,
                    mergeWsName,
                    actualSnapshot,
                    sourceInitArgs,
                    tdFeedback);
          } else {
            // A full base sync stream requires brtype, while lbtype may still be null.
            ensureOption(CreateSyncStreamCmdOptions.OPT_BRTYPE);
        
            ConnectorOps.createBaseCcSyncStream(jzProvider, eclipseInstallLoc.getParent(),
                                                subargs.getOption(CreateSyncStreamCmdOptions.OPT_SYNC_USER_PASSWORD),
                                                subargs.getOption(CcConnectorCmdOptions.OPT_ENGINE_SLEEP_TIME, "120"),
                                                false,
                                                subargs.getOption(CreateSyncStreamCmdOptions.OPT_BRTYPE),
                                                lbtype,
                                                mergeWsName,
                                                actualSnapshot,
                                                sourceInitArgs,
                                                tdFeedback);
          }
        }
      } catch (WvcmException e) {
        // Errors from any of the three create calls become a failure status, carrying the cause
        // only in verbose mode.
        throw StatusHelper.failure(e.getLocalizedMessage(), (getIsVerbose() ? e : null ));
      }
    } else {
      // Reached only when the access check found no readable project area; nothing is created.
      output.println(NLS.bind(CliMessages.RequestSyncCmd_INFO_NO_READABLE_PROJECT_AREAS, getLoggedInUserId()));
    }
  }
}
