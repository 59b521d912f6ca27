package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.ct.CTProvider;
import com.ibm.rational.wvcm.factory.PluginProviderFactory;
import com.ibm.team.connector.scm.importer.basecc.ImporterOps;
import com.ibm.team.connector.scm.importer.basecc.LoggingFeedback;
import com.ibm.team.connector.scm.importer.basecc.Statistics;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wvcm.Feedback;

/**
 * Updates the text encoding of versions in the data directory. The versions come either from a
 * file of lines or from positional arguments, never both.
 */
public class UpdateCcaseEncodingCmd extends AbstractExportImportSubCommand {

    public static final String PROVIDER_PATH = "com.ibm.rational.wvcm.ct.CTProvider";

    public static final String LOG_BASENAME = "updateCCaseEncoding";

    @Override
    public void run() throws FileSystemException {
        ICommandLine subargs = config.getSubcommandCommandLine();

        // This check sits outside the try, so these two missing options give a plain syntax error.
        if (!subargs.hasOption(CcConnectorCmdOptions.OPT_DATA_DIR) || !subargs.hasOption(UpdateCcaseEncodingCmdOptions.OPT_ENCODING_NAME)) {
            throw StatusHelper.argSyntax(CliMessages.UpdateCcaseEncodingCmd_ERROR_MUST_SPECIFY_DATA_DIR_ANT_ENCODING_NAME);
        }

        try {
            final String dataDir = subargs.getOption(CcConnectorCmdOptions.OPT_DATA_DIR);
            final String encodingName = subargs.getOption(UpdateCcaseEncodingCmdOptions.OPT_ENCODING_NAME);

            String filePath = null;
            if (subargs.hasOption(UpdateCcaseEncodingCmdOptions.OPT_FILE_PATH)) {
                filePath = subargs.getOption(UpdateCcaseEncodingCmdOptions.OPT_FILE_PATH);
            }
            boolean hasVersions = subargs.hasOption(UpdateCcaseEncodingCmdOptions.OPT_MANY_VERSION_PATHS);
            // Syntax errors thrown inside this try are caught below and reported through failure
            // as an update failure.
            if (filePath != null && hasVersions) {
                throw StatusHelper.argSyntax(CliMessages.UpdateCcaseEncodingCmd_ERROR_MUTUALLY_EXCLUSIVE_ARGS); 
            }
            // Exactly one source of versions is accepted: the file, or the positional paths.
            if (filePath == null && !hasVersions) {
                throw StatusHelper.argSyntax(CliMessages.UpdateCcaseEncodingCmd_ERROR_MUST_SPECIFY_SOMETHING);
            }
            List<String> versions;
            if (filePath != null) {
                versions = getFileAsLines(new File(filePath));
            } else {
                ICommandLine cli = config.getSubcommandCommandLine();
                versions = cli.getOptions(UpdateCcaseEncodingCmdOptions.OPT_MANY_VERSION_PATHS);
            }

            final List<String> viewTags = getViewTagsOptions();

            // The logger is set up only after the arguments are read, so a bad argument creates no
            // log.
            initDefaultLogger(dataDir, LOG_BASENAME);

            // The provider factory gets an empty map of init arguments.
            Map<String,String> newInitArg = new HashMap<String,String>();

            CTProvider ctp = (CTProvider)PluginProviderFactory.pluginCreateProvider(PROVIDER_PATH, null, newInitArg); 
            Feedback fb = new LoggingFeedback(ctp);
            
            Statistics updateStatistics = ImporterOps.updateTextEncodingInData(ctp, dataDir, encodingName, versions, viewTags, fb);
            // Reports the number of file versions taken from the statistics.
            config.getContext().stdout().println(
                NLS.bind(CliMessages.UpdateCcaseEncodingCmd_COMPLETED, updateStatistics.fileVersions(), ((Object[])new String[] {})));
        } catch (Exception e) {
             throw failure(CliMessages.UpdateCcaseEncodingCmd_ERROR_UPDATE_FAILED, e);
        }
    }

    @Override
    protected void initDefaultLogger(final String dataDir, final String logBaseName) throws IOException {
        File dataDirFile = new File(dataDir);
        // A missing data directory fails before the base logger is set up, and run reports it as
        // an update failure.
        if (!dataDirFile.exists()) {
            throw new IllegalArgumentException(NLS.bind(CliMessages.UpdateCcaseEncodingCmd_ERROR_DATA_DIR_DOES_NOT_EXIST,
                dataDirFile.getAbsolutePath(), ((Object[])new String[] {})));
        }
        
        super.initDefaultLogger(dataDir, logBaseName);
    }

}
