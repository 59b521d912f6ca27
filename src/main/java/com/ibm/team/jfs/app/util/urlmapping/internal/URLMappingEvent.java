package com.ibm.team.jfs.app.util.urlmapping.internal;

import com.ibm.team.jfs.app.util.jpimapping.URIPair;
import com.ibm.team.jfs.app.util.urlmapping.IURLMappingEvent;

import java.util.Date;
import java.util.List;

/**
 * A URL mapping event read from the mapping feed. The list of pairs is held by reference: the
 * feed reader fills it after the event is made.
 */
public class URLMappingEvent implements IURLMappingEvent {

	private final String mappingEventId;

	private final List<URIPair> urlMappings;

	/** the modification time of the event, from the feed entry's modified date */
	private final long mappingEventModificationTime;

	private final RenameStatus renameStatus;

	public URLMappingEvent(String mappingEventId, List<URIPair> urlMappings, long mappingEventModificationTime,
			RenameStatus renameStatus) {
		this.mappingEventId = mappingEventId;
		this.urlMappings = urlMappings;
		this.mappingEventModificationTime = mappingEventModificationTime;
		this.renameStatus = renameStatus;
	}

	public String getMappingEventId() {
		return mappingEventId;
	}

	public List<URIPair> getUrlMappings() {
		return urlMappings;
	}

	/**
	 * One line for the event, then one line for each of its pairs.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Mapping event ").append(mappingEventId) //$NON-NLS-1$
				.append(" (").append(renameStatus) //$NON-NLS-1$
				.append(", ").append(new Date(mappingEventModificationTime)) //$NON-NLS-1$
				.append(")\n"); //$NON-NLS-1$
		for (URIPair pair : urlMappings) {
			sb.append("  ").append(pair.sourceUri).append(" -> ").append(pair.targetUri); //$NON-NLS-1$ //$NON-NLS-2$
			if (pair.derived) {
				sb.append(" (derived)"); //$NON-NLS-1$
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}
