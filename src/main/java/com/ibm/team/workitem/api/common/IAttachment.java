/*
 * Read-only view of a work item attachment, with its numeric id, creator, creation date as text,
 * content type and content length.
 */
package com.ibm.team.workitem.api.common;

import com.ibm.team.rtc.foundation.api.common.model.IContributor;
import com.ibm.team.rtc.foundation.api.common.model.IItem;

public interface IAttachment extends IItem {
	public int getId();
	
	public IContributor getCreator();
	
	/**
	 * The creation date comes back as a String rather than a date object, so callers parse it
	 * themselves.
	 */
	public String getCreationDate();
	
	public String getContentType();
	
	public int getContentLength();
}
