package com.ibm.team.rtc.trs.common;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ISimpleItem;

import java.sql.Timestamp;
import java.util.Collection;

/**
 * A member of the base of a tracked resource set feed: a resource, its ETag and when it was added
 * or deleted. It may carry further named attributes.
 */
public interface IBaseEntry extends IBaseEntryHandle, ISimpleItem {

	String getFeedId();

	String getResourceUri();

	IItemHandle getItem();

	boolean isDeleted();

	Timestamp getTimeAdded();

	Timestamp getTimeDeleted();

	String getETag();

	int getPageOffset();

	Object getAttribute(String attributeName);

	Object setAttribute(String attributeName, Object value);

	Collection<String> getAttributeNames();

	Object removeAttribute(String attributeName);
}
