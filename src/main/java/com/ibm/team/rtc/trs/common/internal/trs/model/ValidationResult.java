package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.rtc.trs.common.IValidationResult;
import java.sql.Timestamp;
import java.util.List;

/**
 * The model object '<em><b>Validation Result</b></em>' of the tracked resource set.
 */
public interface ValidationResult extends SimpleItem, ValidationResultHandle, IValidationResult {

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
	 * Returns the value of the '<em><b>Entries</b></em>' feature.
	 */
	List getEntries();

	/**
	 * Unsets the '<em><b>Entries</b></em>' feature.
	 */
	void unsetEntries();

	/**
	 * Returns whether there is a value of the '<em><b>Entries</b></em>' feature.
	 */
	boolean isSetEntries();

	/**
	 * Returns the value of the '<em><b>Status</b></em>' feature.
	 */
	int getStatus();

	/**
	 * Sets the '<em><b>Status</b></em>' feature.
	 */
	void setStatus(int newStatus);

	/**
	 * Unsets the '<em><b>Status</b></em>' feature.
	 */
	void unsetStatus();

	/**
	 * Returns whether there is a value of the '<em><b>Status</b></em>' feature.
	 */
	boolean isSetStatus();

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
	 * Returns the value of the '<em><b>Type</b></em>' feature.
	 */
	String getType();

	/**
	 * Sets the '<em><b>Type</b></em>' feature.
	 */
	void setType(String newType);

	/**
	 * Unsets the '<em><b>Type</b></em>' feature.
	 */
	void unsetType();

	/**
	 * Returns whether there is a value of the '<em><b>Type</b></em>' feature.
	 */
	boolean isSetType();

	/**
	 * Returns the value of the '<em><b>Description</b></em>' feature.
	 */
	String getDescription();

	/**
	 * Sets the '<em><b>Description</b></em>' feature.
	 */
	void setDescription(String newDescription);

	/**
	 * Unsets the '<em><b>Description</b></em>' feature.
	 */
	void unsetDescription();

	/**
	 * Returns whether there is a value of the '<em><b>Description</b></em>' feature.
	 */
	boolean isSetDescription();
}
