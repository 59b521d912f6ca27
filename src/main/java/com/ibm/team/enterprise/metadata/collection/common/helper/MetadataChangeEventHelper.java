package com.ibm.team.enterprise.metadata.collection.common.helper;

import com.ibm.team.enterprise.common.common.feed.ChangeEventHelper;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Properties;

import org.eclipse.osgi.util.NLS;

/**
 * Helper to create a change event for stream scanning status.
 *
 *
 */
public class MetadataChangeEventHelper implements IMetadataChangeEventConstants {

	/**
	 * Creates a stream scanning lock status change event for a stream
	 * 
	 * @param stream
	 * @param locked
	 *            indicates if stream is locked or unlocked.
	 * @param changeEventService
	 * @return the created change event
	 * @throws TeamRepositoryException
	 */
	public static IChangeEvent createStreamScanningStatusChangeEvent(IWorkspace stream,
			boolean locked, IChangeEventService changeEventService) throws TeamRepositoryException {
		// Title, status text and status property all follow the same locked flag.
		String title = locked ? Messages
				.getCommonString("ChangeEvent_StreamLocked") : Messages //$NON-NLS-1$
				.getCommonString("ChangeEvent_StreamUnlocked"); //$NON-NLS-1$
		String description = createHtmlDescription(stream, locked);
		Properties props  = new Properties();	
		// A null stream gets the unknown label instead of being dereferenced; the description uses
		// the same fallback.
		String streamName = ((stream == null) ? Messages.getCommonString("ChangeEvent_UnknownStreamLabel") : stream.getName()); //$NON-NLS-1$
		props.setProperty("com.ibm.team.enterprise.event.message", streamName); //$NON-NLS-1$
		// Stored as the string "true" or "false", since Properties values are strings.
		props.setProperty(EVENT_PROPERTY_STREAM_STATUS,Boolean.toString(locked));
		return ChangeEventHelper.createChangeEvent(EVENTTYPE_STREAM_SCANNING_STATUS, title, description, stream,
				props, changeEventService);
	}

	/**
	 * Composes a description string for the stream scanning change event.
	 * 
	 * @param stream
	 * @param locked
	 * @return html description
	 */
	private static String createHtmlDescription(IWorkspace stream, boolean locked) {
		StringBuffer buffer = new StringBuffer();

		// Without a stream there is no name to bind, so the plain unknown label replaces the name
		// template.
		String streamString = ((stream == null) ? Messages
				.getCommonString("ChangeEvent_UnknownStreamLabel") //$NON-NLS-1$
				: NLS.bind(Messages
						.getCommonString("ChangeEvent_StreamNameLabel"), //$NON-NLS-1$
						stream.getName()));
		// Each part ends with a paragraph tag, so name and status render as separate HTML
		// paragraphs.
		buffer.append(streamString).append("<p/>"); //$NON-NLS-1$

		String statusString = locked ? Messages
				.getCommonString("ChangeEvent_StreamStatusLocked") //$NON-NLS-1$
				: Messages
						.getCommonString("ChangeEvent_StreamStatusUnlocked"); //$NON-NLS-1$
		buffer.append(statusString).append("<p/>"); //$NON-NLS-1$
		return buffer.toString();

	}

}
