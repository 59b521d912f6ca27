package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.interop.UcmImporter;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCcImport;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.operations.BuildResultUpdater;
import com.ibm.team.connector.scm.operations.ConnectorOps;
import com.ibm.team.connector.scm.operations.TaskDetailedFeedback;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.util.NLS;

import java.util.Map;

import javax.wvcm.Task;
import javax.wvcm.WvcmException;

/**
 * <pre>
 * 
 * Subcommand which imports the streams of a ClearCase importer task into RTC. The import itself
 * is done by ConnectorOps.
 * 
 * </pre>
 * 
 */
public class ImportSubCommand extends SyncSubcommand {

	/* (non-Javadoc)
	 * @see com.ibm.team.connector.scm.cli.SyncSubcommand#executeOperation(java.lang.String, java.util.Map, com.ibm.team.connector.scm.operations.BuildResultUpdater, com.ibm.team.connector.scm.operations.TaskDetailedFeedback)
	 */
	@Override
	protected void executeOperation(final String importerTaskLocation, final Map<String, String> buildProps, final BuildResultUpdater buildResultUpdater, final TaskDetailedFeedback fb) throws WvcmException, FileSystemException {
		final JzProvider jazzProvider = getProvider();
		WvcmException importThrowable = null;
    	// First output the bundle version message.
    	System.out.println(ConnectorOps.getBVNMessage(jazzProvider, "com.ibm.team.connector.scm.cli"));
    	// Get the UcmImporter and validate user
		final Task task = jazzProvider.task(jazzProvider.location(importerTaskLocation));
		// Importer lookup and user validation sit outside the try, so their exceptions propagate
		// directly without going through processException.
		final UcmImporter importer = UcmImporter.getUcmImporter(task, fb);
		validateCurrentUserCanSync((JzProvider) importer.destinationProvider(),
				                   true, importerTaskLocation);
		try {
    	    // Print the version string recorded in the source provider's init args.
			final String ctVersion = (String) importer.sourceProvider().initArgs().get("VERSION_STRING");
			System.out.println(ctVersion);
    	    // If we have a BuildResultUpdater, start a top-level activity saying where the
			// intermediate scripts are stored.
			final BuildClientForCcImport client = new BuildClientForCcImport(importer);
			client.initScriptLocationPrefixIfNecessary(fb.nest());
			final String pathname = client.getScriptDir(fb.nest()).getAbsolutePath();
			// A top-level activity is only started when a build result updater was supplied.
			if (buildResultUpdater != null && pathname != null) {
				final String label = NLS.bind(CliMessages.SyncSubcommand_MSG_LOGGING_TO_SCRIPT_DIR, pathname);
                buildResultUpdater.startTopLevelActivity(label);
			}
	    	// Import the streams
			ConnectorOps.importStreams(importer, fb);
		} catch (WvcmException e) {
			// Output nested exceptions if there are any, otherwise the current exception
			if (WvcmException.ReasonCode.ABORTED.equals(e.getReasonCode())) {
				// Report the abort and rethrow it unchanged.
				processException(buildResultUpdater, e);
				throw e;
			} else if (e.getNestedExceptions() != null) {
				for (Throwable ne : e.getNestedExceptions()) {
					processException(buildResultUpdater, ne);
				}
			} else {
				processException(buildResultUpdater, e);
			}
			importThrowable = e;

		} catch (Throwable e) {
			processException(buildResultUpdater, e);
			// Any other throwable is wrapped as a WvcmException with reason FORBIDDEN, keeping the
			// original as the cause.
			importThrowable = new WvcmException(e.getMessage(), WvcmException.ReasonCode.FORBIDDEN, e);    		
		}
		// Throwing after the catch blocks ensures every failure has been reported before it leaves
		// this method.
		if ( importThrowable != null ) {
			throw importThrowable;
		}
	}

}
