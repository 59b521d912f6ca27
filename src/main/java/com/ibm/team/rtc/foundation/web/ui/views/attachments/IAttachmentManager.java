package com.ibm.team.rtc.foundation.web.ui.views.attachments;

import com.ibm.jdojo.file.FileList;

/**
 * Owner of an attachment list. A FileInputDelegate callback can pass picked files to
 * addAttachments.
 */
public interface IAttachmentManager {
	/**
	 * The implementors of this method do whatever they need to add
	 * these new attachments.
	 */
	void addAttachments(FileList files);
	/**
	 * @return TRUE when there is an 'Add Attachment' operation in
	 *         progress.
	 */
	boolean isUploadInProgress();

	void cancelUploadInProgress();
}
