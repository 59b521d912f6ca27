package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.rtc.trs.common.IChangeLogPatchEntry;
import java.util.List;

/**
 * The model object '<em><b>Change Log Patch Entry</b></em>' of the tracked resource set.
 */
public interface ChangeLogPatchEntry extends ChangeLogEntry, ChangeLogPatchEntryHandle, IChangeLogPatchEntry {

	/**
	 * Returns the value of the '<em><b>Before ETag</b></em>' feature.
	 */
	String getBeforeETag();

	/**
	 * Sets the '<em><b>Before ETag</b></em>' feature.
	 */
	void setBeforeETag(String newBeforeETag);

	/**
	 * Unsets the '<em><b>Before ETag</b></em>' feature.
	 */
	void unsetBeforeETag();

	/**
	 * Returns whether there is a value of the '<em><b>Before ETag</b></em>' feature.
	 */
	boolean isSetBeforeETag();

	/**
	 * Returns the value of the '<em><b>Additions</b></em>' feature.
	 */
	List getAdditions();

	/**
	 * Unsets the '<em><b>Additions</b></em>' feature.
	 */
	void unsetAdditions();

	/**
	 * Returns whether there is a value of the '<em><b>Additions</b></em>' feature.
	 */
	boolean isSetAdditions();

	/**
	 * Returns the value of the '<em><b>Deletions</b></em>' feature.
	 */
	List getDeletions();

	/**
	 * Unsets the '<em><b>Deletions</b></em>' feature.
	 */
	void unsetDeletions();

	/**
	 * Returns whether there is a value of the '<em><b>Deletions</b></em>' feature.
	 */
	boolean isSetDeletions();
}
