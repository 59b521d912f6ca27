package com.ibm.team.enterprise.metadata.collection.common.helper;

/**
 * Constants for the stream scanning status change event.
 *
 */

public interface IMetadataChangeEventConstants {

	/**
	 * Stream Scanning Status change event
	 */
	public static final String EVENTTYPE_STREAM_SCANNING_STATUS = "com.ibm.team.enterprise.eventtype.streamScanningStatus"; //$NON-NLS-1$
	/**
	 * Property key whose value is the lock state, "true" or "false".
	 */
	public static final String EVENT_PROPERTY_STREAM_STATUS = "team.enterprise.scd.event.property.status"; //$NON-NLS-1$

}
