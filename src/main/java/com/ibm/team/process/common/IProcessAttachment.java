package com.ibm.team.process.common;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;

/**
 * A process attachment: a file a process container keeps under a path.
 */
public interface IProcessAttachment extends IProcessItem, IProcessAttachmentHandle {

	/**
	 * The item type of process attachments.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ProcessAttachment", ProcessCommon.NAMESPACE_URI); //$NON-NLS-1$

	String getPath();

	void setPath(String path);

	IContent getContent();

	void setContent(IContent content);

	IProcessContainerHandle getProcessContainer();

	void setProcessContainer(IProcessContainerHandle container);
}
