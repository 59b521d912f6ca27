/*
 * Holds the event type identifier and the property keys that the change event helper writes into
 * each stream scanning status event; code reading those properties must use these same keys.
 */
package com.ibm.team.enterprise.scd.internal.service.event;

public interface IScdChangeEventConstants {

	final String EVENTTYPE_STREAM_SCANNING_STATUS = "com.ibm.team.enterprise.eventtype.streamScanningStatus"; //$NON-NLS-1$

	// event props
	final String EVENT_PROPERTY_SCAN_STATUS = "team.enterprise.scd.event.property.status"; //$NON-NLS-1$
	final String EVENT_PROPERTY_SCAN_STATE = "team.enterprise.scd.event.property.state"; //$NON-NLS-1$
	final String EVENT_PROPERTY_SCAN_RESULT_LABEL = "team.enterprise.scd.event.property.result.label"; //$NON-NLS-1$
	final String EVENT_PROPERTY_SCAN_COMPLETED_TIME = "team.enterprise.scd.event.property.completed.time"; //$NON-NLS-1$
	
}
