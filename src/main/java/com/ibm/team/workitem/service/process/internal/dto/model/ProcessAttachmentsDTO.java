package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interface defines a DTO implementation for a ProcessAttachments resource
 */
public interface ProcessAttachmentsDTO {
	/**
	 * There is no setter, so attachments are added through the returned list.
	 */
	public List getProcessAttachments();
	public void unsetProcessAttachments();
	public boolean isSetProcessAttachments();
}
