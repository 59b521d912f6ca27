/*
 * English strings for the attachment views, marked as a localization bundle.
 * AttachmentListView_uploadProgress takes the percentage as ${0} through NLS.bind, so 42 gives
 * "Uploading (42%)".
 */
package com.ibm.team.rtc.foundation.web.ui.views.attachments;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	public static final String AttachmentListView_clickOrDragToAdd = "Drop files to add them or click here to browse.";
	public static final String AttachmentListView_uploadProgress = "Uploading (${0}%)";
	public static final String AttachmentListView_saving = "Saving attachment...";
	public static final String AttachmentListView_Download = "Download";
	public static final String AttachmentListView_Remove = "Remove";
	public static final String AttachmentListView_Cancel = "Cancel";
	public static final String AttachmentListView_Retry = "Retry";

}
