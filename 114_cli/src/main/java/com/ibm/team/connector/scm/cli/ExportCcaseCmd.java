/*
 * Runs the sub-command that exports a ClearCase VOB or element into a local data directory. run
 * reads and checks the parsed options, starts the app logger, and builds a CTProvider from its own
 * init-argument map. It also builds a LoggingFeedback and a VersionFilters set, logs the effective
 * command line, and passes all of these to performExport, which hands them to
 * ImporterOps.exportVobToRTC. The returned Statistics select one of four completion messages.
 * Failures after the required-option check are rethrown as a single export-failed error.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.ct.CTInitArgUtils;
import com.ibm.rational.wvcm.ct.CTProvider;
import com.ibm.rational.wvcm.factory.PluginProviderFactory;
import com.ibm.team.connector.scm.importer.basecc.ImporterOps;
import com.ibm.team.connector.scm.importer.basecc.ImporterUtils;
import com.ibm.team.connector.scm.importer.basecc.LoggingFeedback;
import com.ibm.team.connector.scm.importer.basecc.Statistics;
import com.ibm.team.connector.scm.importer.basecc.VersionFilters;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.wvcm.Feedback;

/**
 * The sub-command that exports a ClearCase VOB to a local directory.
 */
public class ExportCcaseCmd extends AbstractExportImportSubCommand {
    
    
    /**
     * Passed with the data directory to initDefaultLogger as the base name of this command's log.
     */
    public static final String LOG_BASENAME = "exportCCase"; //$NON-NLS-1$

    
    @Override
    public void run() throws FileSystemException {
        ICommandLine subargs=config.getSubcommandCommandLine();//user args

        // Checked before the try block, so a missing input root or data directory is reported as
        // an argument syntax error instead of being wrapped as an export failure.
        if ((!subargs.hasOption(ExportCcaseCmdOptions.OPT_INPUT_ROOT))||(!subargs.hasOption(CcConnectorCmdOptions.OPT_DATA_DIR))) {
            throw StatusHelper.argSyntax(CliMessages.ExportCcaseCmd_ERROR_MUST_SPECIFY_INPUT_ROOT_AND_OUTPUT_DIR);
        }
        try {
            String inputRootDisp = subargs.getOption(ExportCcaseCmdOptions.OPT_INPUT_ROOT);
            String outputDir = subargs.getOption(CcConnectorCmdOptions.OPT_DATA_DIR); //output folder
            // get the other options
            String chgSetCmtFmt=null;
            if (subargs.hasOption(ExportCcaseCmdOptions.OPT_CHANGE_SET_COMMENT_FORMAT)) {
                chgSetCmtFmt = subargs.getOption(ExportCcaseCmdOptions.OPT_CHANGE_SET_COMMENT_FORMAT);
            }
            // Merges the command-line values and the lines of the prevDirs file, dropping exact
            // duplicate strings while keeping first-seen order; for example, arguments a and b
            // plus file lines b and c give [a, b, c].
            LinkedHashSet<String> prevDirs=new LinkedHashSet<String>();
            if (subargs.hasOption(ExportCcaseCmdOptions.OPT_PREV_DIRS)) {
                prevDirs.addAll(subargs.getOptions(ExportCcaseCmdOptions.OPT_PREV_DIRS));
            }
            if (subargs.hasOption(ExportCcaseCmdOptions.OPT_PREV_DIRS_FILE)) {
                String prevDirsFilename = subargs.getOption(ExportCcaseCmdOptions.OPT_PREV_DIRS_FILE);
                prevDirs.addAll(getFileAsLines(new File(prevDirsFilename)));
            }
            // Runs before the logger, provider or export are set up, so a data directory listed
            // among the previous directories fails before any work starts.
            checkPrevDirsDoesNotIncludeDataDir(prevDirs, outputDir);
            List<String> viewTags=getViewTagsOptions();
            // initialize the app logger
            initDefaultLogger(outputDir, LOG_BASENAME);
            
            //make a new ctp for the export
            Map<String, String> newInitArg = new HashMap<String, String>();
            // The comment-format init argument is set only when the option was given; otherwise
            // the map carries no such entry.
            if (chgSetCmtFmt != null) {
                // setting changeSetCommentFormat:
                CTInitArgUtils.setChangeSetCommentFormatOption(newInitArg, chgSetCmtFmt);
            }
            // setting dumpenv=true:
            CTInitArgUtils.setDumpEnv(newInitArg, true);
            // initarg file and extra params from config file:
            setInitArgsFileOptions(newInitArg);
            // The provider is created by class name through the plugin factory from the map just
            // built, so it gets dumpenv, the optional comment format and the init-args file
            // settings.
            CTProvider newCtp = (CTProvider) PluginProviderFactory.pluginCreateProvider(
                    "com.ibm.rational.wvcm.ct.CTProvider", null, newInitArg); //$NON-NLS-1$
            Feedback fb = new LoggingFeedback(newCtp); // use the app logger, not the default CTProvider logger

            // build filters
            VersionFilters filters=new VersionFilters(null);
            // Collects the chosen filter names, each followed by a space, only for the log line;
            // it has no effect on the filters themselves.
            StringBuffer filtersLogStringBuffer=new StringBuffer();
            if (subargs.hasOption(ExportCcaseCmdOptions.OPT_NO_HISTORY)) {
                filters.add(VersionFilters.FilterType.NO_HISTORY);
                filtersLogStringBuffer.append(ExportCcaseCmdOptions.NO_HISTORY).append(' ');
            }
            if (subargs.hasOption(ExportCcaseCmdOptions.OPT_NO_MERGE_PREDECESSORS)) {
                filters.add(VersionFilters.FilterType.NO_MERGE_PREDS);
                filtersLogStringBuffer.append(ExportCcaseCmdOptions.NO_MERGE_PREDECESSORS).append(' ');
            }
            if (subargs.hasOption(ExportCcaseCmdOptions.OPT_ONLY_PREDECESSORS)) {
                filters.add(VersionFilters.FilterType.ONLY_PREDS);
                filtersLogStringBuffer.append(ExportCcaseCmdOptions.ONLY_PREDECESSORS).append(' ');
            }
            if (subargs.hasOption(ExportCcaseCmdOptions.OPT_NO_OBSOLETE_BRANCHES)) {
                filters.add(VersionFilters.FilterType.NO_OBSOLETE_BRANCHES);
                filtersLogStringBuffer.append(ExportCcaseCmdOptions.NO_OBSOLETE_BRANCHES).append(' ');
            }
            if (subargs.hasOption(ExportCcaseCmdOptions.OPT_SINCE)) {
                String whenString = subargs.getOption(ExportCcaseCmdOptions.OPT_SINCE);
                // The raw string and its ISO 8601 re-rendering are both logged, so the user can
                // see how the given date-time was read.
                Date when = ImporterUtils.parseDate(whenString);
                filters.add(VersionFilters.FilterType.SINCE, when);
                String reformatWhenString = DateUtils.formatTimeISO8601(when);
                filtersLogStringBuffer.append(NLS.bind(CliMessages.ExportCcaseCmd_INFO_GIVEN_DATETIME_STRING_INTERPRETED_AS_CANONICAL_FORMAT_DATETIME_STRING, whenString, reformatWhenString));
            }
            // The header is inserted at position 0 only after every name has been appended, giving
            // header plus noHistory and any other names; with no filters the buffer is empty, so
            // the no-filters message stands alone.
            if (filters.size()>0) {
                filtersLogStringBuffer.insert(0, CliMessages.ExportCcaseCmd_INFO_FILTERS_SPECIFIED);
            } else {
                filtersLogStringBuffer.append(CliMessages.ExportCcaseCmd_INFO_NO_FILTERS_SPECIFIED);
            }
            
            // The output directory is bound as the first argument and the rest through the array;
            // a null comment format is shown as an empty string.
            fb.notifyActive(NLS.bind(CliMessages.ExportCcaseCmd_COMMAND_LINE, outputDir, new Object[]{
                    chgSetCmtFmt!=null? chgSetCmtFmt : EMPTY_STRING, 
                    inputRootDisp,
                    prevDirs,
                    viewTags,
                    filtersLogStringBuffer.toString(),

            }));
            // The init-args details are logged only when getInitArgsInfo returns a value.
            if (getInitArgsInfo()!=null) {
                fb.notifyActive(getInitArgsInfo());
            }

            
            //call api
            Statistics exportStatistics=performExport(newCtp, inputRootDisp, viewTags, new ArrayList<String>(prevDirs), outputDir, filters, fb);

            // print a confirmation message:
            String msg;
            // More versions evaluated than exported means filters dropped some, so the WITH_FILTER
            // messages also report the evaluated count; a nonzero reused count selects the
            // REEXPORT messages. For example, 120 evaluated, 100 exported and 0 reused selects
            // COMPLETED_WITH_FILTER.
            if (exportStatistics.fileVersionsEvaluated() > exportStatistics.fileVersions()) {
                if (exportStatistics.fileVersionsReused()>0) {
                    msg = NLS.bind(CliMessages.ExportCcaseCmd_COMPLETED_REEXPORT_WITH_FILTER, exportStatistics.directories(), new Object[] {
                        exportStatistics.symbolicLinks(),
                        exportStatistics.files(),
                        exportStatistics.fileVersionsEvaluated(),
                        exportStatistics.fileVersions(),
                        exportStatistics.fileVersionsReused(),
                        exportStatistics.configurations(),
                    });
                } else {
                    msg = NLS.bind(CliMessages.ExportCcaseCmd_COMPLETED_WITH_FILTER, exportStatistics.directories(), new Object[] {
                        exportStatistics.symbolicLinks(),
                        exportStatistics.files(),
                        exportStatistics.fileVersionsEvaluated(),
                        exportStatistics.fileVersions(),
                        exportStatistics.configurations(),
                    });
                }
            } else {
                if (exportStatistics.fileVersionsReused()>0) {
                    msg = NLS.bind(CliMessages.ExportCcaseCmd_COMPLETED_REEXPORT, exportStatistics.directories(), new Object[] {
                            exportStatistics.symbolicLinks(),
                            exportStatistics.files(),
                            exportStatistics.fileVersions(),
                            exportStatistics.fileVersionsReused(),
                            exportStatistics.configurations(),
                        });
                } else {
                    msg = NLS.bind(CliMessages.ExportCcaseCmd_COMPLETED, exportStatistics.directories(), new Object[] {
                            exportStatistics.symbolicLinks(),
                            exportStatistics.files(),
                            exportStatistics.fileVersions(),
                            exportStatistics.configurations(),
                        });
                }
            }
            // The summary goes to the command context's stdout, not to the log.
            config.getContext().stdout().println(msg);
        } catch (Exception e) {
            // Every exception from the try block is wrapped here, including the previous-directory
            // check and date parsing.
            throw failure(CliMessages.ExportCcaseCmd_ERROR_EXPORT_FAILED, e);
        }
    }

    /**
     * Validate the external list of previous directories: they must not contain the data directory.
     */
    private void checkPrevDirsDoesNotIncludeDataDir(LinkedHashSet<String> prevDirs, String outputDir) throws Exception {
        // Both sides are compared as absolute paths, so relative and absolute spellings match; the
        // paths are not canonicalized, so a form like out/../out compares as a different string.
        String outputDirAbs = new File(outputDir).getAbsolutePath();
        for (String prevDir: prevDirs) {
            String prevDirAbs = new File(prevDir).getAbsolutePath();
            if (outputDirAbs.equals(prevDirAbs) ) {
                throw new Exception(NLS.bind(CliMessages.ExportCcaseCmd_ERROR_DATA_DIR_IS_INCLUDED_IN_PREV_DIRS, outputDir));
            }
        }
        
    }

    /**
     * Calls the importer services to export the ClearCase element specified into the data directory.
     * @param provider A ClearCase provider that can be used to access the server.
     * @param exportRootDir The root of the VOB or VOB element to export into the local directory.
     * @param viewTags The view tags to use as entry points in case of export of a VOB element.
     * @param prevDirs A list of data directories of previous exports of the same VOB (if any).
     * @param outputDir The destination data directory.
     * @param filters The filters to apply.
     * @param fb A feedback to receive progress messages.
     * @return The statistics of the export.
     * @throws Exception In case of any problem that has to be considered an error.
     */
    private Statistics performExport(CTProvider provider, String exportRootDir, List<String> viewTags,  List<String> prevDirs, String outputDir, VersionFilters filters, Feedback fb) throws Exception {
        //prepare the target directory
        File exporterOutputFolder = new File(outputDir);

        String exporterOutputPathname;
        // The importer receives the absolute form of the data directory, whatever form the user
        // typed.
        exporterOutputPathname = exporterOutputFolder.getAbsolutePath();

        // The literals false, true, 100 and 1000 are fixed here and cannot be set from the command
        // line.
        Statistics exportStats = ImporterOps.exportVobToRTC(
                provider,
                exportRootDir,
                viewTags,
                exporterOutputPathname,
                false,
                prevDirs,
                true,
                100,
                1000,
                filters,
                fb);
        
        // The importer's statistics are returned unchanged to run, which uses them to choose the
        // summary message.
        return exportStats;
    }
    

}
