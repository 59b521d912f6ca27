package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.rtc.trs.common.IChangeLogEntry;
import java.sql.Timestamp;

/**
 * The model object '<em><b>Change Log Entry</b></em>' of the tracked resource set.
 */
public interface ChangeLogEntry extends SimpleItem, ChangeLogEntryHandle, IChangeLogEntry {

	/**
	 * Returns the value of the '<em><b>Feed Id</b></em>' feature.
	 */
	String getFeedId();

	/**
	 * Sets the '<em><b>Feed Id</b></em>' feature.
	 */
	void setFeedId(String newFeedId);

	/**
	 * Unsets the '<em><b>Feed Id</b></em>' feature.
	 */
	void unsetFeedId();

	/**
	 * Returns whether there is a value of the '<em><b>Feed Id</b></em>' feature.
	 */
	boolean isSetFeedId();

	/**
	 * Returns the value of the '<em><b>Resource Uri</b></em>' feature.
	 */
	String getResourceUri();

	/**
	 * Sets the '<em><b>Resource Uri</b></em>' feature.
	 */
	void setResourceUri(String newResourceUri);

	/**
	 * Unsets the '<em><b>Resource Uri</b></em>' feature.
	 */
	void unsetResourceUri();

	/**
	 * Returns whether there is a value of the '<em><b>Resource Uri</b></em>' feature.
	 */
	boolean isSetResourceUri();

	/**
	 * Returns the value of the '<em><b>Item</b></em>' feature.
	 */
	IItemHandle getItem();

	/**
	 * Sets the '<em><b>Item</b></em>' feature.
	 */
	void setItem(IItemHandle newItem);

	/**
	 * Unsets the '<em><b>Item</b></em>' feature.
	 */
	void unsetItem();

	/**
	 * Returns whether there is a value of the '<em><b>Item</b></em>' feature.
	 */
	boolean isSetItem();

	/**
	 * Returns the value of the '<em><b>Change Event Id</b></em>' feature.
	 */
	UUID getChangeEventId();

	/**
	 * Sets the '<em><b>Change Event Id</b></em>' feature.
	 */
	void setChangeEventId(UUID newChangeEventId);

	/**
	 * Unsets the '<em><b>Change Event Id</b></em>' feature.
	 */
	void unsetChangeEventId();

	/**
	 * Returns whether there is a value of the '<em><b>Change Event Id</b></em>' feature.
	 */
	boolean isSetChangeEventId();

	/**
	 * Returns the value of the '<em><b>Sequence</b></em>' feature.
	 */
	long getSequence();

	/**
	 * Sets the '<em><b>Sequence</b></em>' feature.
	 */
	void setSequence(long newSequence);

	/**
	 * Unsets the '<em><b>Sequence</b></em>' feature.
	 */
	void unsetSequence();

	/**
	 * Returns whether there is a value of the '<em><b>Sequence</b></em>' feature.
	 */
	boolean isSetSequence();

	/**
	 * Returns the value of the '<em><b>Event Time</b></em>' feature.
	 */
	Timestamp getEventTime();

	/**
	 * Sets the '<em><b>Event Time</b></em>' feature.
	 */
	void setEventTime(Timestamp newEventTime);

	/**
	 * Unsets the '<em><b>Event Time</b></em>' feature.
	 */
	void unsetEventTime();

	/**
	 * Returns whether there is a value of the '<em><b>Event Time</b></em>' feature.
	 */
	boolean isSetEventTime();

	/**
	 * Returns the value of the '<em><b>After ETag</b></em>' feature.
	 */
	String getAfterETag();

	/**
	 * Sets the '<em><b>After ETag</b></em>' feature.
	 */
	void setAfterETag(String newAfterETag);

	/**
	 * Unsets the '<em><b>After ETag</b></em>' feature.
	 */
	void unsetAfterETag();

	/**
	 * Returns whether there is a value of the '<em><b>After ETag</b></em>' feature.
	 */
	boolean isSetAfterETag();

	/**
	 * Returns the value of the '<em><b>Kind</b></em>' feature.
	 */
	int getKind();

	/**
	 * Sets the '<em><b>Kind</b></em>' feature.
	 */
	void setKind(int newKind);

	/**
	 * Unsets the '<em><b>Kind</b></em>' feature.
	 */
	void unsetKind();

	/**
	 * Returns whether there is a value of the '<em><b>Kind</b></em>' feature.
	 */
	boolean isSetKind();
}
