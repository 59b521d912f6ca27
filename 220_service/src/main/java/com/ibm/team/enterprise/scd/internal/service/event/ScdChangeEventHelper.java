/*
 * Builds a repository change event that reports the outcome of a scan on a stream. The public
 * method takes a localized title from the scan's state and status and an HTML description of
 * stream, state and status. It also gathers the raw values into properties keyed by the constants
 * interface, then passes everything with the given event service to the shared change event
 * helper. The two private helpers only read the scan result.
 */
package com.ibm.team.enterprise.scd.internal.service.event;

import com.ibm.team.enterprise.feed.common.ChangeEventHelper;
import com.ibm.team.enterprise.scd.common.ScdCommonUtil;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.common.model.ScanStatus;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Properties;

import org.eclipse.osgi.util.NLS;

public class ScdChangeEventHelper {

	public static IChangeEvent createStreamScanningStatusChangeEvent(IWorkspace stream, IScanResult scanResult, IChangeEventService changeEventService) throws TeamRepositoryException {

		String title = getScanChangeEventTitle(scanResult);
		String description = createHtmlDescription(stream, scanResult);

		// create others -- props
		Properties props = new Properties();
		// A null stream gives an empty message property instead of a failure, while the
		// description shows the localized unknown-stream text.
		props.setProperty("com.ibm.team.enterprise.event.message", stream == null ? "" : stream.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		// The enum constant names are stored, not translated text, so readers of the event can
		// compare them directly.
		props.setProperty(IScdChangeEventConstants.EVENT_PROPERTY_SCAN_STATUS, scanResult.getStatus().name());
		props.setProperty(IScdChangeEventConstants.EVENT_PROPERTY_SCAN_STATE, scanResult.getState().name());
		props.setProperty(IScdChangeEventConstants.EVENT_PROPERTY_SCAN_RESULT_LABEL, scanResult.getLabel());
		// String.valueOf turns the finish time into its text form for the string-only Properties
		// table.
		props.setProperty(IScdChangeEventConstants.EVENT_PROPERTY_SCAN_COMPLETED_TIME, String.valueOf(scanResult.getScanFinishTime()));
		
		// create the change event and return it.
		return ChangeEventHelper.createChangeEvent(IScdChangeEventConstants.EVENTTYPE_STREAM_SCANNING_STATUS, title, description, stream, props, changeEventService);

	}
	
	private static String getScanChangeEventTitle(IScanResult scanResult) {

		// A COMPLETED scan with status OK, ERROR or WARNING gets the matching title, and CANCELLED
		// gets its own title. Any other state, or a completed scan with any other status, falls
		// through to the unknown title below; for example, COMPLETED with a null status ends
		// there.
		if (scanResult.getState() == ScanState.COMPLETED) {
			if (scanResult.getStatus() == ScanStatus.OK) {
				return Messages.getCommonString("ScdChangeEvent_TITLE_SCAN_COMPLETED_SUCCESS"); //$NON-NLS-1$
			} else if (scanResult.getStatus() == ScanStatus.ERROR) {
				return Messages.getCommonString("ScdChangeEvent_TITLE_SCAN_COMPLETED_ERROR"); //$NON-NLS-1$
			} else if (scanResult.getStatus() == ScanStatus.WARNING) {
				return Messages.getCommonString("ScdChangeEvent_TITLE_SCAN_COMPLETED_WARNING"); //$NON-NLS-1$
			}
		} else if (scanResult.getState() == ScanState.CANCELLED) {
			return Messages.getCommonString("ScdChangeEvent_TITLE_SCAN_CANCELLED"); //$NON-NLS-1$
		}
		return Messages.getCommonString("ScdChangeEvent_TITLE_SCAN_STATUS_UNKNOWN"); //$NON-NLS-1$
	}
	
	private static String createHtmlDescription(IWorkspace stream, IScanResult scanResult) {

		StringBuffer desc = new StringBuffer();
		
		// NLS.bind puts the stream name, or the unknown-stream text when stream is null, into the
		// placeholder of the localized label.
		String streamLabel = NLS.bind(Messages.getCommonString("ScdChangeEvent_STREAM_LABEL"), stream == null ? Messages.getCommonString("ScdChangeEvent_UNKNOWN_STREAM") : stream.getName());
		// An empty paragraph tag follows each label so that stream, state and status render on
		// separate lines.
		desc.append(streamLabel).append("<p/>"); //$NON-NLS-1$
		
		// State and status are shown through the common translation helper, unlike the properties,
		// which keep the enum names.
		String stateLabel = NLS.bind(Messages.getCommonString("ScdChangeEvent_STATE_LABEL"), ScdCommonUtil.getTranslatedString(scanResult.getState()));
		desc.append(stateLabel).append("<p/>"); //$NON-NLS-1$
		
		String statusLabel = NLS.bind(Messages.getCommonString("ScdChangeEvent_STATUS_LABEL"), ScdCommonUtil.getTranslatedString(scanResult.getStatus()));
		desc.append(statusLabel).append("<p/>"); //$NON-NLS-1$
		
		return desc.toString();
	}	
	
}
