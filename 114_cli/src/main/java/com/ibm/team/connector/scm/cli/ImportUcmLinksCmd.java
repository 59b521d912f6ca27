/*
 * Imports UCM links for versions brought in from a ClearCase VOB. It requires a data folder and a
 * project area and turns the project area argument into a handle, whose relative item URI is
 * stored in the provider's init args as the process area path. It then checks the data folder,
 * opens the log there, and logs the command line along with any init-args or timeout information.
 * Finally it calls ImporterOps.importUcmLinks and prints counts of files, file versions and work
 * items. Any exception is rethrown through failure using the ClearCase import's failure message.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.importer.basecc.ImporterOps;
import com.ibm.team.connector.scm.importer.basecc.LoggingFeedback;
import com.ibm.team.connector.scm.importer.basecc.Statistics;
import com.ibm.team.filesystem.cli.core.internal.ScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.io.IOException;

import javax.wvcm.Feedback;

/**
 * <pre>
 * 
 * Description: Subcommand which imports UCM links for the versions imported from a ClearCase VOB
 * into an RTC stream, using the data in the given data folder and project area.
 * 
 * </pre>
 * 
 */
public class ImportUcmLinksCmd extends AbstractExportImportSubCommand {
    /*
     * Base name of the log file written into the data folder.
     */
	static final public String LOG_BASENAME = "importUcmLinks";

    public ImportUcmLinksCmd() {
        super();
    }

    /**
     * Entry point of the subcommand.
     * 
     * @throws FileSystemException
     */
    @Override
    public void run() throws FileSystemException {
        super.run();

        try {
            ensureOption(CcConnectorCmdOptions.OPT_DATA_DIR);
            String dataFolderPathname = subargs.getOption(CcConnectorCmdOptions.OPT_DATA_DIR);

            JzProvider jzProvider = getProvider();
            // The project area is needed before any logging starts, because its handle is looked
            // up in the repository right away.
            ensureOption(CcConnectorCmdOptions.OPT_PROJECT_AREA);
            IScmCommandLineArgument arg = ScmCommandLineArgument.create(subargs
                                                                .getOptionValue(CcConnectorCmdOptions.OPT_PROJECT_AREA),
                                                                config);
            IProjectAreaHandle projAreaHandle = findProjectArea(jzProvider.getRepo(), arg.getItemSelector());
            // The process area path is set on the same provider object that is later passed to
            // importUcmLinks, so it is already in place when the import starts.
            JzProvider.setProcessAreaPathInitArg(jzProvider.initArgs(), Location.itemLocation(
        			projAreaHandle, null).toRelativeUri().toString());
            // Set up the feedback logger
            Feedback fb = new LoggingFeedback(jzProvider);

            // The data folder's existence is checked only here by the override below, after the
            // project area has already been resolved.
            initDefaultLogger(dataFolderPathname, LOG_BASENAME);
            fb
                .notifyActive(NLS.bind(
                    CliMessages.ImportUcmLinksCmd_INFO_COMMAND_LINE, dataFolderPathname,
                    new Object[] {
                    		subargs.getOption(CcConnectorCmdOptions.OPT_PROJECT_AREA),
                            jzProvider.getRepo().getRepositoryURI(), jzProvider.getRepo().loggedInContributor().getName() }));
            if (getInitArgsInfo() != null) {
                // Record init args path.
                fb.notifyActive(getInitArgsInfo());
            }
            if (getTimeoutInfo() != null ) {
                fb.notifyActive(getTimeoutInfo());
            }
            Statistics importerStats;
            // The boolean and numeric arguments are passed as fixed literals.
            importerStats = ImporterOps.importUcmLinks(dataFolderPathname, jzProvider, true, 1000, fb);
            String msg;
                msg = NLS
                    .bind(
                        CliMessages.ImportUcmLinksCmd_INFO_COMPLETED, importerStats.files(),
                        new Object[] {
                                importerStats.fileVersions(), importerStats.workItems() });
            config.getContext().stdout().println(msg);

            } catch (Exception e) {
                // This reuses the ClearCase import's failure message key, so both commands report
                // failures with the same text.
                throw failure(CliMessages.ImportCcaseCmd_ERROR_IMPORT_FAILED, e);
            }
    }

    /**
     * This rejects a data folder that does not exist, naming its absolute path, before the base
     * class sets up the log file inside it.
     */
    @Override
    protected void initDefaultLogger(String dataDir, String logBaseName) throws IOException {
        // Validate the data directory first and print out an informative
        // message if it does not exist.
        File dataDirFile = new File(dataDir);
        if (!dataDirFile.exists()) {
            throw new IllegalArgumentException(NLS.bind(CliMessages.ImportCcaseCmd_ERROR_DATA_DIR_DOES_NOT_EXIST,
                dataDirFile.getAbsolutePath()));
        }
        super.initDefaultLogger(dataDir, logBaseName);
    }

}
