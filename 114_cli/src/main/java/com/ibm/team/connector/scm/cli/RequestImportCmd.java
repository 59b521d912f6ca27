/*
 * Asks for an import build for the configured UCM importer once the user is found to have a
 * readable project area. The request is sent through BuildClientForCcImport, and any connector
 * error becomes a CLI failure.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.interop.UcmImporter;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCcImport;
import com.ibm.team.connector.scm.operations.TaskDetailedFeedback;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.util.NLS;

import javax.wvcm.WvcmException;

public class RequestImportCmd extends AbstractCcConnectorSubCommand {

	@Override
	public void run() throws FileSystemException {
		super.run();
        TaskDetailedFeedback tdFeedback = new TaskDetailedFeedback(System.out);
        SrvcFeedback svcFeedback = new SrvcFeedback(tdFeedback);
        if (hasReadAccessibleProjectAreas(svcFeedback)) {
	        try {
	            // The importer lookup happens inside the try block, so a lookup WvcmException gets
	            // the same failure handling as the build request.
	            UcmImporter importer = getUcmImporter(config, tdFeedback);
	            BuildClientForCcImport client = new BuildClientForCcImport(importer);
	            client.requestBuild(tdFeedback);
	        } catch (WvcmException e) {
	            // The exception is attached as the cause only in verbose mode; otherwise only its
	            // message is shown.
	            throw StatusHelper.failure(NLS.bind(CliMessages.RequestImportCmd_ERROR_EXCEPTION, e.getMessage()), getIsVerbose() ? e : null);
	        }
		} else {
			// A user without a readable project area gets a message rather than a failure status.
			System.out.println(NLS.bind(CliMessages.RequestImportCmd_ERROR_NO_ACCESS_TO_PROECT_AREA, getLoggedInUserId()));
		}
	}

}
