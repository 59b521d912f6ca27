/*
 * Prints a summary of one UCM importer. It resolves the importer's source stream and reads the
 * stream's display name and its origin component in one property request. It then prints the
 * origin, the stream, the destination process area and the importer state on one line. The verbose
 * flag adds the importer properties, and the diagnose flag adds a metadata dump.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.interop.UcmImporter;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.operations.ConnectorOps;
import com.ibm.team.connector.scm.operations.TaskDetailedFeedback;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.util.NLS;

import java.io.PrintWriter;

import javax.wvcm.Component;
import javax.wvcm.PropertyRequestItem;
import javax.wvcm.Resource;
import javax.wvcm.Stream;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

public class ListImporterCmd extends AbstractCcConnectorSubCommand {

	@Override
	public void run() throws FileSystemException {
		super.run();
		// Unlike the stream listing, feedback here goes to standard output together with the
		// summary.
		TaskDetailedFeedback tdFeedback = new TaskDetailedFeedback(System.out);
		SrvcFeedback svcFeedback = new SrvcFeedback(tdFeedback);
        // There is no else branch, so a user without readable project areas gets no output and no
        // error.
        if (hasReadAccessibleProjectAreas(svcFeedback)) {
            UcmImporter importer = getUcmImporter(config, tdFeedback);
            try {
                final WorkspaceProvider srcProvider = importer.sourceProvider();
                // The source stream location is read from the source provider's init arguments
                // under this fixed key and cast to String.
                final String streamLoc = (String) srcProvider.initArgs().get("com.ibm.team.interop.OTHER_STREAM_LOCATION"); //$NON-NLS-1$
                Stream sourceStream = srcProvider.stream(srcProvider.location(streamLoc));
                // The stream is replaced by the result of the property read, because the next
                // line's getProperty can return only properties fetched by PR_ORIGIN_DN.
                sourceStream = (Stream) sourceStream.doReadProperties(tdFeedback.nest(PR_ORIGIN_DN, 10));
                // The origin component comes from the nested request in PR_ORIGIN_DN, so its
                // display name is already loaded for the print below.
                final Component pvob = (Component) sourceStream.getProperty(UcmImporter.PN_UCM_ORIGIN);
                // The destination provider is cast to JzProvider so that its process area name can
                // be read for the summary.
                JzProvider jzProvider = (JzProvider) importer.destinationProvider();
                System.out.println(NLS.bind(CliMessages.ListImporterCmd_INFO_LIST_IMPORTER, 
                		pvob.getDisplayName(), sourceStream.getDisplayName(), jzProvider.getProcessArea(svcFeedback).getName(), importer.get_state()));
                if (getIsVerbose()) {
                	ConnectorOps.showProperties(importer, new PrintWriter(System.out), tdFeedback);
                }
                if (getIsDiagnose()) {
                	System.out.println(NLS.bind(CliMessages.List_META_DATA_DUMP, importer.unparseUcmImporter()));
                }
		    } catch (WvcmException e) {
		        // The exception is attached as the cause only in verbose mode; otherwise only its
		        // message appears in the bound text.
		        throw StatusHelper.failure(NLS.bind(CliMessages.ListImporterCmd_ERROR_EXCEPTIONS, e.getMessage()), getIsVerbose() ? e : null);
		    }
        }
	}
	
    /**
     * Requests the stream's display name and, nested under the UCM origin property, the origin's
     * display name.
     */
    public static final PropertyRequestItem.PropertyRequest PR_ORIGIN_DN = new PropertyRequestItem.PropertyRequest(new PropertyRequestItem[] {
            Resource.DISPLAY_NAME, 
            UcmImporter.PN_UCM_ORIGIN.nest(new PropertyRequestItem[] {
                    Resource.DISPLAY_NAME})});
    

}
