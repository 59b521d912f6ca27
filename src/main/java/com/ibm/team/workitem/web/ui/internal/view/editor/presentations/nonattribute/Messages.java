/*
 * Localizable message templates for the attachment presentations; ${0} and ${1} are placeholders
 * that NLS.bind in AttachmentsUtil fills in order.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {	
	
	public static final String AttachmentPresentation_ATTACHMENT_LABEL = "${0}: ${1}";

	public static final String AttachmentPresentation_ATTACHMENT_INFO = "${0} - ${1}";
	
	/**
	 * Shown when an upload reply has no file list or more than one file.
	 */
	public static final String AttachmentPresentation_UPLOAD_ERROR = "An unknown upload error occurred. Try the upload again.  If the problem persists, contact the system administrator.";
}
