package com.ibm.team.workitem.common.text;

import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IWorkItem;

/**
 * The texts a work item is shown by in labels and in the comments of links to it: its number, or
 * its number and summary, such as "123: Crash on start"; an attachment is shown alike by its
 * number and name.
 */
public class WorkItemTextUtilities {

	private static final String ID_SEPARATOR = ": "; //$NON-NLS-1$

	/**
	 * @return the number of the work item as text, such as "123"
	 */
	public static String getWorkItemId(IWorkItem workItem) {
		return String.valueOf(workItem.getId());
	}

	/**
	 * @return the number and the summary of the work item, such as "123: Crash on start"
	 */
	public static String getWorkItemText(IWorkItem workItem) {
		return getWorkItemText(getWorkItemId(workItem), workItem.getHTMLSummary().getPlainText());
	}

	/**
	 * @param maxLength the most characters the text may have
	 * @return the number and the summary of the work item, cut to maxLength characters
	 */
	public static String getWorkItemText(IWorkItem workItem, int maxLength) {
		return Utils.shorten(getWorkItemText(workItem), maxLength);
	}

	/**
	 * @param id the number of a work item
	 * @param summary its summary
	 * @return the number and the summary, such as "123: Crash on start"
	 */
	public static String getWorkItemText(String id, String summary) {
		return id + ID_SEPARATOR + summary;
	}

	/**
	 * @return the number and the name of the attachment, such as "7: screenshot.png"
	 */
	public static String getAttachmentText(IAttachment attachment) {
		return String.valueOf(attachment.getId()) + ID_SEPARATOR + attachment.getName();
	}

	/**
	 * @param maxLength the most characters the text may have
	 * @return the number and the name of the attachment, cut to maxLength characters
	 */
	public static String getAttachmentText(IAttachment attachment, int maxLength) {
		return Utils.shorten(getAttachmentText(attachment), maxLength);
	}
}
