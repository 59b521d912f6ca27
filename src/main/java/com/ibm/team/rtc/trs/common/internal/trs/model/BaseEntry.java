package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.rtc.trs.common.IBaseEntry;
import java.sql.Timestamp;

/**
 * The model object '<em><b>Base Entry</b></em>' of the tracked resource set.
 */
public interface BaseEntry extends SimpleItem, BaseEntryHandle, IBaseEntry {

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
	 * Returns the value of the '<em><b>Deleted</b></em>' feature.
	 */
	boolean isDeleted();

	/**
	 * Sets the '<em><b>Deleted</b></em>' feature.
	 */
	void setDeleted(boolean newDeleted);

	/**
	 * Unsets the '<em><b>Deleted</b></em>' feature.
	 */
	void unsetDeleted();

	/**
	 * Returns whether there is a value of the '<em><b>Deleted</b></em>' feature.
	 */
	boolean isSetDeleted();

	/**
	 * Returns the value of the '<em><b>Time Added</b></em>' feature.
	 */
	Timestamp getTimeAdded();

	/**
	 * Sets the '<em><b>Time Added</b></em>' feature.
	 */
	void setTimeAdded(Timestamp newTimeAdded);

	/**
	 * Unsets the '<em><b>Time Added</b></em>' feature.
	 */
	void unsetTimeAdded();

	/**
	 * Returns whether there is a value of the '<em><b>Time Added</b></em>' feature.
	 */
	boolean isSetTimeAdded();

	/**
	 * Returns the value of the '<em><b>Time Deleted</b></em>' feature.
	 */
	Timestamp getTimeDeleted();

	/**
	 * Sets the '<em><b>Time Deleted</b></em>' feature.
	 */
	void setTimeDeleted(Timestamp newTimeDeleted);

	/**
	 * Unsets the '<em><b>Time Deleted</b></em>' feature.
	 */
	void unsetTimeDeleted();

	/**
	 * Returns whether there is a value of the '<em><b>Time Deleted</b></em>' feature.
	 */
	boolean isSetTimeDeleted();

	/**
	 * Returns the value of the '<em><b>ETag</b></em>' feature.
	 */
	String getETag();

	/**
	 * Sets the '<em><b>ETag</b></em>' feature.
	 */
	void setETag(String newETag);

	/**
	 * Unsets the '<em><b>ETag</b></em>' feature.
	 */
	void unsetETag();

	/**
	 * Returns whether there is a value of the '<em><b>ETag</b></em>' feature.
	 */
	boolean isSetETag();

	/**
	 * Returns the value of the '<em><b>Page Offset</b></em>' feature.
	 */
	int getPageOffset();

	/**
	 * Sets the '<em><b>Page Offset</b></em>' feature.
	 */
	void setPageOffset(int newPageOffset);

	/**
	 * Unsets the '<em><b>Page Offset</b></em>' feature.
	 */
	void unsetPageOffset();

	/**
	 * Returns whether there is a value of the '<em><b>Page Offset</b></em>' feature.
	 */
	boolean isSetPageOffset();
}
