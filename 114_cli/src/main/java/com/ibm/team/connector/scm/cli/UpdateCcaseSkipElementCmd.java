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
 * Marks elements in the data directory as skipped. The elements come either from a file of lines
 * or from positional arguments, never both.
 */
public class UpdateCcaseSkipElementCmd extends AbstractExportImportSubCommand {

    public static final String PROVIDER_PATH = "com.ibm.rational.wvcm.ct.CTProvider";

    public static final String LOG_BASENAME = "updateCCaseSkipElement";

    @Override
    public void run() throws FileSystemException {
        ICommandLine subargs = config.getSubcommandCommandLine();

        // This check sits outside the try, so a missing data directory option gives a plain syntax
        // error.
        if (!subargs.hasOption(CcConnectorCmdOptions.OPT_DATA_DIR)) {
            throw StatusHelper.argSyntax(CliMessages.UpdateCcaseSkipElementCmd_ERROR_MUST_SPECIFY_DATA_DIR);
        }

        try {
            final String dataDir = subargs.getOption(CcConnectorCmdOptions.OPT_DATA_DIR);

            String filePath = null;
            if (subargs.hasOption(UpdateCcaseSkipElementCmdOptions.OPT_FILE_PATH)) {
                filePath = subargs.getOption(UpdateCcaseSkipElementCmdOptions.OPT_FILE_PATH);
            }
            boolean hasElements = subargs.hasOption(UpdateCcaseSkipElementCmdOptions.OPT_MANY_ELEMENT_PATHS);
            // Syntax errors thrown inside this try are caught below and reported through failure
            // as an update failure.
            if (filePath != null && hasElements) {
                throw StatusHelper.argSyntax(CliMessages.UpdateCcaseSkipElementCmd_ERROR_MUTUALLY_EXCLUSIVE_ARGS); 
            }
            // Exactly one source of elements is accepted: the file, or the positional paths.
            if (filePath == null && !hasElements) {
                throw StatusHelper.argSyntax(CliMessages.UpdateCcaseSkipElementCmd_ERROR_MUST_SPECIFY_SOMETHING);
            }
            List<String> elements;
            if (filePath != null) {
                elements = getFileAsLines(new File(filePath));
            } else {
                ICommandLine cli = config.getSubcommandCommandLine();
                elements = cli.getOptions(UpdateCcaseSkipElementCmdOptions.OPT_MANY_ELEMENT_PATHS);
            }

            final List<String> viewTags = getViewTagsOptions();

            // The logger is set up only after the arguments are read, so a bad argument creates no
            // log.
            initDefaultLogger(dataDir, LOG_BASENAME);

            Map<String,String> newInitArg = new HashMap<String,String>();

            CTProvider ctp = (CTProvider)PluginProviderFactory.pluginCreateProvider(PROVIDER_PATH, null, newInitArg); 
            Feedback fb = new LoggingFeedback(ctp);
            
            // The count printed below is the number of files from the statistics.
            Statistics updateStatistics = ImporterOps.skipFilesInData(ctp, dataDir, elements, viewTags, fb);
            config.getContext().stdout().println(
                NLS.bind(CliMessages.UpdateCcaseSkipElementCmd_COMPLETED, updateStatistics.files(), ((Object[])new String[] {})));
        } catch (Exception e) {
             throw failure(CliMessages.UpdateCcaseSkipElementCmd_ERROR_UPDATE_FAILED, e);
        }
    }

    @Override
    protected void initDefaultLogger(final String dataDir, final String logBaseName) throws IOException {
        File dataDirFile = new File(dataDir);
        // A missing data directory fails before the base logger is set up, and run reports it as
        // an update failure.
        if (!dataDirFile.exists()) {
            throw new IllegalArgumentException(NLS.bind(CliMessages.UpdateCcaseSkipElementCmd_ERROR_DATA_DIR_DOES_NOT_EXIST,
                dataDirFile.getAbsolutePath(), ((Object[])new String[] {})));
        }
        
        super.initDefaultLogger(dataDir, logBaseName);
    }

}
