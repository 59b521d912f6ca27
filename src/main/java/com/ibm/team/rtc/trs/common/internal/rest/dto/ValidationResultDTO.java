/*
 * Describes one validation result for a feed: the item and feed ids, feed label, type, integer
 * status and description. It also carries a page of entries with a total count and a next-page
 * descriptor, a referenced item given by type namespace, type name and id, and a long event time.
 * Its thirteen properties match feature ids 0 to 12 in TrsRestDtoPackage, so that order must stay
 * in step.
 */
package com.ibm.team.rtc.trs.common.internal.rest.dto;

import java.util.List;

public interface ValidationResultDTO{

	String getItemId();

	void setItemId(String itemId);

	void unsetItemId();

	boolean isSetItemId();

	String getFeedId();

	void setFeedId(String feedId);

	void unsetFeedId();

	boolean isSetFeedId();

	String getFeedLabel();

	void setFeedLabel(String feedLabel);

	void unsetFeedLabel();

	boolean isSetFeedLabel();

	String getType();

	void setType(String type);

	void unsetType();

	boolean isSetType();

	int getStatus();

	void setStatus(int value);

	void unsetStatus();

	boolean isSetStatus();

	String getDescription();

	void setDescription(String description);

	void unsetDescription();

	boolean isSetDescription();

	int getTotalEntryCount();

	void setTotalEntryCount(int value);

	void unsetTotalEntryCount();

	boolean isSetTotalEntryCount();

	/**
	 * Raw List with no setter, so entries are added through the returned list. The package
	 * metadata marks it as a containment list, so the result owns what it holds.
	 */
	List getPageOfEntries();

	void unsetPageOfEntries();

	boolean isSetPageOfEntries();

	/**
	 * Paired with the page list so that a caller can request the entries after this page.
	 */
	String getNextPageDescriptor();

	void setNextPageDescriptor(String nextPageDescriptor);

	void unsetNextPageDescriptor();

	boolean isSetNextPageDescriptor();

	String getReferencedItemTypeNamespace();

	void setReferencedItemTypeNamespace(String value);

	void unsetReferencedItemTypeNamespace();

	boolean isSetReferencedItemTypeNamespace();

	String getReferencedItemTypeName();

	void setReferencedItemTypeName(String value);

	void unsetReferencedItemTypeName();

	boolean isSetReferencedItemTypeName();

	String getReferencedItemId();

	void setReferencedItemId(String value);

	void unsetReferencedItemId();

	boolean isSetReferencedItemId();

	long getEventTime();

	void setEventTime(long value);

	void unsetEventTime();

	boolean isSetEventTime();

}
