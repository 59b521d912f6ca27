package com.ibm.team.process.common;

import java.util.Map;

/**
 * A process container: a process item that holds a process specification and attachments.
 */
public interface IProcessContainer extends IProcessItem, IProcessContainerHandle {

	/**
	 * @return the process data: the contents of the process specification and settings, keyed by
	 *         their ids (String to IContent)
	 */
	Map getProcessData();

	IProcessAttachmentHandle[] getAttachments();

	void setAttachments(IProcessAttachmentHandle[] attachments);

	void addAttachment(IProcessAttachmentHandle attachment);

	void removeAttachment(IProcessAttachmentHandle attachment);

	boolean isArchived();

	void setArchived(boolean archived);
}
