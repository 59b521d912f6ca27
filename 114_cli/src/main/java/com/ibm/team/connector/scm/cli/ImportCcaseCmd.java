/*
 * Imports data exported from a ClearCase VOB into an RTC stream. It reads the required data
 * folder, loads any import information saved there by an earlier import, and then picks the target
 * stream, component, folder, baseline name and baseline description. Each value comes from the
 * command line or, when the option is absent and the saved information still applies, from that
 * saved information. One flag, doesReuseImportInfo, tracks whether the saved information still
 * matches; it is cleared when the repository URI or any given option differs, and its negation is
 * passed to ImporterOps.importVobToRTC. The result statistics are printed as a completion message.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.team.connector.scm.client.JzLocation;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.client.JzRepoComponent;
import com.ibm.team.connector.scm.client.JzRepoResource;
import com.ibm.team.connector.scm.client.JzRepoStream;
import com.ibm.team.connector.scm.importer.basecc.ImportInfo;
import com.ibm.team.connector.scm.importer.basecc.ImporterOps;
import com.ibm.team.connector.scm.importer.basecc.LoggingFeedback;
import com.ibm.team.connector.scm.importer.basecc.Statistics;
import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.wvcm.Component;
import javax.wvcm.Feedback;
import javax.wvcm.Resource;
import javax.wvcm.Stream;
import javax.wvcm.WvcmException;

/**
 * <pre>
 * 
 * Description: Subcommand which imports data exported from a ClearCase VOB into an RTC stream.
 * 
 * </pre>
 * 
 */
public class ImportCcaseCmd extends AbstractExportImportSubCommand {
    /*
     * Base name of the log file written into the data folder.
     */
	static final public String LOG_BASENAME = "importCCase";

    public ImportCcaseCmd() {
        super();
    }

    /**
     * Entry point of the subcommand. Values not given on the command line are taken from the import
     * information of a previous import, if that information can be reused.
     * 
     * @throws FileSystemException
     */
    @Override
    public void run() throws FileSystemException {
        super.run();
        // The data folder is the one required input: the saved import info and the log file are
        // both found through this path.
        ensureOption(CcConnectorCmdOptions.OPT_DATA_DIR);
        try {
            String dataFolderPathname = subargs.getOption(CcConnectorCmdOptions.OPT_DATA_DIR);

            // Set up the feedback logger

            JzProvider jzp = getProvider();
            Feedback fb = new LoggingFeedback(jzp);
            // A null result means there is no saved information, and every later use of importInfo
            // checks for null first.
            ImportInfo importInfo = ImporterOps.deserializeImportInfo(dataFolderPathname, fb);
            boolean doesReuseImportInfo = true;  // assume reuse of ImportInfo for now...will set to false if any command line argument differs from its importInfo value 

            // If the repository URI for this import differs from the one used during the previous import
            // we cannot re-use that repository access information and thus must treat its values as
            // if they were supplied on the command-line and thus ignore the import info file.
            String repoURI = jzp.getRepositoryURI();
            if (importInfo != null) {
                if (!repoURI.equals(importInfo.repositoryUri)) {
                    doesReuseImportInfo = false;
                }
            }


            // The override below checks that the data folder exists here, after the import info
            // has already been read from that same path.
            initDefaultLogger(dataFolderPathname, LOG_BASENAME);
            
            Stream reuseStream = null;
            String reuseStreamName = null;
            if (importInfo != null && doesReuseImportInfo) {
                // "Import Info" <stream> may be a name or a URI/URN.
            	if (importInfo.streamUri != null ) { // stream is a URI or URN
            		IItemHandle reuseStreamUriHandle = JzRepoResource.lookupItemHandle(jzp, new URI(importInfo.streamUri));
            		// A URI that matches no item gives a null location, which getStream turns into
            		// a null stream instead of an error.
            		JzLocation tmpStreamLoc = (reuseStreamUriHandle != null ) ? 
							JzRepoStream.createStreamLocation(reuseStreamUriHandle) :
								null;
            		reuseStream = getStream(tmpStreamLoc, jzp, fb);
            	} else { // stream is a RTC name
            		try {
            			IWorkspace reuseStreamHandle = RepoUtil.getWorkspace(importInfo.stream, false, true, getProvider()
            				.getRepo(), config);
            			JzLocation tmpStreamLoc = JzRepoStream.createStreamLocation(reuseStreamHandle);
            			reuseStream = getStream(tmpStreamLoc, jzp, fb);
            		} catch(CLIFileSystemClientException e) {
            			reuseStream = null; // set to null if getWorkspace throws in case it set it before throwing
            		}
            	}
                // reuseStreamName is null when no recorded stream was found, and is otherwise the
                // stream's display name; it is used only when --stream is absent.
                reuseStreamName = ( reuseStream != null ) ? 
                              (String) InteropUtilities.doReadProperty(reuseStream, Resource.DISPLAY_NAME, null) : null;
            }
            
            String targetStream = "";
            Stream stream = null;
            // There are three cases. An explicit --stream always wins; otherwise a recorded stream
            // that can still be found is used and reported; otherwise the missing option is left
            // to ensureOption. For example, if the import info records stream A and the user
            // passes --stream B, B is used and reuse is turned off because the item ids differ;
            // passing --stream A keeps reuse on.
            if (subargs.hasOption(ImportCcaseCmdOptions.OPT_STREAM)) {
                targetStream = subargs.getOption(ImportCcaseCmdOptions.OPT_STREAM);
                IWorkspace streamHandle = RepoUtil.getWorkspace(targetStream, false, true, getProvider()
                    .getRepo(), config);
                IItemHandle reuseStreamHandle = ( reuseStream != null ) ?
                            JzRepoResource.getItemHandle(jzp, (JzLocation) reuseStream.location()) : 
                                null;
                JzLocation streamLoc = JzRepoStream.createStreamLocation(streamHandle);
                stream = jzp.stream(streamLoc);
                // Reuse is also turned off when no recorded stream could be found, because the &&
                // short-circuits before sameItemId is called with a null handle.
                doesReuseImportInfo &= (reuseStream != null && streamHandle.sameItemId(reuseStreamHandle));
            } else if (reuseStream != null) {
                stream = reuseStream;
                targetStream = reuseStreamName;
                fb.notifyActive(NLS.bind(CliMessages.ImportCcaseCmd_REUSE_OPTION_VALUE_IN_IMPORT_INFO,
                    "--stream", new Object[] { reuseStreamName })); //$NON-NLS-1$
            } else {
                ensureOption(ImportCcaseCmdOptions.OPT_STREAM);
            }
            IContributor user = jzp.getRepo().loggedInContributor();

            Object reuseCompHandle = null;
            Component reuseComp = null;
            String reuseCompName = "";
            // This resolves the recorded component the same way as the stream, and is skipped once
            // an earlier check has turned reuse off.
            if (importInfo != null && doesReuseImportInfo) {
            	// "Import Info" <component> may be a name or a URI/URN
                if (importInfo.componentUri != null) {
                    reuseCompHandle = JzRepoResource.lookupItemHandle(jzp, new URI(importInfo.componentUri));
                    reuseComp = getComponent((IComponentHandle) reuseCompHandle, jzp, fb);
                } else {
                	try {
                		reuseCompHandle = RepoUtil.getComponent(importInfo.component, getProvider().getRepo(), config);
                		reuseComp = getComponent((IComponentHandle) reuseCompHandle, jzp, fb);
                	} catch(CLIFileSystemClientException e) {
                		reuseComp = null; // set to null if getComponent throws in case it set it before throwing
                	}
                }
                // reuseCompName starts as "" but becomes null here when the recorded component
                // cannot be found.
                reuseCompName = ( reuseComp != null ) ? 
                		         (String) InteropUtilities.doReadProperty(reuseComp, Resource.DISPLAY_NAME, null) : null;
            }
            
            String targetComponent = "";
            Component component = null;
            if (subargs.hasOption(ImportCcaseCmdOptions.OPT_COMPONENT)) {
                targetComponent = subargs.getOption(ImportCcaseCmdOptions.OPT_COMPONENT);
                IComponentHandle compHandle = RepoUtil.getComponent(targetComponent, getProvider()
                    .getRepo(), config);
                JzLocation compLoc = JzRepoComponent.createComponentLocation(compHandle);
                component = jzp.component(compLoc);
                // As with the stream, a missing recorded component makes this false without
                // calling sameItemId.
                doesReuseImportInfo &= (reuseComp != null && compHandle.sameItemId((IItemHandle)reuseCompHandle));
            } else if (reuseComp != null) {
                component = reuseComp;
                targetComponent = reuseCompName;
                fb.notifyActive(NLS.bind(CliMessages.ImportCcaseCmd_REUSE_OPTION_VALUE_IN_IMPORT_INFO,
                    "--component", new Object[] { reuseCompName })); //$NON-NLS-1$
            } else {
                ensureOption(ImportCcaseCmdOptions.OPT_COMPONENT);
            }
            
            // For folder and both baseline values, a given option is compared with the import info
            // whenever it exists, while fallback to the saved value happens only if reuse is still
            // on. Once stream or component differ, an omitted folder therefore stays "" and
            // omitted baselines stay null.
            String folderPath = "";
            if (subargs.hasOption(ImportCcaseCmdOptions.OPT_FOLDER)) {
                folderPath = subargs.getOption(ImportCcaseCmdOptions.OPT_FOLDER);
                if (importInfo != null) {
                    if (!folderPath.equals(importInfo.folder)) {
                        doesReuseImportInfo = false;
                    }
                }
            } else if (importInfo != null && doesReuseImportInfo) {
                folderPath = importInfo.folder;
                fb.notifyActive(NLS.bind(CliMessages.ImportCcaseCmd_REUSE_OPTION_VALUE_IN_IMPORT_INFO,
                    "--folder", new Object[] { folderPath })); //$NON-NLS-1$
            }

            String baselineName = null;
            if (subargs.hasOption(ImportCcaseCmdOptions.OPT_BASELINE_NAME)) {
                baselineName = subargs.getOption(ImportCcaseCmdOptions.OPT_BASELINE_NAME);
                if (importInfo != null) {
                    if (!baselineName.equals(importInfo.baselineName)) {
                        doesReuseImportInfo = false;
                    }
                }
            } else if (importInfo != null && doesReuseImportInfo) {
                baselineName = importInfo.baselineName;
                fb.notifyActive(NLS.bind(CliMessages.ImportCcaseCmd_REUSE_OPTION_VALUE_IN_IMPORT_INFO,
                    "--baselineName", new Object[] { baselineName })); //$NON-NLS-1$
            }

            String baselineDesc = null;
            if (subargs.hasOption(ImportCcaseCmdOptions.OPT_BASELINE_DESC)) {
                baselineDesc = subargs.getOption(ImportCcaseCmdOptions.OPT_BASELINE_DESC);
                if (importInfo != null) {
                    if (!baselineDesc.equals(importInfo.baselineDescription)) {
                        doesReuseImportInfo = false;
                    }
                }
            } else if (importInfo != null && doesReuseImportInfo) {
                baselineDesc = importInfo.baselineDescription;
                fb.notifyActive(NLS.bind(CliMessages.ImportCcaseCmd_REUSE_OPTION_VALUE_IN_IMPORT_INFO,
                    "--baselineDescription", new Object[] { baselineDesc })); //$NON-NLS-1$
            }
            // Null baseline values are shown as EMPTY_STRING only in this logged command line; the
            // importer receives the real nulls.
            Statistics importerStats;
            fb
                .notifyActive(NLS
                    .bind(
                        CliMessages.ImportCcaseCmd_COMMAND_LINE, targetComponent,
                        new Object[] { dataFolderPathname,
                                baselineDesc != null ? baselineDesc : EMPTY_STRING,
                                folderPath, baselineName != null ? baselineName : EMPTY_STRING,
                                jzp.getRepo().getRepositoryURI(), targetStream, user.getName() }));
            if (getInitArgsInfo() != null) {
                // Record init args path.
                fb.notifyActive(getInitArgsInfo());
            }
            if (getTimeoutInfo() != null ) {
                // Record timeout value, if changed
                fb.notifyActive(getTimeoutInfo());
            }
            // The negated flag tells the importer whether the saved import info may be reused. The
            // numeric arguments are passed as fixed literals.
            importerStats = ImporterOps.importVobToRTC(stream, user, component, folderPath,
                dataFolderPathname, baselineName, baselineDesc, 100, 1000, importInfo, !doesReuseImportInfo, fb);
            String msg;
            // Any reused file version selects the re-import message, which adds the reused count.
            // For example, 0 reused versions gives the plain completion message with directories,
            // links, files, versions and configurations.
            if (importerStats.fileVersionsReused() > 0) {
                // some file versions were reused from a previous import
                msg = NLS
                    .bind(
                        CliMessages.ImportCcaseCmd_COMPLETED_REIMPORT, importerStats.directories(),
                        new Object[] { importerStats.symbolicLinks(),
                                importerStats.files(), importerStats.fileVersions(),
                                importerStats.fileVersionsReused(), importerStats.configurations() });
            } else {                
                msg = NLS.bind(
                    CliMessages.ImportCcaseCmd_COMPLETED, importerStats.directories(),
                    new Object[] { importerStats.symbolicLinks(),
                            importerStats.files(), importerStats.fileVersions(),
                            importerStats.configurations() });
            }
            config.getContext().stdout().println(msg);

            } catch (Exception e) {
                // Every exception, including the IllegalArgumentException from a missing data
                // folder, is wrapped by failure with the import-failed message and then thrown.
                throw failure(CliMessages.ImportCcaseCmd_ERROR_IMPORT_FAILED, e);
            }
    }

    /**
     * This overrides the logger setup to reject a data folder that does not exist, naming its
     * absolute path, before the base class creates the log in it.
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


    /**
     * Returns null both for a null location and for a stream that InteropUtilities.exists reports
     * as absent, so callers only need to handle a single not-found case.
     */
    private Stream getStream(JzLocation streamLoc, JzProvider jzp, Feedback fb) throws WvcmException {
        Stream stream = null;
        if (streamLoc != null) {
            stream = jzp.stream(streamLoc);
            if (!InteropUtilities.exists(stream, fb)) {
                stream = null;
            }
        }
        return stream;
    }
    
}
