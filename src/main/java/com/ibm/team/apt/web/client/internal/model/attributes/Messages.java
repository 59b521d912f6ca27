/*
 * Holds the user-facing strings for these attributes as a localization bundle, one constant per
 * message. `${0}` is a positional placeholder, and `LinkBatchLoadingSupport_LoadingLinks` labels
 * the progress of the links batch.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	public static final String WorkItemAttributeValueMarshaller_TASK_SYNC_WORKING_COPIES = "Synchronizing Work Items"; //$NON-NLS-1$
	public static final String SnapshotWorkItemScheduleAttribute_EXPLAIN_DATES_FROM_SNAPSHOT = "Using Start and End Dates from the latest Snapshot of Plan '${0}'"; //$NON-NLS-1$
	public static final String ProgressAttribtue3_LoadingProgress = "Loading progress"; //$NON-NLS-1$
	
	public static final String LinkBatchLoadingSupport_LoadingLinks = "Loading links"; //$NON-NLS-1$
	
}
